package com.welvotec.gnet;

/**
 * 
 * Interface que deben implementar los clientes table del sistema
 */
public interface NetListenerClient extends NetListener {

	/**
	 * Se produce al establecerse la conexion con el server
	 * 
	 * @param th
	 *            hilo de la conexion
	 */
	public void netEventOpen(ClientThread th);

}

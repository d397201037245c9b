package com.welvotec.gnet;

/**
 * Interface que hay que implementar por cualquier clase qu quiera recibir
 * notificaciones de lo que ocurre en comunicaciones entre el server y los 
 * clientes
 *
 */
public interface NetListener {

	
	/**
	 * Se produce al cerrarse el hilo de un cliente
	 * @param th hilo que se cerro
	 */
	public void netEventClose(ClientThread th);
	
	
}

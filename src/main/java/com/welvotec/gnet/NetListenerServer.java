package com.welvotec.gnet;

/** 
 *  Interface que deben implementar el server del sistema 
 */
public interface NetListenerServer extends NetListener {

	/**
	 * Se produce al recibir la respuesta de ping de un cliente
	 * 
	 * @param th
	 *            hilo del cliente que responde
	 * @param time
	 *            tiempo enviado en el ping original
	 */
	public void netEventPingReply(ClientThread th, long time);

	/**
	 * Se produce al producirse un lanzamiento de ping a los clientes
	 */
	public void netEventPingLaunch(int activeClients);
}

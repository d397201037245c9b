package com.welvotec.gnet;

/**
 * Objetos qu recibe el cliente para notificar la conexion
 * 
 */
public class NetObjectOpen implements NetObject {

	/**
	 * The cast fails unless the receiving listener is a NetListenerClient.
	 */
	public void action(ClientThread parent, NetListener forward) {
		((NetListenerClient) forward).netEventOpen(parent);

	}

}

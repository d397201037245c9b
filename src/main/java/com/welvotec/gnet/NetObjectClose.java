package com.welvotec.gnet;

/**
 * Objeto Net para mensajes de cerrar la conexion
 * 
 * 
 */
public class NetObjectClose implements NetObject {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvotec.gnet.NetObject#action(com.welvotec.gnet.ClientThread,
	 * com.welvotec.gnet.NetListener)
	 */
	public void action(ClientThread parent, NetListener forward) {
		// This does not close the socket itself; it only notifies the listener.
		forward.netEventClose(parent);

	}

}

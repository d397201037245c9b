package com.welvotec.gnet;

/**
 * Respuesta al ping que recibe el server desde el cliente
 * 
 */
public class NetObjectPingReply implements NetObject {

	/**
	 * This timestamp is copied from the original ping. action requires the receiving listener to
	 * be a NetListenerServer.
	 */
	long time;

	/**
	 * Constructor
	 * 
	 * @param time
	 *            momento del envio del ping original
	 */
	public NetObjectPingReply(long time) {
		this.time = time;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvotec.gnet.NetObject#action(com.welvotec.gnet.ClientThread,
	 * com.welvotec.gnet.NetListener)
	 */
	public void action(ClientThread parent, NetListener forward) {
		((NetListenerServer) forward).netEventPingReply(parent, time);

	}

}

package com.welvotec.gnet;

/**
 * Objeto Ping que recibe el cliente y al que responde con un
 * NetObjectPingReply
 * 
 */
public class NetObjectNewPing implements NetObject {

	long time;

	/**
	 * Constructor
	 * 
	 * @param time
	 *            momento del envio del ping
	 */
	public NetObjectNewPing(long time) {
		this.time = time;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvotec.gnet.NetObject#action(com.welvotec.gnet.ClientThread,
	 * com.welvotec.gnet.NetListener)
	 */
	public void action(ClientThread parent, NetListener forward) {
		// The sender's timestamp is echoed back unchanged, so the round trip is measured against
		// the server's own clock.
		parent.send(new NetObjectPingReply(time));
	}

}

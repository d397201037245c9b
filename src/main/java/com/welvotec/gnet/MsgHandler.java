package com.welvotec.gnet;

/**
 * Clase que ejecuta la accion de un objeto recibido en un hilo propio
 * 
 */
public class MsgHandler extends Thread {

	/** Hilo padre al que atacha el hilo */
	ClientThread th;

	/** objeto recibido a procesar */
	NetObject no;

	NetListener nl;

	/**
	 * Constructor
	 * 
	 * @param ct
	 *            hilo padre al que atacha el hilo
	 * @param no
	 *            objeto recibido a procesar
	 * @param nl
	 *            interface para manejar posibles resultados
	 */
	public MsgHandler(ClientThread ct, NetObject no, NetListener nl) {
		th = ct;
		this.no = no;
		this.nl = nl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		// Runs off the read loop, so a slow action does not stall reception. An exception here
		// ends only this thread.
		no.action(th, nl);

	}
}

/*
 * Every five seconds, while running stays true, pings all clients of the given server thread with
 * the current time if it has any, then reports its client count through pingLaunched; clearing
 * running ends the loop after the current sleep.
 */
package com.welvotec.gnet.server;

import com.welvotec.gnet.NetObjectNewPing;

/**
 * Clase para comprobar si los clientes siguen "vivos"
 * 
 * 
 */
class PingALive implements Runnable {

	/** tiempo en milisegundos */
	static final int TIME_SLEEP = 5000;

	/** Hilo padre */
	private ServerThread papa = null;

	/** ejecucion del bucle */
	private boolean running = true;

	PingALive(ServerThread papa) {
		this.papa = papa;
		running = true;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void run() {
		while (running) {
			try {
				Thread.sleep(TIME_SLEEP);
				if (papa != null && papa.getClients().size() > 0)
					papa.sendToAll(new NetObjectNewPing(System
							.currentTimeMillis()));
				if (papa != null)
					papa.pingLaunched(papa.getClients().size());

			} catch (Exception e) {
				// Exceptions, including an interrupt of the sleep, are only printed, so the loop
				// keeps running.
				e.printStackTrace();
			}
		}

	}
}

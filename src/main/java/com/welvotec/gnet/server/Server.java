package com.welvotec.gnet.server;

import com.welvotec.gnet.ClientThread;
import com.welvotec.gnet.NetListenerServer;

import org.apache.log4j.Logger;

/**
 * Panel principal del servidor: arranca el ServerThread y recibe sus eventos
 * 
 */
public class Server implements NetListenerServer {
	/** Logger para escribir los mensajes del server */
	static Logger logger = Logger.getLogger(Server.class);
	/** hilo del servidor de conexiones */
	ServerThread serverThread = null;

	/**
	 * Crea y arranca el hilo del servidor
	 * 
	 * @param port
	 *            puerto de escucha
	 * @return hilo del servidor arrancado
	 */
	public ServerThread start(int port) {
		serverThread = new ServerThread(this);
		// Set the port before start() so the thread has it when it runs. The thread may change it:
		// busyPortMovesToNext expects a taken port to become port + 1.
		serverThread.port = port;
		serverThread.start();
		return serverThread;
	}

	public void netEventClose(ClientThread th) {
		// Requires start() to have run, since serverThread is null until then.
		serverThread.remove(th);
	}

	public void netEventPingReply(ClientThread th, long time) {
		// If time came from System.currentTimeMillis, 1000 taken then and 1012 now logs 12 ms.
		logger.info("Respuesta de ping de " + th.getName() + " en "
				+ (System.currentTimeMillis() - time) + " ms");
	}

	public void netEventPingLaunch(int activeClients) {
		logger.info("Lanzado ping, " + activeClients + " clientes activos");
	}

	/**
	 * Arranca el servidor y lo para al terminar el proceso
	 * 
	 * @param args
	 *            [puerto]
	 */
	public static void main(String[] args) {
		final ServerThread serverThread = new Server()
				.start(args.length > 0 ? Integer.parseInt(args[0])
						: ServerThread.DEFAULT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// Stop flag first, then close. This is the order stoppedServerClosesClientsAndEnds
				// uses to check that the thread ends.
				serverThread.setRunServer(false);
				serverThread.close();
			}
		});
	}
}

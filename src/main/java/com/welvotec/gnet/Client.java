package com.welvotec.gnet;

import com.welvotec.gnet.server.ServerThread;

import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Cliente del sistema: conecta con el server y recibe sus eventos
 * 
 */
public class Client implements NetListenerClient {
	/** Logger para escribir los mensajes del cliente */
	static Logger logger = Logger.getLogger(Client.class);

	/**
	 * Conecta con el server y arranca el hilo de la conexion
	 * 
	 * @param host
	 *            maquina del server
	 * @param port
	 *            puerto del server
	 * @return hilo de la conexion arrancado
	 * @throws IOException
	 *             si no se puede conectar
	 */
	public ClientThread connect(String host, int port) throws IOException {
		// The Socket constructor connects here, so a failed connection throws before any thread is
		// created or started.
		ClientThread th = new ClientThread(this, new Socket(host, port),
				"Client-thread");
		th.start();
		return th;
	}

	public void netEventOpen(ClientThread th) {
		logger.info("Conectado al server " + th.mSocket.getRemoteSocketAddress());
	}

	/**
	 * Cierra la conexion una sola vez: ClientThread.close() vuelve a llamar
	 * aqui
	 */
	public synchronized void netEventClose(ClientThread th) {
		if (th.running) {
			// Clear the flag before close() so that the call close() makes back into this method
			// sees false and returns. Together with synchronized, the log line and close() run
			// once per connection.
			th.running = false;
			logger.info("Conexion cerrada con el server");
			th.close();
		}
	}

	/**
	 * Arranca un cliente
	 * 
	 * @param args
	 *            [host [puerto]]
	 */
	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "localhost";
		// A non-numeric port throws NumberFormatException, which the catch below does not handle.
		int port = args.length > 1 ? Integer.parseInt(args[1])
				: ServerThread.DEFAULT_PORT;
		try {
			new Client().connect(host, port);
		} catch (IOException e) {
			logger.error("No se puede conectar con " + host + ":" + port + ": "
					+ e.getMessage());
			// Exit with status 1 when the first connection fails.
			System.exit(1);
		}
	}
}

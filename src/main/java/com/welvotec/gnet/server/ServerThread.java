package com.welvotec.gnet.server;

import com.welvotec.gnet.ClientThread;
import com.welvotec.gnet.NetListenerServer;
import com.welvotec.gnet.NetObject;
import com.welvotec.gnet.NetObjectClose;
import com.welvotec.gnet.NetObjectOpen;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Servidor principal de conexiones, acepta y registra todas las conexiones que
 * llegan del exterior
 * 
 */
public class ServerThread extends Thread {
	/** Logger para escribir los mensajes del thread */
	static Logger logger = Logger.getLogger(ServerThread.class);
	/** interfaz panel principal de notificaciones de cualquier evento */
	NetListenerServer fm = null;
	/** Lista con el registro de los clientes */
	List<ClientThread> clients = null;
	/**
	 * Listado con wque clientes se pueden eliminar o desconectar, el registro
	 * se actualiza tras el vaciado o el envio a todos los clientes
	 */
	List<ClientThread> toRemove = new ArrayList<ClientThread>();
	/** Puerto por defecto */
	public final static int DEFAULT_PORT = 6677;
	/** numero de puerto de conexion */
	public int port = DEFAULT_PORT;

	/** MOnitor de envio de pings periodico para mantener activa la conexion */
	PingALive pingsThread = null;
	/** Hilo para lanzar el tema del ping periodicamente */
	Thread pingLaunch = null;

	/** Poder activar y desactivar el control de los pings a los clientes */
	public static final boolean PINGSYSTEM = true;
	/** socket principal de confluencia de los clientes */
	ServerSocket ss = null;
	/** Num de conexiones acumuladas */
	int nConnect = 0;
	/** Control del bucle para matar el server */
	private boolean runServer = true;
	/** SI el puerto esta en uso, se cambia por el siguiente */
	boolean changePort = true;

	/**
	 * Constructor del server
	 * 
	 * @param fm
	 *            panel principal para notificar a la gui
	 */
	public ServerThread(NetListenerServer fm) {
		this.fm = fm;
		nConnect = 0;
		runServer = true;
		resetStatusServer();
		// Pings start here in the constructor, before start() is ever called, so launch events
		// fire even if the server never binds.
		startPing();
	}

	public boolean isRunServer() {
		return runServer;
	}

	public void setRunServer(boolean runServer) {
		this.runServer = runServer;
	}

	/**
	 * Registro de los datos internos del server
	 */
	public void resetStatusServer() {
		logger.debug("Reseteado los datos del server");
		// The copy-on-write list lets the ping thread and senders iterate while the accept loop
		// adds clients, with no ConcurrentModificationException. Each iteration sees a snapshot.
		clients = new CopyOnWriteArrayList<ClientThread>();
		nConnect = 0;

	}

	/**
	 * Inicio del pingsystem
	 */
	public void startPing() {
		if (PINGSYSTEM) {
			logger.debug("Arrancado el sistema de pings");
			pingsThread = new PingALive(this);
			pingLaunch = new Thread(pingsThread);
			pingLaunch.start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// On BindException the port goes up by one, e.g. 6677 busy gives 6678, with no upper
		// limit. After any other error, close() runs and the loop binds again on the current port
		// while runServer is true.
		while (changePort && runServer) {
			try {
				ss = new ServerSocket(port);
				logger.info("Servidor a la escucha en puerto " + port);
				// Bucle de aceptacion de todos los clientes
				while (runServer) {
					// This blocks, so clearing runServer takes effect only after the next
					// connection or when accept throws.
					Socket socket = ss.accept();
					logger.debug("Recibida peticion de connexion");
					// Creacion de un hilo para cada cliente
					ClientThread cl;
					try {
						// Threads are numbered from 1, so the first is "Server-thread-1". The
						// counter also advances when construction fails.
						cl = new ClientThread(fm,
							socket, "Server-thread-" + (++nConnect));
					} catch (IOException ioe) {
						// el fallo de un cliente no cierra el server
						logger.warn("Error abriendo la conexion: " + ioe);
						socket.close();
						continue;
					}
					// The read loop is started before the client is registered and before Open is
					// sent.
					cl.start();
					logger.debug("Tarea cliente creada y lanzada");
					clients.add(cl);
					logger.info("Conectado nuevo cliente " + cl.getName());
					// Open is sent after the client joins the list, so a concurrent broadcast such
					// as a ping can reach it first.
					cl.send(new NetObjectOpen());

				}
			} catch (BindException be) {
				logger.info("Puerto " + port + " ocupado");
				if (changePort) {
					port++;
					logger.info("probando siguiente..." + port);

				}
			} catch (Exception e) {
				logger.warn("Error... cerrando conexiones ");
				close();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Enviar un serializable a todos los clientes conectados
	 * 
	 * @param nObj
	 *            objeto a enviar
	 */
	public synchronized void sendToAll(NetObject nObj) {

		logger.debug("Enviando objeto " + nObj.getClass().toString()
				+ " a todos los clientes");

		for (ClientThread th : clients) {
			try {
				th.send(nObj);
			} catch (Exception e) {
				// toRemove is a shared field, guarded by these synchronized methods. remove()
				// empties it afterwards.
				toRemove.add(th);
			}
		}

		remove(toRemove);

	}

	/**
	 * Envia un objeto a todos los clientes excepto al origen
	 * 
	 * @param nObj
	 *            objeto a enviar
	 * @param origen
	 *            cliente de exclusion para no hacer eco en el cliente origen
	 */
	public synchronized void sendToAllExcept(NetObject nObj, ClientThread origen) {
		logger.warn("Enviando objeto " + nObj.getClass().toString()
				+ " a todos los clientes excepto origen");

		for (ClientThread th : clients) {
			// Clients are compared by identity.
			if (th != origen)
				try {
					th.send(nObj);
				} catch (Exception e) {
					toRemove.add(th);
				}
		}

		remove(toRemove);
	}

	/**
	 * Elimina una lista de clientes del servidor
	 * 
	 * @param toRemove
	 *            clientes a eliminar
	 */
	public synchronized void remove(List<ClientThread> toRemove) {
		if (toRemove.size() > 0) {
			logger.info("Se van a eliminar " + toRemove.size() + " conexiones");
			// removeAll runs before clear, so passing the toRemove field itself works.
			clients.removeAll(toRemove);
			toRemove.clear();
			logger.info("" + numClients() + " conexiones activas");
		}
	}

	/**
	 * Elimina un cliente de la lista de clientes conectados
	 * 
	 * @param th
	 *            cliente
	 */
	public synchronized void remove(ClientThread th) {

		// The indexOf check skips clients that are not registered. The count is logged in every
		// case.
		if (clients.indexOf(th) != -1)
			if (clients.remove(th))
				logger.info("Eliminado cliente " + th.toString());
			else
				logger.warn("Imposible eliminar cliente " + th.toString());
		logger.info("" + numClients() + " conexiones activas");
	}

	/**
	 * consulta el num de clientes conectados
	 * 
	 * @return num de clientes conectados
	 */
	public synchronized int numClients() {
		return this.clients.size();
	}

	/**
	 * This returns the live list, not a copy.
	 */
	public List<ClientThread> getClients() {
		return clients;
	}

	public synchronized void close() {
		// Clients are told to close before the listening socket is closed. Closing it also makes a
		// blocked accept() in run() throw.
		sendToAll(new NetObjectClose());
		logger.info("Cerrando server");
		try {

			ss.close();
			ss = null;
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Aviso al panel principal de que se va a lanzar un ping general a todos
	 * los clientes
	 * 
	 * @param activeClients
	 *            num de clientes activos
	 */
	public void pingLaunched(int activeClients) {
		logger.debug("Enviado ping a todos los clientes ");
		// This is called from the ping thread, so the listener is notified on that thread.
		this.fm.netEventPingLaunch(activeClients);
	}

}

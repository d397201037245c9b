/*
 * Tests that run a Server and Clients as their main methods wire them, over loopback, with
 * subclasses that push every event into blocking queues so a test can wait for it with a timeout.
 * Each test starts the server on a port taken from freePort, connects with retries while the
 * server thread begins listening, and then checks registration and ping, shutdown, falling back to
 * the next port, broadcasts, failed handshakes and refused objects.
 */
package com.welvotec.gnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvotec.gnet.server.Server;
import com.welvotec.gnet.server.ServerThread;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Pruebas del server y los clientes unidos como en sus main, por loopback
 */
public class GnetTest {

	/** Server que registra los eventos que recibe */
	static class RecordingServer extends Server {
		/**
		 * Filled from the network threads and read by the test thread, so poll with a timeout
		 * doubles as waiting for the event.
		 */
		BlockingQueue<ClientThread> replies = new LinkedBlockingQueue<ClientThread>();
		BlockingQueue<Integer> launches = new LinkedBlockingQueue<Integer>();
		BlockingQueue<ClientThread> closes = new LinkedBlockingQueue<ClientThread>();

		public void netEventPingReply(ClientThread th, long time) {
			super.netEventPingReply(th, time);
			replies.add(th);
		}

		public void netEventPingLaunch(int activeClients) {
			super.netEventPingLaunch(activeClients);
			launches.add(activeClients);
		}

		/**
		 * super runs first, so the client is already removed when the test sees the event and
		 * checks numClients.
		 */
		public void netEventClose(ClientThread th) {
			super.netEventClose(th);
			closes.add(th);
		}
	}

	/** Cliente que registra los eventos que recibe */
	static class RecordingClient extends Client {
		BlockingQueue<ClientThread> opens = new LinkedBlockingQueue<ClientThread>();
		BlockingQueue<ClientThread> closes = new LinkedBlockingQueue<ClientThread>();

		public void netEventOpen(ClientThread th) {
			super.netEventOpen(th);
			opens.add(th);
		}

		/**
		 * Tests only check that some close arrived, not how many times.
		 */
		public void netEventClose(ClientThread th) {
			super.netEventClose(th);
			closes.add(th);
		}
	}

	/** Serializable que no es NetObject: anota si el server llega a crearlo */
	static class NotNetObject implements Serializable {
		/**
		 * volatile because readObject would run on a server thread while the test reads the flag
		 * on its own thread.
		 */
		static volatile boolean read = false;

		/**
		 * Java serialization calls this private hook while building the object, so the flag turns
		 * true only if the server deserializes it.
		 */
		private void readObject(ObjectInputStream in) {
			read = true;
		}
	}

	/**
	 * Port 0 lets the system pick a free port; the number stays readable after close and is handed
	 * to the server.
	 */
	static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** Conecta reintentando mientras el server aun no escucha */
	static ClientThread connect(Client client, int port) throws Exception {
		// Up to 51 attempts 100 ms apart, about 5 seconds; any error other than ConnectException
		// is thrown at once.
		for (int i = 0;; i++) {
			try {
				return client.connect("localhost", port);
			} catch (ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void clientIsRegisteredPingedAndRemoved() throws Exception {
		RecordingServer server = new RecordingServer();
		ServerThread st = server.start(freePort());
		RecordingClient client = new RecordingClient();
		ClientThread th = connect(client, st.port);
		assertNotNull(client.opens.poll(5, TimeUnit.SECONDS));
		assertEquals(1, st.numClients());

		// The single registered client must answer a ping within 6 seconds, and the launch must
		// report 1 active client.
		assertEquals(st.getClients().get(0), server.replies.poll(6, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(1), server.launches.poll(1, TimeUnit.SECONDS));

		th.close();
		assertNotNull(server.closes.poll(5, TimeUnit.SECONDS));
		assertEquals(0, st.numClients());
	}

	@Test
	public void stoppedServerClosesClientsAndEnds() throws Exception {
		ServerThread st = new RecordingServer().start(freePort());
		int port = st.port;
		RecordingClient client = new RecordingClient();
		ClientThread th = connect(client, port);
		assertNotNull(client.opens.poll(5, TimeUnit.SECONDS));

		// Same steps as the shutdown hook in Server.main.
		st.setRunServer(false);
		st.close();
		assertNotNull(client.closes.poll(5, TimeUnit.SECONDS));
		th.join(5000);
		assertFalse(th.isAlive());
		st.join(5000);
		assertFalse(st.isAlive());
		// Stopping does not change the port the server had taken.
		assertEquals(port, st.port);
	}

	@Test
	public void busyPortMovesToNext() throws Exception {
		// Keeps this port bound so the server must move on and listen on the next one.
		ServerSocket busy = new ServerSocket(0);
		try {
			ServerThread st = new RecordingServer().start(busy.getLocalPort());
			connect(new RecordingClient(), busy.getLocalPort() + 1);
			assertEquals(busy.getLocalPort() + 1, st.port);
		} finally {
			busy.close();
		}
	}

	@Test
	public void sendsSkipOriginAndDroppedClients() throws Exception {
		ServerThread st = new RecordingServer().start(freePort());
		RecordingClient[] clients = new RecordingClient[3];
		for (int i = 0; i < clients.length; i++) {
			clients[i] = new RecordingClient();
			connect(clients[i], st.port);
			assertNotNull(clients[i].opens.poll(5, TimeUnit.SECONDS));
		}

		// Receiving a NetObjectOpen shows up as netEventOpen on the clients, so clients 1 and 2
		// get it and client 0 gets nothing within 300 ms.
		st.sendToAllExcept(new NetObjectOpen(), st.getClients().get(0));
		assertNotNull(clients[1].opens.poll(5, TimeUnit.SECONDS));
		assertNotNull(clients[2].opens.poll(5, TimeUnit.SECONDS));
		assertEquals(null, clients[0].opens.poll(300, TimeUnit.MILLISECONDS));

		// un cliente caido durante el envio se elimina y los demas lo reciben
		synchronized (st) {
			// Both steps run while holding the server's monitor, so the broadcast meets the closed
			// socket and the server must drop that client, leaving 2.
			st.getClients().get(0).mSocket.close();
			st.sendToAll(new NetObjectOpen());
		}
		assertEquals(2, st.numClients());
		assertNotNull(clients[1].opens.poll(5, TimeUnit.SECONDS));
		assertNotNull(clients[2].opens.poll(5, TimeUnit.SECONDS));
	}

	@Test(timeout = 10000)
	public void peersThatFailTheHandshakeDoNotStopTheServer() throws Exception {
		ServerThread st = new RecordingServer().start(freePort());
		RecordingClient first = new RecordingClient();
		connect(first, st.port);
		assertNotNull(first.opens.poll(5, TimeUnit.SECONDS));

		// unos se cortan antes de la cabecera y otro no la manda nunca
		for (int i = 0; i < 10; i++) {
			Socket reset = new Socket("localhost", st.port);
			// Linger 0 makes close reset the connection, cutting it before any stream header is
			// sent.
			reset.setSoLinger(true, 0);
			reset.close();
		}
		// Connects but never sends a header; the second client must still get through and the
		// first must stay open.
		Socket silent = new Socket("localhost", st.port);
		RecordingClient second = new RecordingClient();
		connect(second, st.port);
		assertNotNull(second.opens.poll(5, TimeUnit.SECONDS));
		assertNull(first.closes.poll(500, TimeUnit.MILLISECONDS));
		silent.close();
	}

	@Test
	public void objectsThatAreNotNetObjectsAreRefused() throws Exception {
		RecordingServer server = new RecordingServer();
		ServerThread st = server.start(freePort());
		ClientThread th = connect(new RecordingClient(), st.port);
		// Writes straight into the client's stream, so the server gets a Serializable that is not
		// a NetObject and must close the connection without building it.
		th.mOs.writeObject(new NotNetObject());
		th.mOs.flush();
		assertNotNull(server.closes.poll(5, TimeUnit.SECONDS));
		assertFalse(NotNetObject.read);
	}
}

package com.welvotec.gnet;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.Socket;

/**
 *  
 * Clase que gestiona el bucle principal de recepcion de datos desde el socket
 * una vez recibe el objeto lo liga a un nuevo hilo con manejador para 
 * procesar el objeto por separado
 * 
 */
public class ClientThread extends Thread implements Serializable {
	/** Interfaz de los Frames del cliente */
	NetListener nv = null;
	/** Socket asociado al hilo */
	Socket mSocket = null;
	/** stream de salid de objetos al socket */
	ObjectOutputStream mOs = null;
	/** stream de entrada de objetos desde socket */
	ObjectInputStream mIs = null;
	final int TIME_FOR_PING = 2000;
	/** control de bucle principal */
	public boolean running = true;

	/**
	 * Contructor
	 * 
	 * @param nv
	 *            interfaz a gestionar la respuesta por eventos
	 * @param so
	 *            socket con el cliente
	 * @param name
	 *            nombre del hilo
	 * @throws IOException
	 *             si no se puede abrir el stream de salida del socket
	 */
	public ClientThread(NetListener nv, Socket so, String name)
			throws IOException {
		super(name);
		this.nv = nv;
		mSocket = so;
		// The output stream is created here, before the input stream in run(), because its
		// constructor writes the stream header at once. The peer's ObjectInputStream blocks until
		// that header arrives, so both sides doing input first would wait on each other.
		mOs = new ObjectOutputStream(mSocket.getOutputStream());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		running = true;
		try {
			// la cabecera se lee en este hilo para no bloquear al que acepta
			mIs = new ObjectInputStream(mSocket.getInputStream()) {
				/** Solo se leen objetos NetObject */
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					Class<?> c = super.resolveClass(desc);
					// Every class descriptor in the stream passes through here, including
					// superclasses and object field types, so each of them must also be a
					// NetObject.
					if (!NetObject.class.isAssignableFrom(c))
						throw new InvalidClassException(desc.getName(),
								"no es un NetObject");
					return c;
				}
			};
			while (running) {
				// This blocks until an object arrives. End of stream or a closed socket throws,
				// which leaves the loop and reaches close().
				NetObject nObj = (NetObject) mIs.readObject();
				// Each message gets its own thread, so actions can run concurrently and finish out
				// of order.
				new MsgHandler(this, nObj, nv).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();

	}

	/**
	 * Envia un objeto serializable
	 * 
	 * @param nObj
	 *            objeto a enviar
	 */
	public synchronized void send(NetObject nObj) {
		try {
			mOs.writeObject(nObj);
			// Reset forgets objects already written, so a resent or modified object goes out in
			// full instead of as a back-reference.
			mOs.reset();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are not rethrown; callers see no exception, only the closed connection.
			close();
		}
	}

	/**
	 * Cierra los streams y el socket y notifica el cierre
	 */
	public void close() {
		try {
			// Each close is guarded separately so one failure does not skip the rest. mIs is null
			// until run() builds it.
			mOs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mIs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		nv.netEventClose(this);

	}

}

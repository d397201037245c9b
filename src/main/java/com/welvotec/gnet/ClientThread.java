package com.welvotec.gnet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
	 *             si no se pueden abrir los streams del socket
	 */
	public ClientThread(NetListener nv, Socket so, String name)
			throws IOException {
		super(name);
		this.nv = nv;
		mSocket = so;
		mOs = new ObjectOutputStream(mSocket.getOutputStream());
		mIs = new ObjectInputStream(mSocket.getInputStream());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		running = true;
		try {
			while (running) {
				NetObject nObj = (NetObject) mIs.readObject();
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
			mOs.reset();
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	/**
	 * Cierra los streams y el socket y notifica el cierre
	 */
	public void close() {
		try {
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

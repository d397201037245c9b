package com.welvotec.gnet;

import java.io.Serializable;

/**
 * Interfaz que deben implementar los objetos qu quieran ser enviados por la red
 * 
 */
public interface NetObject extends Serializable {

	/**
	 * Realiza la accion del objecto, sobre los datos que contiene el objeto o
	 * en el servidor
	 * 
	 * @param parent
	 *            objeto padre del thread del cliente
	 * @param forward
	 *            interfaz que recibira la notificicion del resultado de la
	 *            accion
	 */
	public void action(ClientThread parent, NetListener forward);

}

/*
 * Callbacks for IMS connection and disconnection, the latter carrying an error code.
 */
package com.brasavik.rcs.service.api.client;

public interface ImsEventListener {

	public void handleImsConnected();
	
	public void handleImsDisconnected(int errorCode);
}

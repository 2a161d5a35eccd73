package com.htc.contactslib.util;

/**
 * Used by widget to get objects from application
 */
public interface GetObjectInterface {

	/**@param arg Additional arguments for the get operation.
	 * @return the object needed by the widget, return null if the object is not available.*/
	public Object getObjectByName(String objectName, Object... arg);
}

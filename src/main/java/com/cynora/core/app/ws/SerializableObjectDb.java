/*
 * Abstract subclass of SerializableObject that adds nothing except a no-argument constructor.
 */
package com.cynora.core.app.ws;

public abstract class SerializableObjectDb extends SerializableObject {

	public SerializableObjectDb() {
	} // constructor

} // class SerializableObjectDb

/*
 * Checked exception carrying a server failure message, such as an HTTP status.
 */
package com.obrevik.babystory.control;

public class ServerException extends Exception { 
	public ServerException(String message)	{
		super(message);
	}

}

package com.lansatra.mc.rjmx;

/**
 * Thrown when a connection cannot be established.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}

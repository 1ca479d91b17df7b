package com.lansatra.mc.common.security;

/**
 * Thrown when a master password or an encryption step fails.
 */
public class SecurityException extends Exception {
	private static final long serialVersionUID = 1L;

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}

package com.lansatra.mc.rjmx.services;

/**
 * Thrown when a service is not available.
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}
}

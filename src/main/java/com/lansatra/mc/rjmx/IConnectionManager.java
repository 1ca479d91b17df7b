package com.lansatra.mc.rjmx;

/**
 * Opens connections to JMX servers.
 */
public interface IConnectionManager {

	/**
	 * Opens a connection. An encrypted password is decrypted through the security manager first.
	 */
	IConnectionHandle connect(IConnectionDescriptor descriptor) throws ConnectionException;
}

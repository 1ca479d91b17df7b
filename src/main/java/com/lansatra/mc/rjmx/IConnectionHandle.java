package com.lansatra.mc.rjmx;

import com.lansatra.mc.rjmx.services.ServiceException;

/**
 * An open connection to a JMX server and the services working on it.
 */
public interface IConnectionHandle {

	IConnectionDescriptor getDescriptor();

	/**
	 * @return true until the handle is closed or the connection fails
	 */
	boolean isConnected();

	/**
	 * @return the service, or null when it is missing or the handle is closed
	 */
	<T> T getServiceOrNull(Class<T> serviceClass);

	/**
	 * @return the service, or, when it is missing or the handle is closed, an implementation of
	 *         the interface that does nothing and answers null, 0, false or empty; never null
	 */
	<T> T getServiceOrDummy(Class<T> serviceClass);

	/**
	 * @return the service
	 * @throws ServiceException
	 *             when it is missing or the handle is closed
	 */
	<T> T getServiceOrThrow(Class<T> serviceClass) throws ServiceException;

	/**
	 * Stops the services and closes the connection.
	 */
	void close();
}

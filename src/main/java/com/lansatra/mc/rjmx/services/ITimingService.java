package com.lansatra.mc.rjmx.services;

import java.io.IOException;

/**
 * Time on the server of a connection.
 */
public interface ITimingService {

	/**
	 * @return true if the server has a tick counter
	 */
	boolean isTicksSupported();

	/**
	 * @throws UnsupportedOperationException
	 *             when ticks are not supported
	 */
	double getTicksPerSecond() throws IOException;

	/**
	 * @return the current time on the server in milliseconds since the epoch
	 */
	long getApproximateServerTime();
}

package com.lansatra.mc.rjmx.services.internal;

import com.lansatra.mc.rjmx.services.ITimingService;

import java.util.List;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Server time from the server's runtime MBean (start time plus uptime); the offset to the local
 * clock is measured once. Ticks are not supported.
 */
public final class DefaultTimingService implements ITimingService {
	private static final String RUNTIME_MBEAN = "java.lang:type=Runtime"; //$NON-NLS-1$

	private final MBeanServerConnection m_connection;
	private volatile Long m_offset;

	public DefaultTimingService(MBeanServerConnection connection) {
		m_connection = connection;
	}

	public boolean isTicksSupported() {
		return false;
	}

	public double getTicksPerSecond() {
		throw new UnsupportedOperationException("The server has no ticks"); //$NON-NLS-1$
	}

	/**
	 * Falls back to the local time while the server cannot tell its own.
	 */
	public long getApproximateServerTime() {
		if (m_offset == null) {
			try {
				long before = System.currentTimeMillis();
				List<Attribute> times = m_connection
						.getAttributes(new ObjectName(RUNTIME_MBEAN), new String[] {"StartTime", "Uptime"}).asList(); //$NON-NLS-1$ //$NON-NLS-2$
				long serverTime = (Long) times.get(0).getValue() + (Long) times.get(1).getValue();
				m_offset = serverTime - (before + System.currentTimeMillis()) / 2;
			} catch (Exception e) {
				return System.currentTimeMillis();
			}
		}
		return System.currentTimeMillis() + m_offset;
	}
}

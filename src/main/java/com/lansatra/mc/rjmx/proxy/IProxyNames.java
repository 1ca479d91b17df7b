package com.lansatra.mc.rjmx.proxy;

import com.lansatra.mc.rjmx.subscription.MRI;

/**
 * The MRIs of well-known values on the server.
 */
public interface IProxyNames {
	enum Key {
		/** The CPU load of the JVM process, 0 to 1. */
		OS_JVM_CPU_LOAD
	}

	MRI getAttributeDescriptor(Key key);
}

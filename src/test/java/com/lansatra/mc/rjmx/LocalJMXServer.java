package com.lansatra.mc.rjmx;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.UUID;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Test helper: this JVM's platform MBean server exported over RMI on localhost (a free port).
 */
public final class LocalJMXServer implements AutoCloseable {
	private final JMXConnectorServer m_server;

	private LocalJMXServer(JMXConnectorServer server) {
		m_server = server;
	}

	public static LocalJMXServer start() throws IOException {
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("rmi", "localhost", 0), null, getMBeanServer());
		server.start();
		return new LocalJMXServer(server);
	}

	public static MBeanServer getMBeanServer() {
		return ManagementFactory.getPlatformMBeanServer();
	}

	public String getServiceURL() {
		return m_server.getAddress().toString();
	}

	/** Connects through the plug-in's connection manager, as the program does. */
	public IConnectionHandle connect() throws ConnectionException {
		return RJMXPlugin.getDefault().getConnectionManager().connect(
				new ConnectionDescriptor(UUID.randomUUID().toString(), getServiceURL(), null, null));
	}

	/** A descriptor of a password encrypted under the scheme, as a store of connections gives one. */
	public static IConnectionDescriptor descriptor(String url, String password, String scheme) {
		return new IConnectionDescriptor() {
			public String getGUID() {
				return url;
			}

			public String getServiceURL() {
				return url;
			}

			public String getUserName() {
				return "user";
			}

			public String getPassword() {
				return password;
			}

			public String getProperty(String key) {
				return ConnectionDescriptorToolkit.PROPERTY_ENCRYPTION_SCHEME.equals(key) ? scheme : null;
			}
		};
	}

	@Override
	public void close() throws IOException {
		m_server.stop();
	}
}

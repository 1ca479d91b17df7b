package com.lansatra.mc.rjmx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.services.ServiceException;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.nio.file.Path;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionHandleTest {
	private static final String SETTINGS = "lansatra.mc.settings"; //$NON-NLS-1$

	@TempDir
	Path m_settings;

	@Test
	void connectServeAndClose() throws Exception {
		try (LocalJMXServer server = LocalJMXServer.start()) {
			IConnectionHandle handle = server.connect();
			assertTrue(handle.isConnected());
			MBeanServerConnection connection = handle.getServiceOrThrow(MBeanServerConnection.class);
			MRI cpuLoad = handle.getServiceOrThrow(IProxyNames.class).getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD);
			assertInstanceOf(Double.class, connection.getAttribute(cpuLoad.getObjectName(), cpuLoad.getDataPath()));
			assertNull(handle.getServiceOrNull(Runnable.class));
			assertThrows(ServiceException.class, () -> handle.getServiceOrThrow(Runnable.class));

			handle.close();
			assertFalse(handle.isConnected());
			assertNull(handle.getServiceOrNull(ISubscriptionService.class));
			assertThrows(ServiceException.class, () -> handle.getServiceOrThrow(ISubscriptionService.class));
			ISubscriptionService dummy = handle.getServiceOrDummy(ISubscriptionService.class);
			assertNull(dummy.getLastMRIValueEvent(cpuLoad));
			assertFalse(dummy.isMRIUnavailable(cpuLoad));
			assertNull(handle.getServiceOrDummy(IMRIMetaDataService.class).getMetaData(cpuLoad));
		}
	}

	@Test
	void connectWithEncryptedPassword() throws Exception {
		String oldSettings = System.setProperty(SETTINGS, m_settings.toString());
		try {
			if (!SecurityManagerFactory.getSecurityManager().hasMasterPassword()) {
				SecurityManagerFactory.getSecurityManager().setMasterPassword("master-1"); //$NON-NLS-1$
			}
		} finally {
			if (oldSettings == null) {
				System.clearProperty(SETTINGS);
			} else {
				System.setProperty(SETTINGS, oldSettings);
			}
		}
		String encrypted = SecurityManagerFactory.getSecurityManager().encrypt("pw-42"); //$NON-NLS-1$
		String scheme = SecurityManagerFactory.getSecurityManager().getEncryptionScheme().getIdentifier();
		JMXAuthenticator authenticator = credentials -> {
			if (!"pw-42".equals(((String[]) credentials)[1])) { //$NON-NLS-1$
				throw new SecurityException("Bad password"); //$NON-NLS-1$
			}
			return new Subject();
		};
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("rmi", "localhost", 0), //$NON-NLS-1$ //$NON-NLS-2$
				Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator), LocalJMXServer.getMBeanServer());
		server.start();
		try {
			String url = server.getAddress().toString();
			ConnectionDescriptor descriptor = new ConnectionDescriptor("enc", url, "user", encrypted); //$NON-NLS-1$ //$NON-NLS-2$
			descriptor.setProperty(ConnectionDescriptorToolkit.PROPERTY_ENCRYPTION_SCHEME, scheme);
			IConnectionHandle handle = RJMXPlugin.getDefault().getConnectionManager().connect(descriptor);
			assertTrue(handle.isConnected());
			handle.close();

			// a password that is not encrypted under the master password, and an unknown scheme
			ConnectionDescriptor plain = new ConnectionDescriptor("enc", url, "user", "pw-42"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			plain.setProperty(ConnectionDescriptorToolkit.PROPERTY_ENCRYPTION_SCHEME, scheme);
			assertThrows(ConnectionException.class, () -> RJMXPlugin.getDefault().getConnectionManager().connect(plain));
			plain.setProperty(ConnectionDescriptorToolkit.PROPERTY_ENCRYPTION_SCHEME, "no-such-scheme"); //$NON-NLS-1$
			assertThrows(ConnectionException.class, () -> RJMXPlugin.getDefault().getConnectionManager().connect(plain));
		} finally {
			server.stop();
		}
	}
}

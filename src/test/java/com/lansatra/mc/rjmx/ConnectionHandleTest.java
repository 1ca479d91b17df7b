/*
 * Exercises connection handles against JMX connector servers on localhost. One test closes a
 * handle and expects its services to be gone: the null lookup gives null, the throwing lookup
 * throws, and the dummy lookup gives a subscription service with no last value that reports
 * nothing unavailable. The other sets up a master password in a temporary settings folder and
 * stores a password encrypted under it. It expects a connection to work only when the descriptor
 * holds that encrypted password and the matching scheme.
 */
package com.lansatra.mc.rjmx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.services.ServiceException;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.nio.file.Path;
import java.util.Map;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionHandleTest {
	/**
	 * System property that the test points at the temporary folder while the master password is
	 * set up.
	 */
	private static final String SETTINGS = "lansatra.mc.settings";

	@TempDir
	Path m_settings;

	@Test
	void servicesEndWithTheConnection() throws Exception {
		try (LocalJMXServer server = LocalJMXServer.start()) {
			IConnectionHandle handle = server.connect();
			// The handle offers no Runnable service, so even while connected this lookup gives
			// null.
			assertNull(handle.getServiceOrNull(Runnable.class));

			handle.close();
			assertFalse(handle.isConnected());
			assertNull(handle.getServiceOrNull(ISubscriptionService.class));
			assertThrows(ServiceException.class, () -> handle.getServiceOrThrow(ISubscriptionService.class));
			ISubscriptionService dummy = handle.getServiceOrDummy(ISubscriptionService.class);
			MRI uptime = new MRI("attribute://java.lang:type=Runtime/Uptime");
			assertNull(dummy.getLastMRIValueEvent(uptime));
			assertFalse(dummy.isMRIUnavailable(uptime));
		}
	}

	@Test
	void connectWithEncryptedPassword() throws Exception {
		String oldSettings = System.setProperty(SETTINGS, m_settings.toString());
		try {
			// An existing master password is kept; one is set only when none exists yet.
			if (!SecurityManagerFactory.getSecurityManager().hasMasterPassword()) {
				SecurityManagerFactory.getSecurityManager().setMasterPassword("master-1");
			}
		} finally {
			// If the property was unset before, it is cleared, because System.setProperty rejects
			// a null value; restoring it in finally keeps other tests on the original folder.
			if (oldSettings == null) {
				System.clearProperty(SETTINGS);
			} else {
				System.setProperty(SETTINGS, oldSettings);
			}
		}
		String encrypted = SecurityManagerFactory.getSecurityManager().encrypt("pw-42");
		String scheme = SecurityManagerFactory.getSecurityManager().getEncryptionScheme().getIdentifier();
		JMXAuthenticator authenticator = credentials -> {
			// The server sees the password as the second credential and accepts only the plain
			// text. A connection succeeds only if the manager decrypted the stored password before
			// sending it.
			if (!"pw-42".equals(((String[]) credentials)[1])) {
				throw new SecurityException("Bad password");
			}
			return new Subject();
		};
		// Port 0 lets the system pick a free port; the real address is read back with getAddress.
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("rmi", "localhost", 0),
				Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator), LocalJMXServer.getMBeanServer());
		server.start();
		try {
			String url = server.getAddress().toString();
			IConnectionManager manager = RJMXPlugin.getDefault().getConnectionManager();
			// The descriptor carries the encrypted password and the identifier of the scheme it
			// was encrypted with.
			IConnectionHandle handle = manager.connect(LocalJMXServer.descriptor(url, encrypted, scheme));
			assertTrue(handle.isConnected());
			handle.close();

			// a password that is not encrypted under the master password, and an unknown scheme
			assertThrows(ConnectionException.class, () -> manager.connect(LocalJMXServer.descriptor(url, "pw-42", scheme)));
			assertThrows(ConnectionException.class, () -> manager.connect(LocalJMXServer.descriptor(url, encrypted, "no-such-scheme")));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}

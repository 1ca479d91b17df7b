/*
 * Opens a JMX connector to the descriptor's service URL when constructed, sending credentials when
 * a user name is set and decrypting the password when the descriptor names a scheme.
 * getServiceOrNull makes each service on first request through createService and caches non-null
 * results by class; getServiceOrDummy and getServiceOrThrow build on it. A connector listener and
 * close set the two flags that isConnected reads. close clears the cache under the lock, disposes
 * subscription services, then closes the connector.
 */
package com.lansatra.mc.rjmx;

import com.lansatra.mc.common.security.IEncryptionScheme;
import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.services.ServiceException;
import com.lansatra.mc.rjmx.services.internal.DefaultTimingService;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.internal.DefaultMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.internal.DefaultSubscriptionService;
import com.lansatra.mc.rjmx.subscription.storage.internal.DefaultAttributeStorageService;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A JMX connector to the descriptor's service URL and the services on it, made on first request.
 */
final class ConnectionHandle implements IConnectionHandle {
	/**
	 * Answered for every key by the built-in IProxyNames service: object name
	 * java.lang:type=OperatingSystem, data path ProcessCpuLoad.
	 */
	private static final MRI PROCESS_CPU_LOAD = MRI
			.createFromQualifiedName("attribute://java.lang:type=OperatingSystem/ProcessCpuLoad"); //$NON-NLS-1$

	private final IConnectionDescriptor m_descriptor;
	private final JMXConnector m_connector;
	private final MBeanServerConnection m_connection;
	/**
	 * Guarded by the handle's monitor; read and written only in getServiceOrNull and close.
	 */
	private final Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();
	/**
	 * Volatile so isConnected sees close from any thread without taking the lock.
	 */
	private volatile boolean m_closed;
	/**
	 * Set from the connector's notification thread and never reset, so a failed handle stays
	 * disconnected.
	 */
	private volatile boolean m_failed;

	ConnectionHandle(IConnectionDescriptor descriptor) throws ConnectionException {
		m_descriptor = descriptor;
		Map<String, Object> environment = new HashMap<String, Object>();
		// A null or empty user name connects without credentials, and the password is then neither
		// read nor decrypted.
		if (descriptor.getUserName() != null && descriptor.getUserName().length() > 0) {
			environment.put(JMXConnector.CREDENTIALS, new String[] {descriptor.getUserName(), getPlainPassword(descriptor)});
		}
		try {
			m_connector = JMXConnectorFactory.connect(new JMXServiceURL(descriptor.getServiceURL()), environment);
			m_connection = m_connector.getMBeanServerConnection();
		} catch (IOException | SecurityException e) {
			throw new ConnectionException("Could not connect to " + descriptor.getServiceURL(), e); //$NON-NLS-1$
		}
		// Both FAILED and CLOSED count as failure; other notification types are ignored.
		m_connector.addConnectionNotificationListener(new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				if (JMXConnectionNotification.FAILED.equals(notification.getType())
						|| JMXConnectionNotification.CLOSED.equals(notification.getType())) {
					m_failed = true;
				}
			}
		}, null, null);
	}

	/**
	 * Decrypts an encrypted password with the security manager, after selecting its scheme.
	 */
	private static String getPlainPassword(IConnectionDescriptor descriptor) throws ConnectionException {
		// A null scheme means the stored password is plain and is returned unchanged.
		String scheme = ConnectionDescriptorToolkit.getEncryptionScheme(descriptor);
		if (scheme == null) {
			return descriptor.getPassword();
		}
		// Schemes are matched by identifier, and the match is set on the security manager before
		// decrypt is called.
		for (IEncryptionScheme encryptionScheme : SecurityManagerFactory.getSecurityManager().getEncryptionSchemes()) {
			if (encryptionScheme.getIdentifier().equals(scheme)) {
				try {
					SecurityManagerFactory.getSecurityManager().setEncryptionScheme(encryptionScheme);
					return SecurityManagerFactory.getSecurityManager().decrypt(descriptor.getPassword());
				} catch (com.lansatra.mc.common.security.SecurityException e) {
					throw new ConnectionException("Could not decrypt the password", e); //$NON-NLS-1$
				}
			}
		}
		// Reached when no scheme has the identifier; the exception has no cause.
		throw new ConnectionException("Unknown encryption scheme " + scheme, null); //$NON-NLS-1$
	}

	public IConnectionDescriptor getDescriptor() {
		return m_descriptor;
	}

	public boolean isConnected() {
		return !m_closed && !m_failed;
	}

	/**
	 * After close this answers null. A null from createService is not cached, so a later call
	 * tries again, for example once a factory is registered.
	 */
	public synchronized <T> T getServiceOrNull(Class<T> serviceClass) {
		if (m_closed) {
			return null;
		}
		Object service = m_services.get(serviceClass);
		if (service == null) {
			// createService can call back here for dependencies, such as ITimingService for the
			// subscription service; the monitor is reentrant, so this does not deadlock.
			service = createService(serviceClass);
			if (service != null) {
				m_services.put(serviceClass, service);
			}
		}
		return serviceClass.cast(service);
	}

	private Object createService(Class<?> serviceClass) {
		if (serviceClass == MBeanServerConnection.class) {
			return m_connection;
		} else if (serviceClass == ITimingService.class) {
			return new DefaultTimingService(m_connection);
		} else if (serviceClass == ISubscriptionService.class) {
			// The timing service comes through the cache, so it is the same instance other callers
			// get.
			return new DefaultSubscriptionService(this, m_connection, getServiceOrNull(ITimingService.class));
		} else if (serviceClass == IMRIMetaDataService.class) {
			return new DefaultMRIMetaDataService(this, m_connection);
		} else if (serviceClass == IAttributeStorageService.class) {
			return new DefaultAttributeStorageService(getServiceOrNull(ISubscriptionService.class));
		} else if (serviceClass == IProxyNames.class) {
			return new IProxyNames() {
				public MRI getAttributeDescriptor(Key key) {
					return PROCESS_CPU_LOAD;
				}
			};
		}
		// Any other class falls back to a factory registered on RJMXPlugin; with no factory the
		// result is null.
		Function<IConnectionHandle, ?> factory = RJMXPlugin.getDefault().getConnectionServiceFactory(serviceClass);
		return factory == null ? null : factory.apply(this);
	}

	public <T> T getServiceOrDummy(Class<T> serviceClass) {
		T service = getServiceOrNull(serviceClass);
		return service != null ? service : createDummy(serviceClass);
	}

	public <T> T getServiceOrThrow(Class<T> serviceClass) throws ServiceException {
		T service = getServiceOrNull(serviceClass);
		if (service == null) {
			// The message tells a closed handle apart from a class with no service.
			throw new ServiceException((m_closed ? "Connection closed, no " : "No service ") + serviceClass.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return service;
	}

	/**
	 * @return an implementation of the interface that does nothing and answers null, 0, false or empty
	 */
	private static <T> T createDummy(final Class<T> serviceInterface) {
		return serviceInterface.cast(Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] {serviceInterface},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						// Object methods answer by identity; they are recognised by name, return
						// type and argument count.
						if (method.getName().equals("equals") && type == boolean.class && args != null && args.length == 1) { //$NON-NLS-1$
							return proxy == args[0];
						} else if (method.getName().equals("hashCode") && type == int.class && args == null) { //$NON-NLS-1$
							return System.identityHashCode(proxy);
						} else if (method.getName().equals("toString") && args == null) { //$NON-NLS-1$
							return "Dummy " + serviceInterface.getName(); //$NON-NLS-1$
						} else if (type.isPrimitive()) {
							// Primitive defaults come from a new one-element array: int gets 0,
							// boolean gets false, void gets null.
							return type == void.class ? null : Array.get(Array.newInstance(type, 1), 0);
						} else if (type.isArray()) {
							// For example, a method returning String[] gets an empty String[].
							return Array.newInstance(type.getComponentType(), 0);
						} else if (type == Set.class) {
							return Collections.emptySet();
						} else if (type == Map.class) {
							return Collections.emptyMap();
						} else if (type.isAssignableFrom(List.class)) {
							return Collections.emptyList();
						}
						return null;
					}
				}));
	}

	/**
	 * Only the first call gets past the flag check, so services are disposed and the connector
	 * closed once.
	 */
	public void close() {
		List<Object> services;
		synchronized (this) {
			if (m_closed) {
				return;
			}
			m_closed = true;
			// Services are copied and the cache cleared under the lock, then disposed outside it.
			services = new ArrayList<Object>(m_services.values());
			m_services.clear();
		}
		for (Object service : services) {
			// Only DefaultSubscriptionService instances are disposed; other services are dropped
			// without a call.
			if (service instanceof DefaultSubscriptionService) {
				((DefaultSubscriptionService) service).dispose();
			}
		}
		try {
			m_connector.close();
		} catch (IOException e) {
			// A failure to close is logged, not thrown, and the handle stays closed.
			RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Could not close " + m_descriptor.getServiceURL(), e); //$NON-NLS-1$
		}
	}
}

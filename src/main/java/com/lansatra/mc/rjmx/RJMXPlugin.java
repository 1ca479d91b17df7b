package com.lansatra.mc.rjmx;

import com.lansatra.mc.common.util.SettingsToolkit;
import com.lansatra.mc.rjmx.subscription.internal.FileMRIMetaDataDB;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Logger;

/**
 * The JMX core: connection manager, meta data store and settings.
 */
public final class RJMXPlugin {
	private static final String PROPERTY_POLL_INTERVAL = "lansatra.mc.rjmx.pollInterval"; //$NON-NLS-1$
	private static final int MAX_ATTRIBUTE_VALUES_PER_CHART = 10000;
	private static final String FILE_META_DATA = "mri-metadata.properties"; //$NON-NLS-1$
	private static RJMXPlugin s_plugin;

	private final Logger m_logger = Logger.getLogger("com.lansatra.mc.rjmx"); //$NON-NLS-1$
	private final IConnectionManager m_connectionManager = new IConnectionManager() {
		public IConnectionHandle connect(IConnectionDescriptor descriptor) throws ConnectionException {
			return new ConnectionHandle(descriptor);
		}
	};
	private final Map<Class<?>, Function<IConnectionHandle, ?>> m_connectionServiceFactories = new ConcurrentHashMap<Class<?>, Function<IConnectionHandle, ?>>();
	private FileMRIMetaDataDB m_metaDataDB;

	private RJMXPlugin() {
	}

	public static synchronized RJMXPlugin getDefault() {
		if (s_plugin == null) {
			s_plugin = new RJMXPlugin();
		}
		return s_plugin;
	}

	public IConnectionManager getConnectionManager() {
		return m_connectionManager;
	}

	/**
	 * @return the number of values kept per chart attribute
	 */
	public int getMaxAttributeValuesPerChart() {
		return MAX_ATTRIBUTE_VALUES_PER_CHART;
	}

	/**
	 * @return the poll interval of the subscription service in ms: system property
	 *         {@code lansatra.mc.rjmx.pollInterval}, default 1000
	 */
	public int getPollInterval() {
		return Integer.getInteger(PROPERTY_POLL_INTERVAL, 1000);
	}

	/**
	 * @return the service of the type ({@link FileMRIMetaDataDB}, kept in the settings folder), or null
	 */
	public synchronized <T> T getService(Class<T> serviceClass) {
		if (serviceClass == FileMRIMetaDataDB.class) {
			if (m_metaDataDB == null) {
				m_metaDataDB = new FileMRIMetaDataDB(new File(SettingsToolkit.getSettingsFolder(), FILE_META_DATA));
			}
			return serviceClass.cast(m_metaDataDB);
		}
		return null;
	}

	/**
	 * Registers how to make a per-connection service; each connection handle makes it on first
	 * request and keeps it.
	 */
	public <T> void registerConnectionService(Class<T> type, Function<IConnectionHandle, ? extends T> factory) {
		m_connectionServiceFactories.put(type, factory);
	}

	Function<IConnectionHandle, ?> getConnectionServiceFactory(Class<?> type) {
		return m_connectionServiceFactories.get(type);
	}

	public Logger getLogger() {
		return m_logger;
	}
}

/*
 * Answers meta data questions for one connection in two ways. The value type, writability and open
 * type come from the server's MBean info and are cached per MRI. Keyed values such as unit or
 * multiplier go to the plug-in's shared file store under the connection descriptor's GUID.
 * getMetaData(MRI) checks the cache, falls back to lookUp and caches only results whose value type
 * is known.
 */
package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;

/**
 * Meta data from the MBean infos of the server, and stored meta data in the
 * {@link FileMRIMetaDataDB} under the connection's GUID.
 */
public final class DefaultMRIMetaDataService implements IMRIMetaDataService {
	private final IConnectionHandle m_handle;
	private final MBeanServerConnection m_connection;
	/**
	 * A concurrent map lets callers on several threads read and fill the cache without locking.
	 * Two threads asking for the same uncached MRI may both call lookUp, and the later put
	 * replaces the earlier one.
	 */
	private final Map<MRI, IMRIMetaData> m_cache = new ConcurrentHashMap<MRI, IMRIMetaData>();

	public DefaultMRIMetaDataService(IConnectionHandle handle, MBeanServerConnection connection) {
		m_handle = handle;
		m_connection = connection;
	}

	public IMRIMetaData getMetaData(MRI mri) {
		// lookUp never returns null, so metaData is non-null from here on.
		IMRIMetaData metaData = m_cache.get(mri);
		if (metaData == null) {
			metaData = lookUp(mri);
			// Unknown MRIs are asked again; their MBean may be registered later.
			if (metaData.getValueType() != null) {
				m_cache.put(mri, metaData);
			}
		}
		return metaData;
	}

	private IMRIMetaData lookUp(MRI mri) {
		// Element 0 is the attribute name and the rest are composite item keys, e.g.
		// "HeapMemoryUsage/used" gives ["HeapMemoryUsage", "used"].
		String[] path = AttributeValueToolkit.getPath(mri);
		try {
			for (MBeanAttributeInfo info : m_connection.getMBeanInfo(mri.getObjectName()).getAttributes()) {
				if (info.getName().equals(path[0])) {
					// The descriptor may lack an "openType" field, in which case type is null.
					OpenType<?> type = (OpenType<?>) info.getDescriptor().getFieldValue("openType"); //$NON-NLS-1$
					// With no declared open type but a CompositeData attribute, the current value
					// is read from the server, at the cost of a remote call, to get its
					// CompositeType. A value that is not CompositeData leaves type null.
					if (type == null && CompositeData.class.getName().equals(info.getType())) {
						Object value = m_connection.getAttribute(mri.getObjectName(), path[0]);
						type = value instanceof CompositeData ? ((CompositeData) value).getCompositeType() : null;
					}
					if (path.length == 1) {
						return new MRIMetaData(mri, info.getType(), info.isWritable(), type);
					}
					// Each step descends one item key, and the loop stops as soon as type becomes
					// null, e.g. when a middle item is not composite.
					for (int i = 1; i < path.length && type != null; i++) {
						CompositeType compositeType = type instanceof CompositeType ? (CompositeType) type : null;
						type = compositeType == null ? null : compositeType.getType(path[i]);
					}
					if (type != null) {
						// Composite items are reported as not writable, in line with
						// AttributeValueToolkit.setAttribute, which cannot set them.
						return new MRIMetaData(mri, type.getClassName(), false, type);
					}
				}
			}
		} catch (Exception e) {
			// unknown to the server
		}
		// Any failure, such as an unregistered MBean or a remote error, ends here too. The null
		// value type keeps the result out of the cache, and the toolkit checks then report false.
		return new MRIMetaData(mri, null, false, null);
	}

	public Object getMetaData(MRI mri, String key) {
		return getDB().getMetaData(m_handle.getDescriptor().getGUID(), mri, key);
	}

	public void setMetaData(MRI mri, String key, String value) {
		getDB().setMetaData(m_handle.getDescriptor().getGUID(), mri, key, value);
	}

	private static FileMRIMetaDataDB getDB() {
		// The store is one plug-in-wide service shared by all connections, and its synchronized
		// methods serialize access to it.
		return RJMXPlugin.getDefault().getService(FileMRIMetaDataDB.class);
	}
}

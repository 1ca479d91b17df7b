package com.lansatra.mc.rjmx.subscription;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Identifies a value on an MBean: an attribute, or an item of a composite attribute, given by a
 * data path such as {@code HeapMemoryUsage/used}. The qualified name is
 * {@code attribute://<object name>/<data path>}, the object name with {@code %} and {@code /}
 * written as {@code %25} and {@code %2F}.
 */
public final class MRI {
	private static final String PREFIX = "attribute://"; //$NON-NLS-1$
	private static final char SEPARATOR = '/';
	private static final String ESCAPED_SEPARATOR = "%2F"; //$NON-NLS-1$
	private static final String ESCAPED_PERCENT = "%25"; //$NON-NLS-1$

	private final ObjectName m_objectName;
	private final String m_dataPath;

	public MRI(ObjectName objectName, String dataPath) {
		m_objectName = objectName;
		m_dataPath = dataPath;
	}

	/**
	 * Creates the MRI of the item {@code key} of the composite value of {@code base}.
	 */
	public MRI(MRI base, String key) {
		this(base.getObjectName(), base.getDataPath() + SEPARATOR + key);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the name is not a qualified MRI name
	 */
	public MRI(String qualifiedName) {
		int split = qualifiedName.indexOf(SEPARATOR, PREFIX.length());
		if (!qualifiedName.startsWith(PREFIX) || split < 0) {
			throw new IllegalArgumentException("Not a qualified MRI name: " + qualifiedName); //$NON-NLS-1$
		}
		try {
			m_objectName = new ObjectName(qualifiedName.substring(PREFIX.length(), split).replace(ESCAPED_SEPARATOR, "/") //$NON-NLS-1$
					.replace(ESCAPED_PERCENT, "%")); //$NON-NLS-1$
		} catch (MalformedObjectNameException e) {
			throw new IllegalArgumentException("Not a qualified MRI name: " + qualifiedName, e); //$NON-NLS-1$
		}
		m_dataPath = qualifiedName.substring(split + 1);
	}

	public static MRI createFromQualifiedName(String qualifiedName) {
		return new MRI(qualifiedName);
	}

	public ObjectName getObjectName() {
		return m_objectName;
	}

	/**
	 * @return the attribute name, followed by the composite item keys, separated by slashes
	 */
	public String getDataPath() {
		return m_dataPath;
	}

	public String getQualifiedName() {
		return PREFIX + m_objectName.getCanonicalName().replace("%", ESCAPED_PERCENT).replace("/", ESCAPED_SEPARATOR) //$NON-NLS-1$ //$NON-NLS-2$
				+ SEPARATOR + m_dataPath;
	}

	@Override
	public String toString() {
		return getQualifiedName();
	}

	@Override
	public int hashCode() {
		return m_objectName.hashCode() * 31 + m_dataPath.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MRI) {
			MRI other = (MRI) obj;
			return m_objectName.equals(other.m_objectName) && m_dataPath.equals(other.m_dataPath);
		}
		return false;
	}
}

package com.lansatra.mc.rjmx;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain connection descriptor.
 */
public final class ConnectionDescriptor implements IConnectionDescriptor {
	private final String m_guid;
	private final String m_serviceURL;
	private final String m_userName;
	private final String m_password;
	private final Map<String, String> m_properties = new HashMap<String, String>();

	public ConnectionDescriptor(String guid, String serviceURL, String userName, String password) {
		m_guid = guid;
		m_serviceURL = serviceURL;
		m_userName = userName;
		m_password = password;
	}

	public String getGUID() {
		return m_guid;
	}

	public String getServiceURL() {
		return m_serviceURL;
	}

	public String getUserName() {
		return m_userName;
	}

	public String getPassword() {
		return m_password;
	}

	public String getProperty(String key) {
		return m_properties.get(key);
	}

	/**
	 * Sets a property, for example {@link ConnectionDescriptorToolkit#PROPERTY_ENCRYPTION_SCHEME}.
	 */
	public void setProperty(String key, String value) {
		m_properties.put(key, value);
	}
}

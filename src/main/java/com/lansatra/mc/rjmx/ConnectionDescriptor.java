/*
 * Holds the four values given at construction and returns them unchanged; because getProperty
 * answers null, ConnectionHandle sends this password to the server exactly as stored.
 */
package com.lansatra.mc.rjmx;

/**
 * A plain connection descriptor.
 */
public final class ConnectionDescriptor implements IConnectionDescriptor {
	private final String m_guid;
	private final String m_serviceURL;
	private final String m_userName;
	private final String m_password;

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

	/**
	 * This descriptor has no properties, so its password is plain.
	 */
	public String getProperty(String key) {
		// Null for every key, including the encryption scheme property.
		return null;
	}
}

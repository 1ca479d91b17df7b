package com.lansatra.mc.rjmx;

/**
 * Describes how to reach a JMX server.
 */
public interface IConnectionDescriptor {

	/**
	 * @return the unique identifier of this connection, used as the key of its stored meta data
	 */
	String getGUID();

	/**
	 * @return the JMX service URL, for example {@code service:jmx:rmi:///jndi/rmi://localhost:7091/jmxrmi}
	 */
	String getServiceURL();

	/**
	 * @return the user name, or null to connect without credentials
	 */
	String getUserName();

	/**
	 * @return the password, encrypted when {@link ConnectionDescriptorToolkit#getEncryptionScheme} is not null
	 */
	String getPassword();

	/**
	 * @return the value of a descriptor property, or null
	 */
	String getProperty(String key);
}

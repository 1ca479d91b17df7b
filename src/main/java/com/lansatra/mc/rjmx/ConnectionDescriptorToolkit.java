package com.lansatra.mc.rjmx;

/**
 * Toolkit for connection descriptors.
 */
public final class ConnectionDescriptorToolkit {
	/**
	 * The descriptor property naming the encryption scheme of the stored password.
	 */
	public static final String PROPERTY_ENCRYPTION_SCHEME = "encryptionScheme"; //$NON-NLS-1$

	private ConnectionDescriptorToolkit() {
	}

	/**
	 * @return the identifier of the encryption scheme of the descriptor's password, or null for a
	 *         plain password
	 */
	public static String getEncryptionScheme(IConnectionDescriptor descriptor) {
		return descriptor.getProperty(PROPERTY_ENCRYPTION_SCHEME);
	}
}

package com.lansatra.mc.common.security;

/**
 * A way to encrypt texts under a password. The identifier is stored with encrypted data to find
 * the scheme again.
 */
public interface IEncryptionScheme {
	String getIdentifier();

	String encrypt(String plainText, char[] password) throws SecurityException;

	/**
	 * @throws SecurityException
	 *             if {@code cipherText} is damaged or was not encrypted under {@code password}
	 */
	String decrypt(String cipherText, char[] password) throws SecurityException;
}

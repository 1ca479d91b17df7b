package com.lansatra.mc.common.security;

import com.lansatra.mc.common.util.SettingsToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Properties;

/**
 * Holds the master password of this run and encrypts texts under it. The salted hash of the
 * master password is kept in a file in the settings folder, so later runs can verify it.
 */
public final class MasterPasswordSecurityManager {
	private static final String HASH_FILE_NAME = "masterpassword.properties"; //$NON-NLS-1$
	private static final String KEY_SALT = "salt"; //$NON-NLS-1$
	private static final String KEY_HASH = "hash"; //$NON-NLS-1$

	private final File m_hashFile;
	private final IEncryptionScheme[] m_schemes = new IEncryptionScheme[] { new AesGcmEncryptionScheme() };
	private IEncryptionScheme m_scheme = m_schemes[0];
	private char[] m_masterPassword;

	/**
	 * Creates a manager keeping its hash in the current settings folder. Use
	 * {@link SecurityManagerFactory#getSecurityManager()} for the shared one.
	 */
	MasterPasswordSecurityManager() {
		m_hashFile = new File(SettingsToolkit.getSettingsFolder(), HASH_FILE_NAME);
	}

	public IEncryptionScheme[] getEncryptionSchemes() {
		return m_schemes.clone();
	}

	public synchronized IEncryptionScheme getEncryptionScheme() {
		return m_scheme;
	}

	public synchronized void setEncryptionScheme(IEncryptionScheme scheme) {
		m_scheme = scheme;
	}

	/**
	 * @return true if the hash of a master password is stored
	 */
	public boolean hasHash() {
		return m_hashFile.isFile();
	}

	/**
	 * @return true if there is a master password for this run
	 */
	public synchronized boolean hasMasterPassword() {
		return m_masterPassword != null;
	}

	/**
	 * @return whether {@code password} matches the stored hash
	 * @throws SecurityException
	 *             if no hash is stored or it cannot be read
	 */
	public boolean checkHash(String password) throws SecurityException {
		if (!hasHash()) {
			throw new SecurityException("No master password has been set"); //$NON-NLS-1$
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(m_hashFile)) {
			properties.load(in);
			byte[] salt = Base64.getDecoder().decode(properties.getProperty(KEY_SALT, "")); //$NON-NLS-1$
			byte[] hash = Base64.getDecoder().decode(properties.getProperty(KEY_HASH, "")); //$NON-NLS-1$
			return MessageDigest.isEqual(hash, AesGcmEncryptionScheme.deriveKey(password.toCharArray(), salt));
		} catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
			throw new SecurityException("Could not read the master password hash from " + m_hashFile, e); //$NON-NLS-1$
		}
	}

	/**
	 * Sets the master password of this run. If no hash is stored, the salted hash of
	 * {@code password} is stored; else {@code password} must match it.
	 */
	public synchronized void setMasterPassword(String password) throws SecurityException {
		if (password == null || password.isEmpty()) {
			throw new SecurityException("The master password must not be empty"); //$NON-NLS-1$
		}
		if (hasHash()) {
			if (!checkHash(password)) {
				throw new SecurityException("The password does not match the master password"); //$NON-NLS-1$
			}
		} else {
			storeHash(password);
		}
		m_masterPassword = password.toCharArray();
	}

	private void storeHash(String password) throws SecurityException {
		byte[] salt = AesGcmEncryptionScheme.randomBytes(AesGcmEncryptionScheme.SALT_LENGTH);
		Properties properties = new Properties();
		m_hashFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(m_hashFile)) {
			properties.setProperty(KEY_SALT, Base64.getEncoder().encodeToString(salt));
			properties.setProperty(KEY_HASH,
					Base64.getEncoder().encodeToString(AesGcmEncryptionScheme.deriveKey(password.toCharArray(), salt)));
			properties.store(out, null);
		} catch (IOException | GeneralSecurityException e) {
			m_hashFile.delete();
			throw new SecurityException("Could not store the master password hash in " + m_hashFile, e); //$NON-NLS-1$
		}
	}

	public synchronized String encrypt(String plainText) throws SecurityException {
		return m_scheme.encrypt(plainText, getMasterPassword());
	}

	/**
	 * @throws SecurityException
	 *             if there is no master password or {@code cipherText} was not encrypted under it
	 */
	public synchronized String decrypt(String cipherText) throws SecurityException {
		return m_scheme.decrypt(cipherText, getMasterPassword());
	}

	private char[] getMasterPassword() throws SecurityException {
		if (m_masterPassword == null) {
			throw new SecurityException("No master password has been given"); //$NON-NLS-1$
		}
		return m_masterPassword;
	}
}

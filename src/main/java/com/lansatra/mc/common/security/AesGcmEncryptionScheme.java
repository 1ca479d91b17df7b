/*
 * Encrypts texts with AES/GCM. Each text gets its own fresh 16-byte salt and 12-byte IV, and its
 * key is derived from the password and that salt with PBKDF2-HMAC-SHA256 (65536 rounds, 256 bits).
 * The output is the Base64 of salt, IV and cipher text. Decryption splits that layout, derives the
 * same key and lets the GCM tag check reject a wrong password or changed data. The hash store uses
 * deriveKey and randomBytes too.
 */
package com.lansatra.mc.common.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM under a key derived from the password with PBKDF2 and a random salt per text. The
 * result is the Base64 text of salt, IV and cipher text.
 */
final class AesGcmEncryptionScheme implements IEncryptionScheme {
	/**
	 * Package-visible because the master password hash store makes its salts this long.
	 */
	static final int SALT_LENGTH = 16;
	private static final String IDENTIFIER = "PBKDF2WithHmacSHA256-AES/GCM"; //$NON-NLS-1$
	private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
	private static final int ITERATIONS = 65536;
	private static final int KEY_BITS = 256;
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public String getIdentifier() {
		return IDENTIFIER;
	}

	@Override
	public String encrypt(String plainText, char[] password) throws SecurityException {
		byte[] salt = randomBytes(SALT_LENGTH);
		byte[] iv = randomBytes(IV_LENGTH);
		try {
			Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, password, salt, iv);
			byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// For a 5-byte UTF-8 text, GCM yields 5 + 16 tag bytes = 21, so 16 + 12 + 21 = 49
			// bytes are Base64-encoded.
			return Base64.getEncoder().encodeToString(
					ByteBuffer.allocate(SALT_LENGTH + IV_LENGTH + cipherText.length).put(salt).put(iv).put(cipherText).array());
		} catch (GeneralSecurityException e) {
			throw new SecurityException("Could not encrypt: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	@Override
	public String decrypt(String cipherText, char[] password) throws SecurityException {
		try {
			byte[] data = Base64.getDecoder().decode(cipherText);
			// The least valid input is 16 + 12 + 16 = 44 bytes: salt, IV and the bare tag of an
			// empty text. A shorter input would make buffer.get underflow.
			if (data.length < SALT_LENGTH + IV_LENGTH + TAG_BITS / 8) {
				throw new SecurityException("Encrypted text is too short"); //$NON-NLS-1$
			}
			ByteBuffer buffer = ByteBuffer.wrap(data);
			byte[] salt = new byte[SALT_LENGTH];
			byte[] iv = new byte[IV_LENGTH];
			buffer.get(salt).get(iv);
			Cipher cipher = createCipher(Cipher.DECRYPT_MODE, password, salt, iv);
			// After the salt and IV reads, the position is 28, so the rest is cipher text plus
			// tag. A tag mismatch throws AEADBadTagException, a GeneralSecurityException.
			return new String(cipher.doFinal(data, buffer.position(), buffer.remaining()), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new SecurityException("Could not decrypt: wrong password or damaged text", e); //$NON-NLS-1$
		}
	}

	private static Cipher createCipher(int mode, char[] password, byte[] salt, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(deriveKey(password, salt), "AES"), new GCMParameterSpec(TAG_BITS, iv)); //$NON-NLS-1$
		return cipher;
	}

	/**
	 * @return PBKDF2 (HMAC-SHA256) of {@code password} with {@code salt}, 256 bits
	 */
	static byte[] deriveKey(char[] password, byte[] salt) throws GeneralSecurityException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS);
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(); //$NON-NLS-1$
		} finally {
			// Clears the spec's own copy of the password; the caller's array is left unchanged.
			spec.clearPassword();
		}
	}

	static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}

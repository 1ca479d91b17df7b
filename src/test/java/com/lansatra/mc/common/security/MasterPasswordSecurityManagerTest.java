/*
 * Tests a master password manager that keeps a password hash in a settings folder named by a
 * system property, checks passwords against that hash, and encrypts and decrypts text. Each test
 * points the property at a fresh temporary folder and restores the old value afterwards. Managers
 * created within one test therefore share the stored hash.
 */
package com.lansatra.mc.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasterPasswordSecurityManagerTest {
	private static final String PROPERTY = "lansatra.mc.settings";
	private static final String PASSWORD = "secret-1";
	private static final String TEXT = "p\u00e4ssword:42";

	@TempDir
	Path m_folder;
	private String m_oldFolder;

	@BeforeEach
	void useTempFolder() {
		// setProperty returns the earlier value, or null when the property was unset, for
		// restoreFolder to put back.
		m_oldFolder = System.setProperty(PROPERTY, m_folder.toString());
	}

	@AfterEach
	void restoreFolder() {
		// System.setProperty rejects a null value, so an unset property is cleared instead.
		if (m_oldFolder == null) {
			System.clearProperty(PROPERTY);
		} else {
			System.setProperty(PROPERTY, m_oldFolder);
		}
	}

	@Test
	void createVerifyAndKeepHashAcrossManagers() throws Exception {
		MasterPasswordSecurityManager first = new MasterPasswordSecurityManager();
		// With no password set yet, checking one throws rather than answering false.
		assertThrows(SecurityException.class, () -> first.checkHash(PASSWORD));
		first.setMasterPassword(PASSWORD);
		assertTrue(first.checkHash(PASSWORD));
		assertFalse(first.checkHash("secret-2"));
		String encrypted = first.encrypt(TEXT);
		assertFalse(encrypted.contains("ssword"));
		// The same text must encrypt differently each time.
		assertNotEquals(encrypted, first.encrypt(TEXT));

		// A second manager on the same folder finds the stored hash but holds no password until it
		// gets one that matches. A different password is refused.
		MasterPasswordSecurityManager later = new MasterPasswordSecurityManager();
		assertTrue(later.hasHash());
		assertThrows(SecurityException.class, () -> later.setMasterPassword("secret-2"));
		assertFalse(later.hasMasterPassword());
		later.setMasterPassword(PASSWORD);
		assertEquals(TEXT, later.decrypt(encrypted));
	}

	@Test
	void missingOrWrongPasswordAndDamagedTextFail() throws Exception {
		MasterPasswordSecurityManager manager = new MasterPasswordSecurityManager();
		assertThrows(SecurityException.class, () -> manager.encrypt(TEXT));
		assertThrows(SecurityException.class, () -> manager.decrypt("AAAA"));
		assertThrows(SecurityException.class, () -> manager.setMasterPassword(""));
		manager.setMasterPassword(PASSWORD);
		String encrypted = manager.encrypt(TEXT);
		char[] damaged = encrypted.toCharArray();
		// Changing one character of the encrypted text must make decryption throw rather than
		// return other text.
		damaged[30] = damaged[30] == 'A' ? 'B' : 'A';
		assertThrows(SecurityException.class, () -> manager.decrypt(new String(damaged)));
		assertThrows(SecurityException.class, () -> manager.decrypt("not base64!"));

		// A manager on a separate folder, with its own hash and password, must fail to decrypt the
		// first manager's text.
		System.setProperty(PROPERTY, m_folder.resolve("other").toString());
		MasterPasswordSecurityManager other = new MasterPasswordSecurityManager();
		other.setMasterPassword("secret-2");
		assertThrows(SecurityException.class, () -> other.decrypt(encrypted));
	}
}

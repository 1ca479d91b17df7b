/*
 * Tests SecurityToolkit's encrypt, decrypt and establishConnection, which prompt for the master
 * password, along with the validation rules of MasterPasswordWizardPage. Before each step, the
 * shared MasterPasswordSecurityManager in SecurityManagerFactory is replaced by a new one that
 * keeps its password data in a temporary folder. A fresh manager over the same folder sees the
 * stored password but must prompt for it again. A timer-driven runnable answers every prompt with
 * the same master password.
 */
package com.lansatra.mc.rjmx.ui.security;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.security.IEncryptionScheme;
import com.lansatra.mc.common.security.MasterPasswordSecurityManager;
import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.ui.security.internal.MasterPasswordWizardPage;
import com.lansatra.mc.rjmx.ui.security.internal.Messages;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityToolkitTest {
	private static final String SECRET = "s3cret";

	@TempDir
	Path m_folder;
	private final Display m_display = TestToolkit.display();
	/**
	 * Parent shell for the prompts and for the wizard page controls built in type.
	 */
	private final Shell m_shell = new Shell(m_display);
	/** Answers each master password prompt: "master-1" in its password fields, then Finish. */
	private final Runnable m_answer = new Runnable() {
		// Fills the password fields of every open shell and presses Finish, re-arming itself every
		// 50 ms until cleanUp cancels it.
		public void run() {
			for (Shell shell : m_display.getShells()) {
				if (!shell.isDisposed()) {
					answer(shell);
				}
			}
			m_display.timerExec(50, this);
		}
	};

	/**
	 * Walks the widget tree depth first. It returns true right after pressing an enabled Finish
	 * button, so no further children of that shell are touched in the same pass.
	 */
	private static boolean answer(Control control) {
		if (control instanceof Text && (control.getStyle() & SWT.PASSWORD) != 0) {
			((Text) control).setText("master-1");
		} else if (control instanceof Button && control.isEnabled() && IDialogConstants.FINISH_LABEL.equals(((Button) control).getText())) {
			control.notifyListeners(SWT.Selection, null);
			return true;
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				if (answer(child)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Gives the shared security manager a new one, without master password, its hash in the folder. */
	private static MasterPasswordSecurityManager freshSecurityManager(Path folder) throws Exception {
		// The settings folder property points to the test folder only while the factory builds the
		// manager, and its previous value is restored afterwards.
		String old = System.setProperty("lansatra.mc.settings", folder.toString());
		// Without clearing the shared instance, the factory would hand back the manager from the
		// previous step.
		dropSharedSecurityManager();
		MasterPasswordSecurityManager manager = SecurityManagerFactory.getSecurityManager();
		System.setProperty("lansatra.mc.settings", old);
		return manager;
	}

	private static void dropSharedSecurityManager() throws Exception {
		// Clears every static field of manager type by reflection, so the next getSecurityManager
		// call creates a new manager.
		for (Field field : SecurityManagerFactory.class.getDeclaredFields()) {
			if (field.getType() == MasterPasswordSecurityManager.class) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Cancels the answering timer and drops the shared manager, so later tests start without
		// the manager of this test.
		m_display.timerExec(-1, m_answer);
		m_shell.dispose();
		dropSharedSecurityManager();
	}

	@Test
	void encryptDecryptAndEstablishConnectionPromptForTheMasterPassword() throws Exception {
		try (LocalJMXServer server = LocalJMXServer.start()) {
			m_display.timerExec(50, m_answer);
			// The new manager has no master password yet, so encrypt prompts for one, and the
			// answering timer sets it to "master-1".
			IEncryptionScheme scheme = freshSecurityManager(m_folder).getEncryptionSchemes()[0];
			String encrypted = SecurityToolkit.encrypt(m_shell, SECRET, scheme);
			// A fresh manager over the same folder starts locked, so decrypt has to prompt again
			// and the answer must match the stored password.
			freshSecurityManager(m_folder);
			assertEquals(SECRET, SecurityToolkit.decrypt(m_shell, encrypted, scheme.getIdentifier()));

			freshSecurityManager(m_folder);
			// The descriptor carries the encrypted password, so connecting needs another prompt to
			// decrypt it.
			IConnectionHandle handle = SecurityToolkit.establishConnection(m_shell,
					LocalJMXServer.descriptor(server.getServiceURL(), encrypted, scheme.getIdentifier()));
			assertTrue(handle.isConnected());
			handle.close();
		}
	}

	/** Types into the password fields of the prompt's page and answers its error message or "complete". */
	private String type(MasterPasswordWizardPage page, String... passwords) {
		// The page control is built only on first use, under a new composite in the test shell.
		if (page.getControl() == null) {
			page.createControl(new Composite(m_shell, 0));
		}
		int i = 0;
		for (Object control : ((Composite) page.getControl()).getChildren()) {
			if (control instanceof Text) {
				((Text) control).setText(passwords[i++]);
			}
		}
		// Confirms that the page has exactly as many text fields as passwords given: two while no
		// password is stored, one afterwards.
		assertEquals(passwords.length, i);
		return page.isPageComplete() ? "complete" : page.getErrorMessage();
	}

	@Test
	void newPasswordMustBeLongEnoughAndTypedTwiceAndLaterMatchTheStoredOne() throws Exception {
		freshSecurityManager(m_folder);
		MasterPasswordWizardPage page = new MasterPasswordWizardPage();
		// Four characters fail the length check before the two fields are compared.
		assertEquals("The password must be at least 5 characters long.", type(page, "abcd", "abcd"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT, type(page, "abcde", ""));
		assertEquals("complete", type(page, "abcde", "abcde"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT, type(page, "abcde", "abcdx"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_PASSWORD_EMPTY_TEXT, type(page, "", "abcdx"));
		assertEquals("complete", type(page, "abcdx", "abcdx"));
		// Finishing stores "abcdx" in the test folder as the master password.
		assertTrue(page.performFinish());

		freshSecurityManager(m_folder);
		page = new MasterPasswordWizardPage();
		// With a password stored, the page shows a single field, and "abcde" does not match the
		// stored "abcdx".
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_NOT_MATCHING_PREVIOUSLY_SET_PASSWORD_TEXT, type(page, "abcde"));
		assertEquals("complete", type(page, "abcdx"));
	}
}

package com.lansatra.mc.rjmx.ui.security.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.rjmx.ui.security.SecurityToolkitTest;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MasterPasswordWizardPageTest {
	@TempDir
	Path m_folder;
	private final Shell m_shell = new Shell(TestToolkit.display());

	@AfterEach
	void cleanUp() throws Exception {
		m_shell.dispose();
		SecurityToolkitTest.dropSharedSecurityManager();
	}

	/** Types into the password fields of the page and answers its error message or "complete". */
	private String type(MasterPasswordWizardPage page, String... passwords) {
		if (page.getControl() == null) {
			page.createControl(new Composite(m_shell, 0));
		}
		int i = 0;
		for (Object control : ((Composite) page.getControl()).getChildren()) {
			if (control instanceof Text) {
				((Text) control).setText(passwords[i++]);
			}
		}
		assertEquals(passwords.length, i);
		return page.isPageComplete() ? "complete" : page.getErrorMessage();
	}

	@Test
	void newPasswordMustBeLongEnoughAndTypedTwiceAndLaterMatchTheStoredOne() throws Exception {
		SecurityToolkitTest.freshSecurityManager(m_folder);
		MasterPasswordWizardPage page = new MasterPasswordWizardPage();
		assertEquals("The password must be at least 5 characters long.", type(page, "abcd", "abcd"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT, type(page, "abcde", ""));
		assertEquals("complete", type(page, "abcde", "abcde"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT, type(page, "abcde", "abcdx"));
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_PASSWORD_EMPTY_TEXT, type(page, "", "abcdx"));
		assertEquals("complete", type(page, "abcdx", "abcdx"));
		assertTrue(page.performFinish());

		SecurityToolkitTest.freshSecurityManager(m_folder);
		page = new MasterPasswordWizardPage();
		assertEquals(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_NOT_MATCHING_PREVIOUSLY_SET_PASSWORD_TEXT, type(page, "abcde"));
		assertEquals("complete", type(page, "abcdx"));
	}
}

package com.lansatra.mc.rjmx.ui.security;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.security.IEncryptionScheme;
import com.lansatra.mc.common.security.MasterPasswordSecurityManager;
import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.ConnectionDescriptorToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;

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

public class SecurityToolkitTest {
	private static final String SECRET = "s3cret";

	@TempDir
	Path m_folder;
	private final Display m_display = TestToolkit.display();
	/** Answers each master password prompt: "master-1" in its password fields, then Finish. */
	private final Runnable m_answer = new Runnable() {
		public void run() {
			for (Shell shell : m_display.getShells()) {
				if (!shell.isDisposed()) {
					answer(shell);
				}
			}
			m_display.timerExec(50, this);
		}
	};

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
	public static MasterPasswordSecurityManager freshSecurityManager(Path folder) throws Exception {
		String old = System.setProperty("lansatra.mc.settings", folder.toString());
		dropSharedSecurityManager();
		MasterPasswordSecurityManager manager = SecurityManagerFactory.getSecurityManager();
		System.setProperty("lansatra.mc.settings", old);
		return manager;
	}

	public static void dropSharedSecurityManager() throws Exception {
		for (Field field : SecurityManagerFactory.class.getDeclaredFields()) {
			if (field.getType() == MasterPasswordSecurityManager.class) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		m_display.timerExec(-1, m_answer);
		dropSharedSecurityManager();
	}

	@Test
	void encryptDecryptAndEstablishConnectionPromptForTheMasterPassword() throws Exception {
		Shell shell = new Shell(m_display);
		try (LocalJMXServer server = LocalJMXServer.start()) {
			m_display.timerExec(50, m_answer);
			IEncryptionScheme scheme = freshSecurityManager(m_folder).getEncryptionSchemes()[0];
			String encrypted = SecurityToolkit.encrypt(shell, SECRET, scheme);
			freshSecurityManager(m_folder);
			assertEquals(SECRET, SecurityToolkit.decrypt(shell, encrypted, scheme.getIdentifier()));

			freshSecurityManager(m_folder);
			ConnectionDescriptor descriptor = new ConnectionDescriptor("guid", server.getServiceURL(), "user", encrypted);
			descriptor.setProperty(ConnectionDescriptorToolkit.PROPERTY_ENCRYPTION_SCHEME, scheme.getIdentifier());
			IConnectionHandle handle = SecurityToolkit.establishConnection(shell, descriptor);
			assertTrue(handle.isConnected());
			handle.close();
		} finally {
			shell.dispose();
		}
	}
}

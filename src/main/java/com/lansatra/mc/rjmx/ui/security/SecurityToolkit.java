/*
 * Connects to a JMX descriptor and encrypts or decrypts strings through the shared security
 * manager, first making sure a master password exists and the right encryption scheme is selected.
 * Each public entry point asks hasMasterPassword and, when it is false, opens the master password
 * wizard via promptForPassword before doing its work. The selected scheme is global state of the
 * security manager, so establishConnection, encrypt and decrypt switch it and leave it switched
 * for whoever uses the manager next.
 */
package com.lansatra.mc.rjmx.ui.security;

import com.lansatra.mc.common.security.IEncryptionScheme;
import com.lansatra.mc.common.security.SecurityException;
import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.ConnectionDescriptorToolkit;
import com.lansatra.mc.rjmx.ConnectionException;
import com.lansatra.mc.rjmx.IConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.IConnectionManager;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.ui.security.internal.MasterPasswordWizardPage;
import com.lansatra.mc.rjmx.ui.security.internal.Messages;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.wizards.OnePageWizardDialog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Shell;

/**
 * Toolkit class for master password handling and encrypted connections.
 */
public final class SecurityToolkit {

	private SecurityToolkit(){
		// Throwing instead of leaving the constructor empty also stops instantiation through
		// reflection of this static-only class.
		throw new AssertionError("Not to be instantiated!"); //$NON-NLS-1$
	}
	
	public static IConnectionHandle establishConnection(Shell shell, IConnectionDescriptor descriptor) throws ConnectionException {
		IConnectionManager manager = RJMXPlugin.getDefault().getConnectionManager();
		String scheme = ConnectionDescriptorToolkit.getEncryptionScheme(descriptor);
		// A descriptor with no encryption scheme is connected directly, without any master
		// password prompt.
		if (scheme == null) {
			return manager.connect(descriptor);
		}
		IEncryptionScheme[] schemes = SecurityManagerFactory.getSecurityManager().getEncryptionSchemes();
		// Selects the scheme whose identifier equals the descriptor's; the loop does not stop at
		// the first match, and if none matches the manager keeps whatever scheme it already had.
		for (int i = 0; i < schemes.length; i++) {
			if (schemes[i].getIdentifier().equals(scheme)) {
				// Compares by reference, so setEncryptionScheme is only called when a different
				// instance is current.
				if (SecurityManagerFactory.getSecurityManager().getEncryptionScheme() != schemes[i]) {
					SecurityManagerFactory.getSecurityManager().setEncryptionScheme(schemes[i]);
				}
			}
		}
		if (!SecurityManagerFactory.getSecurityManager().hasMasterPassword()) {
			promptForPassword(shell);
		}
		return manager.connect(descriptor);
	}

	public static void promptForPassword(final Shell parentShell) {
		// The password itself is stored only by the page's performFinish, that is, only when the
		// user finishes the wizard.
		DisplayToolkit.safeSyncExec(parentShell, new Runnable() {
			public void run() {
				MasterPasswordWizardPage page = new MasterPasswordWizardPage();
				OnePageWizardDialog owp = new OnePageWizardDialog(parentShell, page);
				owp.setImage(JFaceResources.getImage("dialog_messasge_warning_image")); //$NON-NLS-1$
				owp.setTitle(Messages.ServicesToolkit_MASTER_PASSWORD_SETTINGS_TITLE);
				owp.open();
			}
		});
	}

	public static String encrypt(Shell parentShell, String message, IEncryptionScheme scheme) throws SecurityException {
		if (!SecurityManagerFactory.getSecurityManager().hasMasterPassword()) {
			promptForPassword(parentShell);
		}
		// Unlike decrypt, the passed scheme is set unconditionally and stays selected after the
		// call.
		SecurityManagerFactory.getSecurityManager().setEncryptionScheme(scheme);
		return SecurityManagerFactory.getSecurityManager().encrypt(message);
	}
	
	public static String decrypt(Shell parentShell, String message, String encryptionScheme) throws SecurityException {
		if (!SecurityManagerFactory.getSecurityManager().hasMasterPassword()) {
			promptForPassword(parentShell);
		}
		// The list is searched only when the current identifier differs; e.g. current "A",
		// requested "B" with schemes [A, B] selects B, while a requested identifier absent from
		// the list throws before anything changes.
		if (!SecurityManagerFactory.getSecurityManager().getEncryptionScheme().getIdentifier().equals(encryptionScheme)) {
			IEncryptionScheme match = null;
			for (int i = 0; i < SecurityManagerFactory.getSecurityManager().getEncryptionSchemes().length; i++) {
				if (SecurityManagerFactory.getSecurityManager().getEncryptionSchemes()[i].getIdentifier().equals(encryptionScheme)) {
					match = SecurityManagerFactory.getSecurityManager().getEncryptionSchemes()[i];
					break;
				}
			}
			if (match == null) {
				throw new SecurityException("Could not find any encryption scheme matching " + encryptionScheme);
			}
			SecurityManagerFactory.getSecurityManager().setEncryptionScheme(match);			
		}
		return SecurityManagerFactory.getSecurityManager().decrypt(message);
	}

}

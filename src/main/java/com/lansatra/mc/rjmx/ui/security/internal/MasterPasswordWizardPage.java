/*
 * Collects a master password in a single wizard page, either creating a new one with confirmation
 * or verifying one against the stored hash. The mode is fixed once in the constructor from hasHash
 * and then drives the title, the description, whether a confirmation field is built and which
 * checks run. Every edit in either field re-runs checkPageComplete through InputVerifier, which
 * gates completion of the page; performFinish then passes the first field's text to
 * setMasterPassword and reports failure on the page.
 */
package com.lansatra.mc.rjmx.ui.security.internal;

import com.lansatra.mc.common.security.SecurityException;
import com.lansatra.mc.common.security.SecurityManagerFactory;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.ui.wizards.IPerformFinishable;

import java.util.logging.Level;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public final class MasterPasswordWizardPage extends WizardPage implements IPerformFinishable {
	/**
	 * The page name comes from the resource bundle, so it is resolved when Messages is
	 * initialised.
	 */
	static final String PAGE_NAME = Messages.MASTER_PASSWORD_WIZARD_PAGE; 

	private Text passwordField;
	private Text passwordField2;
		
	/**
	 * Overwritten by updateMode in the constructor and not re-evaluated later, so a hash created
	 * while the page exists does not switch the mode.
	 */
	private int editMode = MODE_NEW_PASSWORD;

	private static final int MODE_NEW_PASSWORD = 0;
	private static final int MODE_VERIFY_PASSWORD = 1;
	/**
	 * Passwords of 1 to 4 characters are rejected; 5 or more pass the length check.
	 */
	private static final int MIN_PASSWORD_LENGTH = 5;		

	public MasterPasswordWizardPage() {
		super(PAGE_NAME);

		// TODO: move to properties
		setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("bannerpasswordwiz.gif")); //$NON-NLS-1$
		
		// updateMode must run before the title tests below, since editMode decides which title is
		// set.
		updateMode();
		if (editMode == MODE_NEW_PASSWORD) {
			setTitle(Messages.MasterPasswordWizardPage_CREATE_MASTER_PASSWORD_TITLE);
		}
		if (editMode == MODE_VERIFY_PASSWORD) {
			setTitle(Messages.MasterPasswordWizardPage_VERIFY_MASTER_PASSWORD_TITLE);
		}
	}

	/**
	 * Both password fields share one instance, so typing in either one revalidates the whole page.
	 */
	private class InputVerifier implements ModifyListener {

		public void modifyText(ModifyEvent e) {
			checkPageComplete();
		}

	}
	
	public void createControl(Composite parent) {
		// Sets the description and clears any error before the widgets exist, so the page opens
		// without an error shown.
		initializeMessages();
		ModifyListener listener = new InputVerifier();

		parent.setLayout(new GridLayout());
		String labelText;
		Composite c = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 400; // TODO: use dialog units
		c.setLayoutData(gd);
		c.setLayout(new GridLayout(2, false));
		{
			labelText = MODE_NEW_PASSWORD == editMode ? Messages.MasterPasswordWizardPage_CAPTION_NEW_PASSWORD : Messages.MasterPasswordWizardPage_CAPTION_ENTER_PASSWORD;

			Label firstPasswordLabel = new Label(c, SWT.LEFT);
			firstPasswordLabel.setText(labelText);
			firstPasswordLabel.setToolTipText(Messages.MasterPasswordWizardPage_TOOLTIP_ENTER_PASSWORD);

			passwordField = new Text(c, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			passwordField.setLayoutData(data);
			passwordField.addModifyListener(listener);

			// passwordField2 is created only in new-password mode and stays null in verify mode;
			// checkPageComplete reads it only behind the mode test.
			if (MODE_NEW_PASSWORD == editMode) {
				Label secondPasswordLabel = new Label(c, SWT.LEFT);
				secondPasswordLabel.setText(Messages.MasterPasswordWizardPage_CAPTION_CONFIRM_PASSWORD);
				secondPasswordLabel.setToolTipText(Messages.MasterPasswordWizardPage_TOOLTIP_CONFIRM_PASSWORD);

				data = new GridData(GridData.FILL_HORIZONTAL);
				passwordField2 = new Text(c, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
				passwordField2.setLayoutData(data);
				passwordField2.addModifyListener(listener);
			}
		}
		setControl(c);
		// The page starts incomplete and only checkPageComplete can complete it, so it stays
		// incomplete until the user types.
		setPageComplete(false);
		c.layout();
	}

	

	private void initializeMessages() {
		setErrorMessage(null);
		if (editMode == MODE_NEW_PASSWORD) {
			setMessage(Messages.MasterPasswordWizardPage_CREATE_MASTER_PASSWORD_DESCRIPTION_TEXT);
		} else {
			setMessage(Messages.MasterPasswordWizardPage_VERIFY_MASTER_PASSWORD_DESCRIPTION_TEXT);
		}
	}


	
	/**
	 * A stored hash means a password was set earlier and must be verified; without one the user
	 * creates a new password.
	 */
	private void updateMode() {
		if (!SecurityManagerFactory.getSecurityManager().hasHash()) {
			editMode = MODE_NEW_PASSWORD;
		} else {
			editMode = MODE_VERIFY_PASSWORD;
		}
	}


	/**
	 * Returns the raw text of the first field; in new mode it equals the confirmation once
	 * checkPageComplete has passed.
	 */
	public String storeToModel() {
		return passwordField.getText();
	}

	protected Composite createNoteComposite(Font font, Composite composite,
			String title, String message) {

		Composite messageComposite = new Composite(composite, SWT.NONE);
		GridLayout messageLayout = new GridLayout();
		messageLayout.numColumns = 2;
		messageLayout.marginWidth = 0;
		messageLayout.marginHeight = 0;
		messageComposite.setLayout(messageLayout);
		messageComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		messageComposite.setFont(font);

		//Have a title line

		final Label noteLabel = new Label(messageComposite, 1);
		noteLabel.setText(title);
		noteLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont")); //$NON-NLS-1$
		noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		// Swaps the title to the banner font when that registry entry changes; the label starts in
		// the bold default font.
		final IPropertyChangeListener fontListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (JFaceResources.BANNER_FONT.equals(event.getProperty())) {
					noteLabel.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
				}
			}
		};

		JFaceResources.getFontRegistry().addListener(fontListener);
		// Removes the registry listener on dispose so the shared font registry no longer calls
		// into a disposed label.
		noteLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				JFaceResources.getFontRegistry().removeListener(fontListener);
			}

		});

		Label messageLabel = new Label(messageComposite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		return messageComposite;
	}


	

	

	private void checkPageComplete() {
		// TODO: strength check
		setPageComplete(false);
		if (passwordField.getText().length() <= 0) {
			setErrorMessage(Messages.MasterPasswordWizardPage_ERROR_PASSWORD_EMPTY_TEXT);
			return;
		}
		if (passwordField.getText().length() < MIN_PASSWORD_LENGTH) {
			// The minimum length is bound into the message, e.g. "abcd" has 4 characters and fails
			// here with 5 filled in.
			setErrorMessage(NLS.bind(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORD_SHORTER_THAN_X_CAHARCTERS_TEXT, new Integer(MIN_PASSWORD_LENGTH)));
			return;
		}
		if ((editMode == MODE_NEW_PASSWORD) && (!passwordField.getText().equals(passwordField2.getText()))) {
			setErrorMessage(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT);
			return;
		}
		if (editMode == MODE_VERIFY_PASSWORD) {
			try {
				// In verify mode every change compares the typed text with the stored hash; a
				// SecurityException is logged and its message shown instead.
				boolean ok = SecurityManagerFactory.getSecurityManager().checkHash(passwordField.getText());
				if (!ok) {
					setErrorMessage(Messages.MasterPasswordWizardPage_ERROR_MESSAGE_NOT_MATCHING_PREVIOUSLY_SET_PASSWORD_TEXT);
					return;
				}
			} catch (SecurityException e) {
				RJMXUIPlugin.getDefault().getLogger().log(Level.WARNING, "Problem verifying password!", e); //$NON-NLS-1$
				setErrorMessage(e.getMessage());
				return;
			}
		}
		setErrorMessage(null);
		setPageComplete(true);
	}

	void handleException(Exception e) {
		RJMXUIPlugin.getDefault().getLogger().log(Level.WARNING, "Problem completing the Master Password Wizard!", e); //$NON-NLS-1$
		setErrorMessage(e.getMessage());
		// Keeps the page incomplete until the next edit re-runs checkPageComplete.
		setPageComplete(false);
	}

	public boolean performFinish() {
		String password = storeToModel();
		try {
			// Called in both modes, so a password that was only verified is also handed to
			// setMasterPassword.
			SecurityManagerFactory.getSecurityManager().setMasterPassword(password);
			return true;
		} catch (SecurityException e) {
			handleException(e);
			return false;
		}
	}

	
}

/*
 * Holds the localised strings of the master password UI as public static fields that NLS fills in
 * by field name from the messages bundle of this package. Loading happens once, in the static
 * block, when the class is first used, so field names must keep matching the bundle keys.
 */
package com.lansatra.mc.rjmx.ui.security.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Utility class to access all messages of the Security UI bundle.
 */
public final class Messages extends NLS {
	/**
	 * Resolves to the "messages" bundle in this package, e.g.
	 * com.lansatra.mc.rjmx.ui.security.internal.messages.
	 */
	private final static String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

	/**
	 * This utility class is not to be instantiated.
	 */
	private Messages() {
	}

	static {
		// Must run before any field is read; NLS.initializeMessages assigns each field the bundle
		// value whose key equals the field name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String MASTER_PASSWORD_WIZARD_PAGE;

	public static String MasterPasswordWizardPage_CAPTION_CONFIRM_PASSWORD;

	public static String MasterPasswordWizardPage_CAPTION_ENTER_PASSWORD;

	public static String MasterPasswordWizardPage_CAPTION_NEW_PASSWORD;

	public static String MasterPasswordWizardPage_CREATE_MASTER_PASSWORD_DESCRIPTION_TEXT;

	public static String MasterPasswordWizardPage_CREATE_MASTER_PASSWORD_TITLE;

	public static String MasterPasswordWizardPage_ERROR_MESSAGE_NOT_MATCHING_PREVIOUSLY_SET_PASSWORD_TEXT;

	/**
	 * Formatted with NLS.bind using the minimum password length as its only argument.
	 */
	public static String MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORD_SHORTER_THAN_X_CAHARCTERS_TEXT;

	public static String MasterPasswordWizardPage_ERROR_MESSAGE_PASSWORDS_DO_NOT_MATCH_TEXT;

	public static String MasterPasswordWizardPage_ERROR_PASSWORD_EMPTY_TEXT;

	public static String MasterPasswordWizardPage_TOOLTIP_CONFIRM_PASSWORD;

	public static String MasterPasswordWizardPage_TOOLTIP_ENTER_PASSWORD;

	public static String MasterPasswordWizardPage_VERIFY_MASTER_PASSWORD_DESCRIPTION_TEXT;

	public static String MasterPasswordWizardPage_VERIFY_MASTER_PASSWORD_TITLE;

	/**
	 * Used as the wizard dialog title in SecurityToolkit.promptForPassword.
	 */
	public static String ServicesToolkit_MASTER_PASSWORD_SETTINGS_TITLE;

}

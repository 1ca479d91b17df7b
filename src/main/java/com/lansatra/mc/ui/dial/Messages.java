/*
 * Holds the localized texts as public static strings, which NLS fills once from this package's
 * messages bundle when the class is initialized.
 */
package com.lansatra.mc.ui.dial;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings from the messages bundle in this package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.lansatra.mc.ui.dial.messages"; //$NON-NLS-1$

	/**
	 * NLS matches each field to the bundle key of the same name, so renaming a field means
	 * renaming its key.
	 */
	public static String DeviceDescription_PERCENTAGE;
	public static String DeviceDescription_TIME_SPAN_MS;
	public static String DeviceDescription_TIME_SPAN_S;
	public static String DeviceDescription_SMALL_NUMBER;
	public static String DeviceDescription_SCIENTIFIC_NOTATION;
	public static String DeviceDescription_BYTES;

	public static String DialConfigurationPage_TITLE;
	public static String DialConfigurationPage_DESCRIPTION;
	public static String DialConfigurationPage_TYPE;
	public static String DialConfigurationPage_DIAL_TITLE;
	public static String DialConfigurationPage_MULTIPLIER;
	public static String DialConfigurationPage_GRADIENT_BEGIN;
	public static String DialConfigurationPage_GRADIENT_END;
	public static String DialConfigurationPage_WATERMARK;
	public static String DialConfigurationPage_GRADIENT_BEGIN_COLOR;
	public static String DialConfigurationPage_GRADIENT_END_COLOR;
	public static String DialConfigurationPage_WATERMARK_COLOR;
	public static String DialConfigurationPage_EDIT_COLOR;
	public static String DialConfigurationPage_NOT_A_NUMBER;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor prevents instances; only the static fields are used.
	 */
	private Messages() {
	}
}

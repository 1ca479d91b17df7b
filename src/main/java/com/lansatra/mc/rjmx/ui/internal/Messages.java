/*
 * Holds the package's localized strings as public static fields. NLS fills them by matching each
 * field name to a key of the bundle named by BUNDLE_NAME. The fields are filled when the class is
 * first initialised, through the static block. Each field name must stay identical to its key in
 * the properties file.
 */
package com.lansatra.mc.rjmx.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Localized strings of the internal package, filled by NLS from messages.properties.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as messages.properties next to this class.
	 */
	private static final String BUNDLE_NAME = "com.lansatra.mc.rjmx.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field's name is also its bundle key, so renaming a field means renaming the key, or the
	 * field no longer gets its localized text. The prefix names the class that uses the string.
	 */
	public static String AccessibleAttributeComposite_BUTTON_CLEAR_STATISTICS_LABEL;
	public static String AccessibleAttributeComposite_CHECKBOX_TIMESTAMPS_LABEL;
	public static String AccessibleAttributeComposite_CHECKBOX_UNFORMATTED_VALUES_LABEL;
	public static String AttributeDescriptorToolTipTextProvider_ATTRIBUTE_DESCRIPTOR_DISCONNECTED_TYPE;
	public static String AttributeDialConfigurationPage_ATTRIBUTE_ALREADY_SELECTED_ERROR_TEXT;
	public static String AttributeDialSectionPart_ATTRIBUTE_NAME_TEXT;
	public static String AttributeDialSectionPart_CLEAR_WATERMARK_MENU_TEXT;
	public static String AttributeDialSectionPart_CONFIGURE_DIAL_TITLE_TEXT;
	public static String AttributeDialSectionPart_CURRENT_DIAL_VALUE_TEXT;
	public static String AttributeDialSectionPart_DIAL_PROPETIES_TEXT;
	public static String AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_FOR_PERECENT_TEXT;
	public static String AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_TITLE_TEXT;
	public static String AttributeDialSectionPart_MAX_DIAL_VALUE_TEXT;
	public static String AttributeDialSectionPart_NO_ATTRIBUTE_SELECTED_TEXT;
	public static String AttributeDialSectionPart_SELECT_AN_ATTRIVUTE_ERROR_TEXT;
	public static String AttributeDialSectionPart_SELECT_ATTRIBUTE_TEXT;
	public static String AttributeDialSectionPart_TIME_SPAN_FROM_TICKS_TEXT;
	public static String AttributeSelectorDialog_MESSAGE;
	public static String AttributeSelectorDialog_SELECT_ATTRIOBUTE_DIALOG_TITLE;
	public static String AttributeSelectorDialog_TEXT;
	public static String AttributeSubscriptionChart_MENU_ITEM_LOG_TO_HISTORICAL_DATA_TEXT;
	public static String AttributeTableSectionPart_BUTTON_ADD_TEXT;
	public static String AttributeTableSectionPart_BUTTON_REMOVE_TEXT;
	public static String AttributeTableSectionPart_BUTTON_SET_VALUE_TEXT;
	public static String AttributeTableSectionPart_DIALOG_SET_VALUE_TITLE;
	public static String AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE;
	public static String AttributeTableSectionPart_MESSAGE_ENTER_VALUE_FOR_ATTRIBUTE;
	public static String AttributeTableSectionPart_MESSAGE_ENTER_VALUE_FOR_ATTRIBUTE_WITH_UNIT_PART;
	public static String AttributeTableSectionPart_MESSAGE_INVALID_TYPE;
	/**
	 * These four are the labels of the Add, Remove, Zoom In and Zoom Out buttons built in
	 * ChartComposite.
	 */
	public static String ChartComposite_BUTTON_ADD_TEXT;
	public static String ChartComposite_BUTTON_REMOVE_TEXT;
	public static String ChartComposite_BUTTON_ZOOM_IN_TEXT;
	public static String ChartComposite_BUTTON_ZOOM_OUT_TEXT;
	public static String ChartComposite_SHOW_LAST_10_MINUTES;
	public static String ChartComposite_SHOW_LAST_15_SECONDS;
	public static String ChartComposite_SHOW_LAST_DAY;
	public static String ChartComposite_SHOW_LAST_HOUR;
	public static String ChartComposite_SHOW_LAST_MINUTE;
	public static String ChartComposite_SHOW_LAST_WEEK;
	public static String ChartComposite_SHOW_MENU_TEXT;
	public static String ChartSectionPart_ATTRIBUTE_SELECTOR_COLOR_COLUMN;
	public static String ChartSectionPart_ATTRIBUTE_SELECTOR_MULTIPLIER_COLUMN;
	public static String ChartSectionPart_ATTRIBUTE_SELECTOR_NAME_COLUMN;
	public static String ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT;
	public static String ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_IO_ERROR_MESSAGE;
	public static String ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_MULTIPLE_EDITORS_ERROR_MESSAGE;
	public static String ChartSectionPart_EDIT_MULTIPLIER_TEXT;
	public static String ChartSectionPart_EDIT_TEXT;
	public static String ChartSectionPart_ENTER_MULTIPLIER_VALUE_TEXT;
	public static String ChartSectionPart_LOG_CHECKBOX_TEXT;
	public static String ChartSectionPart_MULTIPLIER_MUST_BE_NUMBER_TEXT;
	public static String ChartSectionPart_TOOLTIP_TOGGLE_LOGGING_TEXT;
	public static String DashboardSectionPart_ADD_DIAL_ACTION_TEXT;
	public static String DashboardSectionPart_REMOVE_CONTROL_TEXT;
	public static String DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT;
	public static String ToggleAccessibleControlAction_TEXT;
	public static String ToggleFreezeAction_TEXT;

	static {
		// Runs when the class is first used, so every field has its value before any caller reads
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so instances are not created.
	 */
	private Messages() {
	}
}

/*
 * Localized strings for the column UI, loaded by NLS from the messages bundle when the class is
 * first used.
 */
package com.lansatra.mc.rjmx.ui.column;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Each public static field is filled from the bundle key with the same name, so renaming a
	 * field needs a matching key.
	 */
	private static final String BUNDLE_NAME = "com.lansatra.mc.rjmx.ui.column.messages"; //$NON-NLS-1$

	public static String AttributeInspector_ILLEGAL_OPERAND;
	public static String AttributeInspector_VALUE_IS_NULL;
	public static String AttributeInspector_NAME_COLUMN_HEADER;
	public static String AttributeInspector_SORT_COLUMN_ASCENDING_MENU_ITEM;
	public static String AttributeInspector_SORT_COLUMN_DESCENDING_MENU_ITEM;
	public static String AttributeInspector_SORT_COLUMNS_MENU_HEADER;
	public static String AttributeInspector_VALUE_COLUMN_HEADER;
	public static String AttributeInspector_TYPE_COLUMN_HEADER;

	public static String ChangeValueAction_CHANGE_VALUE_ACTION_NAME;

	public static String CopyAction_COPY_ACTION_TEXT;
	public static String CopyAction_COPY_SETTINGS_MENU_TEXT;
	public static String CopyAction_FORMAT_FAILURE_MSG;

	public static String ColumnCollection_VISIBILE_COLUMNS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Not instantiable, because only the static fields are used.
	 */
	private Messages() {
	}
}

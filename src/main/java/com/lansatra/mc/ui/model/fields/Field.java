package com.lansatra.mc.ui.model.fields;

/**
 * A column of a field table: the index of its value in a row, its name, layout and how it formats
 * values. Subclasses format values of their kind.
 */
public class Field implements Cloneable {
	/** The index of this field's value in the values of a row. */
	public final int INDEX;

	private String m_name = ""; //$NON-NLS-1$
	private int m_widthWeight = 100;
	private int m_minWidth = 20;
	private boolean m_visible = true;
	private boolean m_filterable = true;

	public Field(int index) {
		INDEX = index;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public int getWidthWeight() {
		return m_widthWeight;
	}

	public void setWidthWeight(int widthWeight) {
		m_widthWeight = widthWeight;
	}

	public int getMinWidth() {
		return m_minWidth;
	}

	public void setMinWidth(int minWidth) {
		m_minWidth = minWidth;
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	public void setFilterable(boolean filterable) {
		m_filterable = filterable;
	}

	/**
	 * @return the value as shown in a table
	 */
	public String formatObject(Object object) {
		return defaultFormat(object);
	}

	/**
	 * @return the value as copied to the clipboard
	 */
	public String formatForClipboard(Object object) {
		return formatObject(object);
	}

	/**
	 * @return the value's text, empty for null
	 */
	protected String defaultFormat(Object object) {
		return object == null ? "" : String.valueOf(object); //$NON-NLS-1$
	}

	/**
	 * @return a copy of this field with the same settings
	 */
	public Field copy() {
		try {
			return (Field) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.lansatra.mc.ui.model.fields;

/**
 * A row of a field table: the element it shows and the values of its fields, by field index. Rows
 * are equal when their elements are, so a viewer keeps its selection when rows are rebuilt.
 */
public final class Row {
	private final Object m_element;
	private final Object[] m_values;

	public Row(Object element, Object[] values) {
		m_element = element;
		m_values = values;
	}

	public Object getElement() {
		return m_element;
	}

	/**
	 * @return the value of the field with the given index, null if the row has none
	 */
	public Object getValue(int index) {
		return m_values != null && index < m_values.length ? m_values[index] : null;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Row && (m_element == null ? ((Row) o).m_element == null
				: m_element.equals(((Row) o).m_element));
	}

	@Override
	public int hashCode() {
		return m_element == null ? 0 : m_element.hashCode();
	}
}

package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.model.fields.Field;

/**
 * Shows the current value formatted by a field, under the field's name.
 */
public class DialFieldInformation {
	private final Field m_field;
	protected double m_value = Double.NaN;

	public DialFieldInformation(Field field) {
		m_field = field;
	}

	public void setValue(double value) {
		m_value = value;
	}

	/**
	 * @return "name: value", or only the name while there is no value
	 */
	public String getText() {
		String name = m_field.getName() + ": "; //$NON-NLS-1$
		return Double.isNaN(m_value) ? name : name + m_field.formatObject(Double.valueOf(m_value));
	}
}

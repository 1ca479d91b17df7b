package com.lansatra.mc.ui.model.fields;

import java.text.DecimalFormat;

/**
 * A field showing numbers in normalized scientific notation, one digit before the decimal point,
 * for example 1.2E4 or 5.0E-1.
 */
public class NormalizedScientificNotationField extends Field {
	private final int m_decimals;

	/**
	 * @param index
	 *            the index of the field's value in a row
	 * @param decimals
	 *            the number of digits after the decimal point
	 */
	public NormalizedScientificNotationField(int index, int decimals) {
		super(index);
		m_decimals = decimals;
	}

	@Override
	public String formatObject(Object object) {
		if (!(object instanceof Number)) {
			return defaultFormat(object);
		}
		double value = ((Number) object).doubleValue();
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return NumberField.formatNumber(value);
		}
		StringBuilder pattern = new StringBuilder("0"); //$NON-NLS-1$
		if (m_decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < m_decimals; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.append("E0").toString()).format(value); //$NON-NLS-1$
	}
}

package com.lansatra.mc.ui.model.fields;

import java.math.BigInteger;
import java.text.NumberFormat;

/**
 * A field showing numbers in the number format of the locale.
 */
public class NumberField extends Field {
	public NumberField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		return object instanceof Number ? formatNumber((Number) object) : defaultFormat(object);
	}

	/**
	 * Formats whole numbers with grouping, others with two decimals, or about three significant
	 * digits when smaller than one.
	 */
	public static String formatNumber(Number number) {
		NumberFormat format = NumberFormat.getNumberInstance();
		if (number instanceof Long || number instanceof Integer || number instanceof Short
				|| number instanceof Byte || number instanceof BigInteger) {
			format.setMaximumFractionDigits(0);
		} else {
			double abs = Math.abs(number.doubleValue());
			int digits = 2;
			if (abs > 0 && abs < 1) {
				digits = Math.min(12, 2 - (int) Math.floor(Math.log10(abs)));
			}
			format.setMaximumFractionDigits(digits);
		}
		return format.format(number);
	}
}

package com.lansatra.mc.ui.model.fields;

import java.text.NumberFormat;

/**
 * A field showing a number of bytes in binary units: B, KiB, MiB and so on.
 */
public class ByteField extends Field {
	private static final String[] UNITS = { "B", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	public ByteField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		if (!(object instanceof Number)) {
			return defaultFormat(object);
		}
		double value = ((Number) object).doubleValue();
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(unit == 0 ? 0 : 1);
		return format.format(value) + " " + UNITS[unit]; //$NON-NLS-1$
	}
}

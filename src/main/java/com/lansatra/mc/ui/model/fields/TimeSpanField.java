package com.lansatra.mc.ui.model.fields;

import java.text.NumberFormat;

/**
 * A field showing a time span given in milliseconds in the two largest units that fit, for example
 * 250 ms, 12.5 s, 3 min 20 s, 2 h 5 min or 3 d 4 h.
 */
public class TimeSpanField extends Field {
	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public TimeSpanField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		return object instanceof Number ? formatMillis(((Number) object).doubleValue()) : defaultFormat(object);
	}

	/**
	 * @return the time span in milliseconds as text
	 */
	protected static String formatMillis(double millis) {
		if (Double.isNaN(millis) || Double.isInfinite(millis)) {
			return NumberField.formatNumber(millis);
		}
		if (millis < 0) {
			return "-" + formatMillis(-millis); //$NON-NLS-1$
		}
		NumberFormat format = NumberFormat.getNumberInstance();
		if (millis < SECOND) {
			format.setMaximumFractionDigits(millis < 1 ? 3 : 1);
			return format.format(millis) + " ms"; //$NON-NLS-1$
		} else if (millis < MINUTE) {
			format.setMaximumFractionDigits(1);
			return format.format(millis / SECOND) + " s"; //$NON-NLS-1$
		}
		long total = Math.round(millis / SECOND) * SECOND;
		if (total < HOUR) {
			return total / MINUTE + " min " + (total % MINUTE) / SECOND + " s"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (total < DAY) {
			return total / HOUR + " h " + (total % HOUR) / MINUTE + " min"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return total / DAY + " d " + (total % DAY) / HOUR + " h"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

package com.lansatra.mc.ui.model.fields;

import java.text.NumberFormat;

/**
 * A field showing a ratio as a percentage: 0.453 is shown as 45.3%.
 */
public class PercentageField extends Field {
	public PercentageField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		if (!(object instanceof Number)) {
			return defaultFormat(object);
		}
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMaximumFractionDigits(1);
		return format.format(((Number) object).doubleValue());
	}
}

package com.lansatra.mc.ui.model.fields;

/**
 * A field showing a time span given in seconds, as {@link TimeSpanField} does.
 */
public class SecondsField extends Field {
	public SecondsField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		return object instanceof Number ? TimeSpanField.formatMillis(((Number) object).doubleValue() * 1000)
				: defaultFormat(object);
	}
}

package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.model.fields.Field;

/**
 * Shows the highest value seen since the last clearWatermark.
 */
public class WatermarkDialFieldInformation extends DialFieldInformation {

	public WatermarkDialFieldInformation(Field field) {
		super(field);
	}

	@Override
	public void setValue(double value) {
		if (Double.isNaN(m_value) || value > m_value) {
			m_value = value;
		}
	}

	public void clearWatermark() {
		m_value = Double.NaN;
	}
}

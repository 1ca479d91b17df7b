package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.misc.MCColor;

/**
 * A needle pointing at the highest value seen since the last clearWatermark.
 */
public class WatermarkDial extends MovingDial {

	public WatermarkDial(MCColor color) {
		super(color);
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

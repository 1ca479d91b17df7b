package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.misc.MCColor;

/**
 * A needle pointing at the current value. With no colour it is drawn in the viewer's foreground.
 */
public class MovingDial {
	private final MCColor m_color;
	protected double m_value = Double.NaN;

	public MovingDial() {
		this(null);
	}

	protected MovingDial(MCColor color) {
		m_color = color;
	}

	public void setValue(double value) {
		m_value = value;
	}

	/**
	 * @return the value the needle points at, NaN for none
	 */
	public double getValue() {
		return m_value;
	}

	public MCColor getColor() {
		return m_color;
	}
}

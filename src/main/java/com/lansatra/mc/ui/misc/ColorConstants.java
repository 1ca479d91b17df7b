package com.lansatra.mc.ui.misc;

/**
 * Colours shared by the dials.
 */
public final class ColorConstants {
	/** The colour of a dial band where no gradient is configured. */
	public static final MCColor DIAL_NO_GRADIENT_COLOR = new MCColor(0xf0, 0xf0, 0xf0);
	/** The standard colour of dial needles and markers. */
	public static final MCColor DIAL_STANDARD_COLOR = new MCColor(0xc0, 0x20, 0x20);

	private ColorConstants() {
	}
}

package com.lansatra.mc.ui.misc;

/**
 * A device independent RGB colour.
 */
public final class MCColor {
	private final int m_red;
	private final int m_green;
	private final int m_blue;

	public MCColor(int red, int green, int blue) {
		m_red = red;
		m_green = green;
		m_blue = blue;
	}

	/**
	 * @param color
	 *            a colour as {@code #rrggbb}
	 * @return the colour, or null if the text is not of that form
	 */
	public static MCColor createFromInternetColorString(String color) {
		if (color == null || color.length() != 7 || color.charAt(0) != '#') {
			return null;
		}
		try {
			int rgb = Integer.parseInt(color.substring(1), 16);
			return new MCColor((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public int getRed() {
		return m_red;
	}

	public int getGreen() {
		return m_green;
	}

	public int getBlue() {
		return m_blue;
	}

	/**
	 * @return the colour as {@code #rrggbb}
	 */
	@Override
	public String toString() {
		return String.format("#%02x%02x%02x", m_red, m_green, m_blue); //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MCColor && ((MCColor) o).m_red == m_red && ((MCColor) o).m_green == m_green
				&& ((MCColor) o).m_blue == m_blue;
	}

	@Override
	public int hashCode() {
		return (m_red << 16) | (m_green << 8) | m_blue;
	}
}

/*
 * Holds a dial's title, value multiplier, device description id, watermark switch and colour, and
 * a colour gradient between two values. copy() makes a field-by-field copy through Object.clone.
 * exportToXml writes every setting as a keyed string under one dialConfiguration element, and
 * initializeFromXml reads the same keys back. Numbers go through Double.toString and
 * Double.parseDouble, and colours go through String.valueOf and
 * MCColor.createFromInternetColorString. toRGB and toMCColor convert between the model colour and
 * SWT's RGB for the configuration page.
 */
package com.lansatra.mc.ui.dial;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.ui.misc.ColorConstants;
import com.lansatra.mc.ui.misc.MCColor;

import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Element;

/**
 * The settings of one dial.
 */
public class DialConfiguration implements XmlEnabled, Cloneable {
	public static final String TAG_DIAL_CONFIGURATION = "dialConfiguration"; //$NON-NLS-1$
	private static final String KEY_TITLE = "title"; //$NON-NLS-1$
	private static final String KEY_MULTIPLIER = "multiplier"; //$NON-NLS-1$
	private static final String KEY_VALUE_TYPE = "valueType"; //$NON-NLS-1$
	private static final String KEY_USE_WATERMARK = "useWatermark"; //$NON-NLS-1$
	private static final String KEY_WATERMARK_COLOR = "watermarkColor"; //$NON-NLS-1$
	private static final String KEY_GRADIENT_BEGIN_VALUE = "gradientBeginValue"; //$NON-NLS-1$
	private static final String KEY_GRADIENT_END_VALUE = "gradientEndValue"; //$NON-NLS-1$
	private static final String KEY_GRADIENT_BEGIN_COLOR = "gradientBeginColor"; //$NON-NLS-1$
	private static final String KEY_GRADIENT_END_COLOR = "gradientEndColor"; //$NON-NLS-1$

	private String m_title = ""; //$NON-NLS-1$
	private double m_multiplier = 1;
	/**
	 * This is the same id DeviceDescriptionFactory.getDeviceDescription falls back to when a value
	 * type is unknown.
	 */
	private String m_valueType = DeviceDescriptionFactory.SCIENTIFIC_NOTATION;
	private boolean m_useWatermark = true;
	private MCColor m_watermarkColor = ColorConstants.DIAL_STANDARD_COLOR;
	/**
	 * Both gradient ends default to negative infinity, which Double.toString writes as -Infinity
	 * and Double.parseDouble reads back unchanged.
	 */
	private double m_gradientBeginValue = Double.NEGATIVE_INFINITY;
	private double m_gradientEndValue = Double.NEGATIVE_INFINITY;
	private MCColor m_gradientBeginColor = ColorConstants.DIAL_NO_GRADIENT_COLOR;
	private MCColor m_gradientEndColor = ColorConstants.DIAL_NO_GRADIENT_COLOR;

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public double getMultiplier() {
		return m_multiplier;
	}

	public void setMultiplier(double multiplier) {
		m_multiplier = multiplier;
	}

	public String getValueType() {
		return m_valueType;
	}

	public void setValueType(String valueType) {
		m_valueType = valueType;
	}

	public boolean getUseWatermark() {
		return m_useWatermark;
	}

	public void setUseWatermark(boolean useWatermark) {
		m_useWatermark = useWatermark;
	}

	public MCColor getWatermarkColor() {
		return m_watermarkColor;
	}

	public void setWatermarkColor(MCColor watermarkColor) {
		m_watermarkColor = watermarkColor;
	}

	public double getGradientBeginValue() {
		return m_gradientBeginValue;
	}

	public void setGradientBeginValue(double gradientBeginValue) {
		m_gradientBeginValue = gradientBeginValue;
	}

	public double getGradientEndValue() {
		return m_gradientEndValue;
	}

	public void setGradientEndValue(double gradientEndValue) {
		m_gradientEndValue = gradientEndValue;
	}

	public MCColor getGradientBeginColor() {
		return m_gradientBeginColor;
	}

	public void setGradientBeginColor(MCColor gradientBeginColor) {
		m_gradientBeginColor = gradientBeginColor;
	}

	public MCColor getGradientEndColor() {
		return m_gradientEndColor;
	}

	public void setGradientEndColor(MCColor gradientEndColor) {
		m_gradientEndColor = gradientEndColor;
	}

	public DialConfiguration copy() {
		try {
			// Object.clone copies each field as is, so the copy shares its colour and string
			// objects with this one. The setters replace fields rather than change them, so
			// editing the copy through them leaves this instance unchanged.
			return (DialConfiguration) clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen while the class implements Cloneable; it is wrapped unchecked so
			// callers need no catch.
			throw new IllegalStateException(e);
		}
	}

	public String getComponentTag() {
		return TAG_DIAL_CONFIGURATION;
	}

	public void exportToXml(Element parent) {
		Element element = XmlToolkit.createElement(parent, TAG_DIAL_CONFIGURATION);
		XmlToolkit.setSetting(element, KEY_TITLE, m_title);
		// Doubles are stored as their decimal text, e.g. the default multiplier 1 becomes 1.0, and
		// the boolean goes through XmlToolkit's boolean overload.
		XmlToolkit.setSetting(element, KEY_MULTIPLIER, Double.toString(m_multiplier));
		XmlToolkit.setSetting(element, KEY_VALUE_TYPE, m_valueType);
		XmlToolkit.setSetting(element, KEY_USE_WATERMARK, m_useWatermark);
		// The colour is written in its toString form; readColor parses it back with
		// createFromInternetColorString.
		XmlToolkit.setSetting(element, KEY_WATERMARK_COLOR, String.valueOf(m_watermarkColor));
		XmlToolkit.setSetting(element, KEY_GRADIENT_BEGIN_VALUE, Double.toString(m_gradientBeginValue));
		XmlToolkit.setSetting(element, KEY_GRADIENT_END_VALUE, Double.toString(m_gradientEndValue));
		XmlToolkit.setSetting(element, KEY_GRADIENT_BEGIN_COLOR, String.valueOf(m_gradientBeginColor));
		XmlToolkit.setSetting(element, KEY_GRADIENT_END_COLOR, String.valueOf(m_gradientEndColor));
	}

	/**
	 * Reads the settings of a dialConfiguration element; a missing one keeps its current value.
	 */
	public void initializeFromXml(Element node) throws Exception {
		m_title = XmlToolkit.getSetting(node, KEY_TITLE, m_title);
		// Numeric defaults are handed over as strings, so a missing key parses back to the same
		// double. Text that is present but not numeric throws NumberFormatException out of this
		// method, after the title has already been overwritten.
		m_multiplier = Double.parseDouble(XmlToolkit.getSetting(node, KEY_MULTIPLIER, Double.toString(m_multiplier)));
		m_valueType = XmlToolkit.getSetting(node, KEY_VALUE_TYPE, m_valueType);
		m_useWatermark = XmlToolkit.getSetting(node, KEY_USE_WATERMARK, m_useWatermark);
		m_watermarkColor = readColor(node, KEY_WATERMARK_COLOR, m_watermarkColor);
		m_gradientBeginValue = Double.parseDouble(XmlToolkit.getSetting(node, KEY_GRADIENT_BEGIN_VALUE,
				Double.toString(m_gradientBeginValue)));
		m_gradientEndValue = Double.parseDouble(XmlToolkit.getSetting(node, KEY_GRADIENT_END_VALUE,
				Double.toString(m_gradientEndValue)));
		m_gradientBeginColor = readColor(node, KEY_GRADIENT_BEGIN_COLOR, m_gradientBeginColor);
		m_gradientEndColor = readColor(node, KEY_GRADIENT_END_COLOR, m_gradientEndColor);
	}

	private static MCColor readColor(Element node, String key, MCColor defaultColor) {
		// Unlike the other reads, the fallback is applied after parsing, so defaultColor is kept
		// whenever createFromInternetColorString answers null, whatever text it was given.
		MCColor color = MCColor.createFromInternetColorString(XmlToolkit.getSetting(node, key, "")); //$NON-NLS-1$
		return color == null ? defaultColor : color;
	}

	/**
	 * This paints the page's swatches. Channels pass straight through, so they must already lie in
	 * SWT RGB's 0 to 255 range or the constructor throws.
	 */
	static RGB toRGB(MCColor color) {
		return new RGB(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * This is the reverse of toRGB and is used when storing the colours read from the swatches.
	 */
	static MCColor toMCColor(RGB rgb) {
		return new MCColor(rgb.red, rgb.green, rgb.blue);
	}
}

package com.lansatra.mc.ui.dial;

/**
 * How a dial shows values of one value type: its scale and the text of its scale marks.
 */
public interface IDeviceDescription {
	/**
	 * @return the value type, e.g. "bytes"
	 */
	String getId();

	String getName();

	/**
	 * @return the end of a scale starting at zero that holds the given highest value
	 */
	double getScaleMax(double highestValue);

	String format(double value);
}

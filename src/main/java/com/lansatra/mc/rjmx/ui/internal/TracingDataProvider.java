/*
 * Declares a chart data provider whose tracing can be switched on and off, whose visible X window
 * moves by offset and range, and whose series map to attribute descriptors, each scaled by a
 * multiplier.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

import se.hirt.greychart.data.DataSeries;

public interface TracingDataProvider<T> extends IAttributeDataSeriesProvider<T> {
	void setTraceActive(boolean isActive);

	boolean isTraceActive();

	long getDisplayedXRange();

	long getDisplayOffset();

	void setDisplayOffset(long offset);

	void setDisplayedXRange(long range);

	MRI[] getAttributeDescriptors();

	MRI getAttributeDescriptor(DataSeries<T> dataSeries);

	void setMultiplier(
			MRI attributeDescriptor, Double multiplier);

	int getNumberOfEntries();

	Number getMaxX();

	Number getMinX();
}

/*
 * Extends a chart data-series provider with lookups in both directions between an MRI and its
 * DataSeries. It also adds a time range and per-attribute enabled and multiplier settings.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.util.TimeRange;
import com.lansatra.mc.rjmx.subscription.MRI;

import se.hirt.greychart.data.DataSeries;
import se.hirt.greychart.data.DataSeriesProvider;

public interface IAttributeDataSeriesProvider<T> extends DataSeriesProvider<T> {
	public DataSeries<T> getDataSeries(MRI descriptor);
	public MRI getAttributeDescriptor(DataSeries<T> dataSeries);
	public void setRange(TimeRange range);
	public void setEnabled(MRI attribute, boolean enabled);
	public void setMultiplier(MRI attribute, Double multiplierAsDouble);
	public TimeRange getRange();
}

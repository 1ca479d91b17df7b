package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

/**
 * Gives the tooltip text for a value drawn in a chart.
 */
public interface IChartDataToolTipTextProvider {
	String getToolTipText(String seriesName, Number value, MRI attribute);
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

import java.awt.Color;

/**
 * How a chart draws one series.
 */
public interface DataSeriesDescriptor {
	/** Points joined by straight lines, the one mode this chart draws. */
	int MODE_LINE = 0;

	Color getLineColor();

	boolean isDrawLine();
}

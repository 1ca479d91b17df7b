/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

import java.util.Iterator;

/**
 * A series of data points of a chart.
 */
public interface DataSeries<T> {
	/**
	 * @return the points from {@code min} to {@code max} in x order; a series may answer more
	 */
	Iterator<T> createIterator(long min, long max);
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

/**
 * A point whose x is a timestamp in milliseconds; the chart's x range is in nanoseconds.
 */
public interface ITimestampedData {
	Long getX();

	/**
	 * @return the value, or null for a gap in the line
	 */
	Number getY();
}

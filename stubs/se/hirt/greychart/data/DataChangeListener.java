/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

/**
 * Told when the data of a series changes.
 */
public interface DataChangeListener {
	void dataChanged(DataSeries<?> series);
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.data;

import java.util.List;

/**
 * The series of a chart.
 */
public interface DataSeriesProvider<T> {
	List<DataSeries<T>> getDataSeries();
}

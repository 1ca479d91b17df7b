/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.impl;

import java.util.ArrayList;
import java.util.List;

import se.hirt.greychart.data.DataSeries;
import se.hirt.greychart.data.DataSeriesProvider;
import se.hirt.greychart.data.ITimestampedData;

/**
 * Keeps the series of timestamped data; subclasses tell the x range to show.
 */
public abstract class TimestampedDataProvider implements DataSeriesProvider<ITimestampedData> {
	private final List<DataSeries<ITimestampedData>> m_series = new ArrayList<DataSeries<ITimestampedData>>();

	public void addDataSeries(DataSeries<ITimestampedData> series) {
		m_series.add(series);
	}

	public void removeDataSeries(DataSeries<ITimestampedData> series) {
		m_series.remove(series);
	}

	/**
	 * @return a copy of the series, in the order they were added
	 */
	@Override
	public List<DataSeries<ITimestampedData>> getDataSeries() {
		return new ArrayList<DataSeries<ITimestampedData>>(m_series);
	}

	/**
	 * @return the start of the x range to show, in nanoseconds
	 */
	public abstract long getMinX();

	/**
	 * @return the end of the x range to show, in nanoseconds
	 */
	public abstract long getMaxX();
}

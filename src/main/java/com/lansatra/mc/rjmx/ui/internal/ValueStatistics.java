package com.lansatra.mc.rjmx.ui.internal;

/**
 * The last value of an attribute and, over the numbers among its values, the minimum, the maximum
 * and the average, each with the time it was seen.
 */
public class ValueStatistics {
	private Object m_lastValue;
	private long m_lastTimestamp;
	private Number m_minimumValue;
	private long m_minimumTimestamp;
	private Number m_maximumValue;
	private long m_maximumTimestamp;
	private double m_sum;
	private long m_count;

	public ValueStatistics(Object value, long timestamp) {
		updateStatistics(value, timestamp);
	}

	public void updateStatistics(Object value, long timestamp) {
		m_lastValue = value;
		m_lastTimestamp = timestamp;
		if (value instanceof Number) {
			Number number = (Number) value;
			if (m_count == 0 || number.doubleValue() < m_minimumValue.doubleValue()) {
				m_minimumValue = number;
				m_minimumTimestamp = timestamp;
			}
			if (m_count == 0 || number.doubleValue() > m_maximumValue.doubleValue()) {
				m_maximumValue = number;
				m_maximumTimestamp = timestamp;
			}
			m_sum += number.doubleValue();
			m_count++;
		}
	}

	/**
	 * Starts the statistics over from the last value.
	 */
	public void resetStatistics() {
		m_minimumValue = null;
		m_maximumValue = null;
		m_sum = 0;
		m_count = 0;
		updateStatistics(m_lastValue, m_lastTimestamp);
	}

	public Object getLastValue() {
		return m_lastValue;
	}

	public long getLastTimestamp() {
		return m_lastTimestamp;
	}

	/**
	 * @return the smallest number seen, or null if none was
	 */
	public Number getMinimumValue() {
		return m_minimumValue;
	}

	public long getMinimumTimestamp() {
		return m_minimumTimestamp;
	}

	public Number getMaximumValue() {
		return m_maximumValue;
	}

	public long getMaximumTimestamp() {
		return m_maximumTimestamp;
	}

	/**
	 * @return the mean of the numbers seen, or null if none was
	 */
	public Double getAverageValue() {
		return m_count == 0 ? null : Double.valueOf(m_sum / m_count);
	}
}

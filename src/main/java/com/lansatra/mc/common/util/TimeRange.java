package com.lansatra.mc.common.util;

/**
 * An immutable range of timestamps, both ends included.
 */
public final class TimeRange {
	private final long m_start;
	private final long m_end;

	public TimeRange(long start, long end) {
		m_start = start;
		m_end = end;
	}

	public long getStartTimestamp() {
		return m_start;
	}

	public long getEndTimestamp() {
		return m_end;
	}

	/**
	 * @return the smallest range holding both this range and {@code timestamp}
	 */
	public TimeRange createExpanded(long timestamp) {
		return new TimeRange(Math.min(m_start, timestamp), Math.max(m_end, timestamp));
	}

	@Override
	public String toString() {
		return "[" + m_start + ", " + m_end + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart;

/**
 * How many value labels an axis shows.
 */
public enum TickDensity {
	NORMAL(5);

	private final int m_tickCount;

	private TickDensity(int tickCount) {
		m_tickCount = tickCount;
	}

	public int getTickCount() {
		return m_tickCount;
	}
}

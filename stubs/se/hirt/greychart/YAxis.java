/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart;

/**
 * A value axis of a chart.
 */
public interface YAxis {
	public enum Position {
		LEFT, RIGHT
	}

	String getTitle();

	void setTitle(String title);
}

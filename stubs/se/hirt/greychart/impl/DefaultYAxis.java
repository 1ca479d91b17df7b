/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.impl;

import se.hirt.greychart.YAxis;

public class DefaultYAxis implements YAxis {
	private final Position m_position;
	private String m_title;

	public DefaultYAxis(Position position) {
		m_position = position;
	}

	public Position getPosition() {
		return m_position;
	}

	@Override
	public String getTitle() {
		return m_title;
	}

	@Override
	public void setTitle(String title) {
		m_title = title;
	}
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.impl;

import java.awt.Color;

import se.hirt.greychart.YAxis;
import se.hirt.greychart.data.DataSeriesDescriptor;

public class DefaultDataSeriesDescriptor implements DataSeriesDescriptor {
	private String m_name;
	private Color m_lineColor = Color.BLACK;
	private boolean m_drawLine;
	private YAxis m_yAxis;
	private int m_mode = MODE_LINE;

	@Override
	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	@Override
	public Color getLineColor() {
		return m_lineColor;
	}

	public void setLineColor(Color lineColor) {
		m_lineColor = lineColor;
	}

	@Override
	public boolean isDrawLine() {
		return m_drawLine;
	}

	public void setDrawLine(boolean drawLine) {
		m_drawLine = drawLine;
	}

	@Override
	public YAxis getYAxis() {
		return m_yAxis;
	}

	public void setYAxis(YAxis yAxis) {
		m_yAxis = yAxis;
	}

	@Override
	public int getMode() {
		return m_mode;
	}

	public void setMode(int mode) {
		m_mode = mode;
	}
}

/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.impl;

import java.awt.Color;

import se.hirt.greychart.YAxis;
import se.hirt.greychart.data.DataSeriesDescriptor;

/**
 * The stand-in draws each series as a line on the chart's one y axis and shows no series names,
 * so it keeps only the colour and whether to draw the line.
 */
public class DefaultDataSeriesDescriptor implements DataSeriesDescriptor {
	private Color m_lineColor = Color.BLACK;
	private boolean m_drawLine;

	public void setName(String name) {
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

	public void setYAxis(YAxis yAxis) {
	}

	public void setMode(int mode) {
	}
}

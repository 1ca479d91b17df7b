/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import se.hirt.greychart.impl.DefaultXYGreyChart;

/**
 * Swing component that paints a chart over its whole size.
 */
public class GreyChartPanel extends JComponent {
	private static final long serialVersionUID = 1L;
	private final DefaultXYGreyChart m_chart;

	public GreyChartPanel(DefaultXYGreyChart chart) {
		m_chart = chart;
	}

	@Override
	public void paint(Graphics g) {
		m_chart.render((Graphics2D) g, getWidth(), getHeight());
	}
}

/*
 * Paints a round gauge from state that the setters store; each setter asks for a redraw, and paint
 * rebuilds the whole picture from that state. setInput passes the value to every needle and raises
 * the highest value seen, and the device description derives the scale end from that value. Marks,
 * band and needles all go through one angle function, so they agree: zero sits at the lower left,
 * the scale end at the lower right, and the open bottom holds the title.
 */
package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.misc.IRefreshable;
import com.lansatra.mc.ui.misc.IToolTipTextProvider;
import com.lansatra.mc.ui.misc.MCColor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Draws a gauge: a scale from zero to a round value above the highest value seen, a gradient band,
 * one needle per dial provider and the title.
 */
public class DialViewer extends Canvas implements IRefreshable {
	/**
	 * Angles are in degrees, counter-clockwise from three o'clock, so the scale runs clockwise
	 * from 225 down to 225 - 270 = -45.
	 */
	private static final double START_ANGLE = 225;
	private static final double SWEEP = 270;
	private static final int SCALE_MARKS = 5;
	private static final int GRADIENT_STEPS = 30;

	private final Map<String, MovingDial> m_dials = new LinkedHashMap<String, MovingDial>();
	private IDeviceDescription m_deviceDescription = DeviceDescriptionFactory.getDeviceDescription(
			DeviceDescriptionFactory.SCIENTIFIC_NOTATION, DeviceDescriptionFactory.getDeviceDescriptions());
	/**
	 * With negative infinity, paintGradient draws no band until setGradientRange is called,
	 * because the clipped end can never exceed the begin.
	 */
	private double m_gradientBeginValue = Double.NEGATIVE_INFINITY;
	private double m_gradientEndValue = Double.NEGATIVE_INFINITY;
	private MCColor m_gradientBeginColor;
	private MCColor m_gradientEndColor;
	private String m_title = ""; //$NON-NLS-1$
	private double m_highestValue;
	private boolean m_veil;
	private IToolTipTextProvider m_toolTipTextProvider;

	public DialViewer(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				setToolTipText(m_toolTipTextProvider == null ? null
						: m_toolTipTextProvider.getToolTipText(DialViewer.this));
			}
		});
	}

	/**
	 * Removes every dial provider and restarts the scale.
	 */
	public void clear() {
		m_dials.clear();
		m_highestValue = 0;
		redraw();
	}

	public void addDialProvider(String key, MovingDial provider) {
		m_dials.put(key, provider);
		redraw();
	}

	public MovingDial getDialProvider(String key) {
		return m_dials.get(key);
	}

	public void setGradientRange(double beginValue, double endValue, MCColor beginColor, MCColor endColor) {
		m_gradientBeginValue = beginValue;
		m_gradientEndValue = endValue;
		m_gradientBeginColor = beginColor;
		m_gradientEndColor = endColor;
		redraw();
	}

	public void setDeviceDescription(IDeviceDescription deviceDescription) {
		m_deviceDescription = deviceDescription;
		redraw();
	}

	public void setTitle(String title) {
		m_title = title == null ? "" : title; //$NON-NLS-1$
		redraw();
	}

	public String getTitle() {
		return m_title;
	}

	public void setToolTipTextProvider(IToolTipTextProvider provider) {
		m_toolTipTextProvider = provider;
	}

	public void setInput(double value) {
		for (MovingDial dial : m_dials.values()) {
			dial.setValue(value);
		}
		m_highestValue = Math.max(m_highestValue, value);
		redraw();
	}

	void setVeil(boolean veil) {
		m_veil = veil;
		redraw();
	}

	/**
	 * @return the end of the scale now shown
	 */
	public double getScaleMax() {
		return m_deviceDescription.getScaleMax(m_highestValue);
	}

	/**
	 * Repaints; false once disposed, so a refresh controller drops this viewer.
	 */
	public boolean refresh() {
		if (isDisposed()) {
			return false;
		}
		redraw();
		return true;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? 180 : wHint, hHint == SWT.DEFAULT ? 160 : hHint);
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		Rectangle area = getClientArea();
		int textHeight = gc.getFontMetrics().getHeight();
		// The title goes below the open bottom of the scale.
		int radius = Math.min(area.width / 2 - 4, (area.height - textHeight - 8) * 4 / 7);
		// For a 180 by 160 area with 16-pixel text, the radius is min(86, 136 * 4 / 7 = 77) = 77,
		// the centre is at y 81 and the title starts near y 138. Below 10 pixels nothing is drawn.
		if (radius < 10) {
			return;
		}
		int cx = area.x + area.width / 2;
		int cy = area.y + radius + 4;
		double max = getScaleMax();
		// The band goes first because it ends by filling its inner disk with the background, which
		// would otherwise cover the arc, marks and labels.
		paintGradient(gc, cx, cy, radius, max);
		gc.setForeground(getForeground());
		gc.drawArc(cx - radius, cy - radius, 2 * radius, 2 * radius, (int) (START_ANGLE - SWEEP), (int) SWEEP);
		// Six marks sit at 0, 1/5 up to 5/5 of the scale end. Each tick runs from 0.88 of the
		// radius, the band's inner edge, to the rim, and each label is centred at 0.62 of the
		// radius.
		for (int i = 0; i <= SCALE_MARKS; i++) {
			double value = max * i / SCALE_MARKS;
			drawRadial(gc, cx, cy, angle(value, max), radius * 0.88, radius);
			String text = m_deviceDescription.format(value);
			Point extent = gc.textExtent(text);
			double a = Math.toRadians(angle(value, max));
			gc.drawText(text, (int) (cx + radius * 0.62 * Math.cos(a)) - extent.x / 2,
					(int) (cy - radius * 0.62 * Math.sin(a)) - extent.y / 2, true);
		}
		Point titleExtent = gc.textExtent(m_title);
		gc.drawText(m_title, cx - titleExtent.x / 2, cy + radius * 3 / 4, true);
		// The veil is a half-transparent grey disk over the scale; returning here leaves out the
		// needles and the hub.
		if (m_veil) {
			gc.setAlpha(128);
			gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
			gc.fillOval(cx - radius, cy - radius, 2 * radius, 2 * radius);
			gc.setAlpha(255);
			return;
		}
		gc.setLineWidth(2);
		for (MovingDial dial : m_dials.values()) {
			// A NaN value, which a MovingDial starts with, leaves that needle out.
			if (!Double.isNaN(dial.getValue())) {
				gc.setForeground(dial.getColor() == null ? getForeground() : new Color(getDisplay(), DialConfiguration.toRGB(dial.getColor())));
				drawRadial(gc, cx, cy, angle(dial.getValue(), max), 0, radius * 0.9);
			}
		}
		gc.setBackground(getForeground());
		gc.fillOval(cx - 4, cy - 4, 8, 8);
	}

	private void paintGradient(GC gc, int cx, int cy, int radius, double max) {
		// The band is clipped to the scale from zero to max; nothing is drawn outside it.
		double begin = Math.max(0, m_gradientBeginValue);
		double end = Math.min(max, m_gradientEndValue);
		if (end > begin && m_gradientBeginColor != null && m_gradientEndColor != null) {
			RGB from = DialConfiguration.toRGB(m_gradientBeginColor);
			RGB to = DialConfiguration.toRGB(m_gradientEndColor);
			for (int i = 0; i < GRADIENT_STEPS; i++) {
				// f runs from 0 to 1 over the 30 steps, so the first and last slices take the two
				// end colours exactly.
				double f = i / (GRADIENT_STEPS - 1.0);
				gc.setBackground(new Color(getDisplay(), mix(from.red, to.red, f), mix(from.green, to.green, f), mix(from.blue, to.blue, f)));
				double a0 = angle(begin + (end - begin) * i / GRADIENT_STEPS, max);
				double a1 = angle(begin + (end - begin) * (i + 1) / GRADIENT_STEPS, max);
				// Higher values have smaller angles, so a1 is below a0. One extra degree keeps
				// rounding from leaving gaps: with max 100 and a band from 0 to 30, slice 0 spans
				// 225 to 222.3 and is filled from 222 over 4 degrees.
				gc.fillArc(cx - radius, cy - radius, 2 * radius, 2 * radius, (int) Math.floor(a1), (int) Math.ceil(a0 - a1) + 1);
			}
			// Filling the inner disk with the background turns the pie slices into a ring 12
			// percent of the radius wide.
			int inner = (int) (radius * 0.88);
			gc.setBackground(getBackground());
			gc.fillOval(cx - inner, cy - inner, 2 * inner, 2 * inner);
		}
	}

	private static int mix(int from, int to, double f) {
		return (int) Math.round(from + (to - from) * f);
	}

	/**
	 * @return the angle in degrees, counter-clockwise from three o'clock, of a value on the scale
	 */
	private static double angle(double value, double max) {
		// Values are clamped to the ends of the scale: with max 100, a value of 50 gives 225 - 0.5
		// * 270 = 90, straight up, and 150 stays at -45.
		double f = Math.max(0, Math.min(1, value / max));
		return START_ANGLE - f * SWEEP;
	}

	private static void drawRadial(GC gc, int cx, int cy, double angle, double from, double to) {
		double a = Math.toRadians(angle);
		gc.drawLine((int) (cx + from * Math.cos(a)), (int) (cy - from * Math.sin(a)), (int) (cx + to * Math.cos(a)),
				(int) (cy - to * Math.sin(a)));
	}
}

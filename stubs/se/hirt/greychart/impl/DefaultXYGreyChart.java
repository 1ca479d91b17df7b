/*
 * Stand-in for the se.hirt.greychart chart library, written for this project: only what the
 * project calls.
 */
package se.hirt.greychart.impl;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.hirt.greychart.TickDensity;
import se.hirt.greychart.YAxis;
import se.hirt.greychart.data.DataSeries;
import se.hirt.greychart.data.DataSeriesDescriptor;
import se.hirt.greychart.data.ITimestampedData;

/**
 * A chart of timestamped series: each series that has a descriptor is drawn as a line in the
 * descriptor's colour over the provider's x range, against one value scale that holds zero and
 * every value shown.
 */
public class DefaultXYGreyChart {
	private static final int MARGIN = 6;
	private static final long NANOS_PER_MILLI = 1000000L;

	/**
	 * A point drawn by the last {@link DefaultXYGreyChart#render(Graphics2D, int, int)}.
	 */
	public static final class Hit {
		private final DataSeries<ITimestampedData> m_series;
		private final ITimestampedData m_data;
		private final int m_x;
		private final int m_y;

		Hit(DataSeries<ITimestampedData> series, ITimestampedData data, int x, int y) {
			m_series = series;
			m_data = data;
			m_x = x;
			m_y = y;
		}

		public DataSeries<ITimestampedData> getSeries() {
			return m_series;
		}

		public ITimestampedData getData() {
			return m_data;
		}
	}

	private final Map<DataSeries<?>, DataSeriesDescriptor> m_descriptors = new HashMap<DataSeries<?>, DataSeriesDescriptor>();
	private final YAxis[] m_yAxes = {new DefaultYAxis(YAxis.Position.LEFT)};
	private final List<Hit> m_painted = new ArrayList<Hit>();
	private TimestampedDataProvider m_provider;
	private String m_title;
	private String m_xAxisTitle;
	private TickDensity m_tickDensity = TickDensity.NORMAL;

	public void setDataProvider(TimestampedDataProvider provider) {
		m_provider = provider;
	}

	/**
	 * Shows {@code series} drawn as {@code descriptor} tells; a null series is ignored.
	 */
	public void setDescriptor(DataSeries<?> series, DataSeriesDescriptor descriptor) {
		if (series != null) {
			m_descriptors.put(series, descriptor);
		}
	}

	public void removeDescriptor(DataSeries<?> series) {
		m_descriptors.remove(series);
	}

	public YAxis[] getYAxis() {
		return m_yAxes.clone();
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public void setXAxisTitle(String title) {
		m_xAxisTitle = title;
	}

	public void setTickDensity(TickDensity density) {
		m_tickDensity = density;
	}

	/**
	 * @return the drawn point nearest to (x, y) within {@code radius} pixels, or null
	 */
	public Hit findNearest(int x, int y, int radius) {
		Hit nearest = null;
		long best = (long) radius * radius;
		for (Hit hit : m_painted) {
			long d = (long) (hit.m_x - x) * (hit.m_x - x) + (long) (hit.m_y - y) * (hit.m_y - y);
			if (d <= best) {
				best = d;
				nearest = hit;
			}
		}
		return nearest;
	}

	public void render(Graphics2D g, int width, int height) {
		m_painted.clear();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		FontMetrics fm = g.getFontMetrics();
		int top = MARGIN;
		int bottom = height - MARGIN;
		int left = MARGIN;
		int right = width - MARGIN;
		if (m_title != null) {
			top += fm.getHeight();
			g.drawString(m_title, (width - fm.stringWidth(m_title)) / 2, top - fm.getDescent());
		}
		if (m_xAxisTitle != null) {
			g.drawString(m_xAxisTitle, (width - fm.stringWidth(m_xAxisTitle)) / 2, bottom - fm.getDescent());
			bottom -= fm.getHeight();
		}
		String yTitle = m_yAxes[0].getTitle();
		if (yTitle != null) {
			AffineTransform transform = g.getTransform();
			g.rotate(-Math.PI / 2);
			g.drawString(yTitle, -(top + bottom + fm.stringWidth(yTitle)) / 2, left + fm.getAscent());
			g.setTransform(transform);
			left += fm.getHeight();
		}
		if (m_provider == null) {
			return;
		}
		long minX = m_provider.getMinX();
		long maxX = m_provider.getMaxX();
		double low = 0;
		double high = 0;
		List<DataSeries<ITimestampedData>> shown = new ArrayList<DataSeries<ITimestampedData>>();
		List<List<ITimestampedData>> points = new ArrayList<List<ITimestampedData>>();
		for (DataSeries<ITimestampedData> series : m_provider.getDataSeries()) {
			if (!m_descriptors.containsKey(series)) {
				continue;
			}
			List<ITimestampedData> visible = new ArrayList<ITimestampedData>();
			for (Iterator<ITimestampedData> it = series.createIterator(minX, maxX); it.hasNext();) {
				ITimestampedData point = it.next();
				long x = point.getX() * NANOS_PER_MILLI;
				if (x >= minX && x <= maxX) {
					visible.add(point);
					Double y = valueOf(point);
					if (y != null) {
						low = Math.min(low, y);
						high = Math.max(high, y);
					}
				}
			}
			shown.add(series);
			points.add(visible);
		}
		if (high == low) {
			high = low + 1;
		}
		DecimalFormat format = new DecimalFormat("#,##0.###"); //$NON-NLS-1$
		int tickCount = m_tickDensity.getTickCount();
		String[] labels = new String[tickCount];
		int labelWidth = 0;
		for (int i = 0; i < tickCount; i++) {
			labels[i] = format.format(low + i * (high - low) / (tickCount - 1));
			labelWidth = Math.max(labelWidth, fm.stringWidth(labels[i]));
		}
		left += labelWidth + 4;
		if (right <= left || bottom <= top) {
			return;
		}
		for (int i = 0; i < tickCount; i++) {
			int y = bottom - i * (bottom - top) / (tickCount - 1);
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(left, y, right, y);
			g.setColor(Color.BLACK);
			g.drawString(labels[i], left - 4 - fm.stringWidth(labels[i]), y + fm.getAscent() / 2);
		}
		g.drawRect(left, top, right - left, bottom - top);
		double xScale = (right - left) / (double) Math.max(1, maxX - minX);
		double yScale = (bottom - top) / (high - low);
		for (int i = 0; i < shown.size(); i++) {
			DataSeriesDescriptor descriptor = m_descriptors.get(shown.get(i));
			g.setColor(descriptor.getLineColor());
			Hit previous = null;
			for (ITimestampedData point : points.get(i)) {
				Double y = valueOf(point);
				if (y == null) {
					previous = null;
					continue;
				}
				Hit hit = new Hit(shown.get(i), point, left + (int) Math.round((point.getX() * NANOS_PER_MILLI - minX) * xScale),
						bottom - (int) Math.round((y - low) * yScale));
				if (previous != null && descriptor.isDrawLine()) {
					g.drawLine(previous.m_x, previous.m_y, hit.m_x, hit.m_y);
				} else {
					g.fillRect(hit.m_x - 1, hit.m_y - 1, 3, 3);
				}
				m_painted.add(hit);
				previous = hit;
			}
		}
	}

	private static Double valueOf(ITimestampedData point) {
		Number y = point.getY();
		if (y == null || Double.isNaN(y.doubleValue()) || Double.isInfinite(y.doubleValue())) {
			return null;
		}
		return y.doubleValue();
	}
}

package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;

import java.util.Observable;

import org.w3c.dom.Element;

import se.hirt.greychart.data.DataSeriesDescriptor;

/**
 * The settings of a chart: its title and axis titles, the colours and multipliers of its
 * attributes, and the provider of its data series. Setters mark the model (or axis) changed;
 * callers notify the observers.
 */
public abstract class ChartModel<T> extends Observable {
	private static final String XML_CHART_TITLE = "chartTitle"; //$NON-NLS-1$
	private static final String XML_X_AXIS_TITLE = "xAxisTitle"; //$NON-NLS-1$
	private static final String XML_Y_AXIS_TITLE = "yAxisTitle"; //$NON-NLS-1$

	/**
	 * An axis of the chart.
	 */
	public static class Axis extends Observable {
		private String m_title;

		public String getTitle() {
			return m_title;
		}

		public void setTitle(String title) {
			m_title = title;
			setChanged();
		}
	}

	private final GraphSettingRegistry m_graphSettingsRegistry;
	private final IAttributeDataSeriesProvider<T> m_dataProvider;
	private final Axis m_xAxis = new Axis();
	private final Axis m_yAxis = new Axis();
	private String m_chartTitle;

	public ChartModel(GraphSettingRegistry graphSettingsRegistry, IAttributeDataSeriesProvider<T> dataProvider) {
		m_graphSettingsRegistry = graphSettingsRegistry;
		m_dataProvider = dataProvider;
	}

	/**
	 * @return the attributes the chart lists, drawn or not
	 */
	public abstract MRI[] getAttributesInTable();

	public GraphSettingRegistry getGraphSettingsRegistry() {
		return m_graphSettingsRegistry;
	}

	public IAttributeDataSeriesProvider<T> getDataProvider() {
		return m_dataProvider;
	}

	/**
	 * @return how series are drawn: as lines, the one mode the chart has
	 */
	public int getRenderingMode() {
		return DataSeriesDescriptor.MODE_LINE;
	}

	public String getChartTitle() {
		return m_chartTitle;
	}

	public void setChartTitle(String title) {
		m_chartTitle = title;
		setChanged();
	}

	public Axis getXAxis() {
		return m_xAxis;
	}

	public Axis getYAxis() {
		return m_yAxis;
	}

	/**
	 * Writes the titles as settings of {@code element} and the attributes and their colours and
	 * multipliers as its children.
	 */
	public void exportChartModelToXml(Element element) {
		XmlToolkit.setSetting(element, XML_CHART_TITLE, m_chartTitle);
		XmlToolkit.setSetting(element, XML_X_AXIS_TITLE, m_xAxis.getTitle());
		XmlToolkit.setSetting(element, XML_Y_AXIS_TITLE, m_yAxis.getTitle());
		MRI[] attributes = getAttributesInTable();
		for (MRI attribute : attributes) {
			XmlSerializerToolkit.exportToXml(attribute, element);
		}
		m_graphSettingsRegistry.trackMultipliersForAttributes(attributes);
		m_graphSettingsRegistry.exportToXml(element);
	}

	/**
	 * Reads what {@link #exportChartModelToXml(Element)} wrote, but the attributes, and notifies
	 * the observers of the model and its axes.
	 */
	public void initializeChartModelFromXml(Element element) {
		setChartTitle(XmlToolkit.getSetting(element, XML_CHART_TITLE, null));
		m_xAxis.setTitle(XmlToolkit.getSetting(element, XML_X_AXIS_TITLE, null));
		m_yAxis.setTitle(XmlToolkit.getSetting(element, XML_Y_AXIS_TITLE, null));
		Element registryElement = XmlToolkit.getFirstChildNodeByTag(element, m_graphSettingsRegistry.getComponentTag());
		if (registryElement != null) {
			m_graphSettingsRegistry.initializeFromXml(registryElement);
		}
		notifyObservers();
		m_xAxis.notifyObservers();
		m_yAxis.notifyObservers();
	}
}

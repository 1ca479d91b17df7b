/*
 * Supplies one timestamped data series per enabled attribute to an XY chart. Each added attribute
 * gets a storage handle from the storage service, with a bounded buffering storage created when
 * none exists, and a shared listener that widens the x range to each new event's timestamp and
 * asynchronously asks the chart composite to redraw. Enabling creates a series plus a descriptor
 * coloured from the registry on the first left axis; disabling removes and disposes it. setChart,
 * setGreyChart and setGraphSettingsRegistry must be called before enabling, because series
 * creation dereferences all three.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.util.TimeRange;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.storage.internal.AttributeStorageEventType;
import com.lansatra.mc.rjmx.subscription.storage.internal.AttributeStorageHandle;
import com.lansatra.mc.rjmx.subscription.storage.internal.BufferingAttributeStorage;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageListener;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;
import com.lansatra.mc.ui.misc.DisplayToolkit;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.hirt.greychart.YAxis;
import se.hirt.greychart.data.DataSeries;
import se.hirt.greychart.data.DataSeriesDescriptor;
import se.hirt.greychart.data.ITimestampedData;
import se.hirt.greychart.impl.DefaultDataSeriesDescriptor;
import se.hirt.greychart.impl.DefaultXYGreyChart;
import se.hirt.greychart.impl.DefaultYAxis;
import se.hirt.greychart.impl.TimestampedDataProvider;

/**
 * An Attribute XY data provider.
 * 
 */
public class AttributeXYDataProvider extends TimestampedDataProvider implements
		IAttributeDataSeriesProvider<ITimestampedData> {
	private final IAttributeStorageService m_storageService;
	private final IAttributeStorageListener m_storageListener;
	/**
	 * Holds each added attribute's storage handle so removal can dispose it.
	 */
	private final Map<MRI, AttributeStorageHandle> m_attributeHandles;
	private DefaultXYGreyChart m_chart;
	private GraphSettingRegistry m_registry;
	private ChartComposite m_chartComposite;
	/**
	 * Null until the first storage event or a setRange call; getMinX and getMaxX dereference it.
	 */
	private TimeRange m_range;

	public AttributeXYDataProvider(IAttributeStorageService storageService) {
		m_storageService = storageService;
		m_storageListener = new IAttributeStorageListener() {
			public void storageUpdated(AttributeStorageEventType type, MRIValueEvent event) {
				// Example: a first event at 5,000 gives the zero-width range 5e9 to 5e9; later
				// events are passed to createExpanded.
				long eventTimestampNanos = event.getTimestamp() * 1000L * 1000L;
				if (m_range == null) {
					m_range = new TimeRange(eventTimestampNanos, eventTimestampNanos);
				} else {
					m_range = m_range.createExpanded(eventTimestampNanos);
				}
				DisplayToolkit.safeAsyncExec(m_chartComposite, new Runnable() {
					public void run() {
						m_chartComposite.refreshChart();
					}
				});
			}
		};
		m_attributeHandles = new HashMap<MRI, AttributeStorageHandle>();
	}

	/**
	 * Linear search by equals; returns null when the attribute has no series.
	 */
	public AttributeDataSeries getDataSeries(MRI attributeDescriptor) {
		for (DataSeries<ITimestampedData> ds : getDataSeries()) {
			AttributeDataSeries atd = (AttributeDataSeries) ds;
			if (atd.getAttributeDescriptor().equals(attributeDescriptor)) {
				return atd;
			}
		}
		return null;
	}

	public void setChart(ChartComposite chartComposite) {
		m_chartComposite = chartComposite;
	}

	public void setGreyChart(DefaultXYGreyChart chart) {
		m_chart = chart;
	}
	
	public void setGraphSettingsRegistry(GraphSettingRegistry registry) {
		m_registry = registry;
	}

	public MRI getAttributeDescriptor(DataSeries<ITimestampedData> s) {
		return ((AttributeDataSeries) s).getAttributeDescriptor();
	}

	public Set<MRI> getAttributeDescriptors() {
		Set<MRI> mris = new HashSet<MRI>();
		for (DataSeries<ITimestampedData> ds : getDataSeries()) {
			AttributeDataSeries atd = (AttributeDataSeries) ds;
			mris.add(atd.getAttributeDescriptor());
		}
		return mris;
	}

	public long getMaxX() {
		return m_range.getEndTimestamp();
	}

	public long getMinX() {
		return m_range.getStartTimestamp();
	}

	public void setRange(TimeRange range) {
		m_range = range;
	}

	DataSeriesDescriptor createDescriptor(Color color, MRI descriptor){
		DefaultDataSeriesDescriptor dsd = new DefaultDataSeriesDescriptor();
		dsd.setLineColor(color);
		dsd.setDrawLine(true);
		dsd.setName(descriptor.getDataPath());
		dsd.setYAxis(getFirstLeftAxis());
		dsd.setMode(m_chartComposite.getChartModel().getRenderingMode());
		return dsd;
	}
	
	/**
	 * Returns the first axis at the LEFT position, falling back to the first axis of any position.
	 */
	private DefaultYAxis getFirstLeftAxis() {
		YAxis[] yAxis = m_chart.getYAxis();
		for (YAxis y: yAxis) {
			if (((DefaultYAxis)y).getPosition() == YAxis.Position.LEFT) {
				return (DefaultYAxis) y;
			}
		}
		return (DefaultYAxis) yAxis[0];
	}
	
	/**
	 * Adds data for an attribute.
	 */
	public void addSubscriptionAttribute(MRI attributeDescriptor, boolean enabled) {
		// Presence is judged by an existing data series, so an attribute added with enabled false
		// has no series and passes this check again on a later call.
		if (!hasAttributeDescriptor(attributeDescriptor)) {
			AttributeStorageHandle storageHandle = getStorage(attributeDescriptor);
			if (storageHandle == null) {
				// Buffer capacity comes from the plugin's maximum values per chart.
				BufferingAttributeStorage attributeStorage = new BufferingAttributeStorage(
						RJMXPlugin.getDefault().getMaxAttributeValuesPerChart());
				getStorageService().setAttributeStorage(attributeDescriptor, attributeStorage);
				storageHandle = getStorage(attributeDescriptor);
			}
			// Every handle shares the one listener, so any attribute's update widens the common
			// range and redraws.
			storageHandle.setStorageListener(m_storageListener);
			m_attributeHandles.put(attributeDescriptor, storageHandle);
			setEnabled(attributeDescriptor, enabled);
		}
	}

	private boolean hasAttributeDescriptor(MRI attributeDescriptor) {
		if (getDataSeries(attributeDescriptor) != null) {
			return true;
		}
		return false;
	}

	private AttributeStorageHandle getStorage(MRI attributeDescriptor) {
		return getStorageService().getAttributeStorage(attributeDescriptor);
	}

	private IAttributeStorageService getStorageService() {
		return m_storageService;
	}

	/**
	 * Removes attribute data from provider.
	 */
	public void removeSubscriptionAttribute(MRI attributeDescriptor) {
		// Disables the series first, then drops and disposes the stored handle.
		setEnabled(attributeDescriptor, false);
		AttributeStorageHandle handle = m_attributeHandles.remove(attributeDescriptor);
		handle.dispose();
	}

	/**
	 * Enabling an existing series or disabling a missing one does nothing.
	 */
	public void setEnabled(MRI attributeDescriptor, boolean enable) {
		AttributeDataSeries ds = getDataSeries(attributeDescriptor);
		if (enable && ds == null) {
			ds = new AttributeDataSeries(getStorageService(),attributeDescriptor);
			addDataSeries(ds);
			Color color = m_registry.getAWTColor(attributeDescriptor);
			m_chart.setDescriptor(ds,createDescriptor(color, attributeDescriptor));
		} else if (!enable && ds != null) {
			removeDataSeries(ds);
			m_chart.removeDescriptor(ds);
			ds.dispose();
		}
	}

	public void setMultiplier(MRI attributeDescriptor, Double multiplier) {
		AttributeDataSeries ds = getDataSeries(attributeDescriptor);
		// A multiplier for an attribute without a series is ignored.
		if (ds != null) {
			ds.setMultiplier(multiplier);
		}
	}

	public TimeRange getRange() {
		return m_range;
	}
}

/*
 * Shows attribute values as a line chart beside a side panel holding a check box table of the
 * model's attributes and Add, Remove, Zoom In and Zoom Out buttons. The data provider comes from
 * the chart model and is cast to AttributeXYDataProvider, both for the chart and for series
 * descriptors. One observer listens to the model and both of its axes, re-applies titles,
 * multipliers, colours and table input, and is removed when the widget is disposed. Zooming sets
 * the world width and then a range ending at the provider's current end. Subclasses supply the
 * Show popup menu and what Add and Remove do.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.util.TimeRange;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;

import se.hirt.greychart.GreyChartPanel;
import se.hirt.greychart.TickDensity;
import se.hirt.greychart.data.DataSeriesDescriptor;
import se.hirt.greychart.data.ITimestampedData;
import se.hirt.greychart.impl.DefaultXYGreyChart;

/**
 * A chart of attribute values beside a table of its attributes, whose check boxes tell which are
 * drawn, with Add, Remove and zoom buttons and a popup menu on the chart. X values are in
 * nanoseconds.
 */
public abstract class ChartComposite extends Composite {
	/** Zooming stops at one second and at one week. */
	private static final long MIN_WORLD_WIDTH = 1000000000L;
	private static final long MAX_WORLD_WIDTH = 604800000000000L;
	/**
	 * Radius passed to findNearest with the mouse coordinates, so a point only gets a tooltip when
	 * the pointer is within this distance of it.
	 */
	private static final int TOOLTIP_RADIUS = 8;

	private final AttributeChartModel m_chartModel;
	private final FreezeModel m_freezeModel;
	private final DefaultXYGreyChart m_chart = new DefaultXYGreyChart();
	private final SwingComponentWrapperCanvas m_canvas;
	private final CheckboxTableViewer m_tableViewer;
	private final Button m_zoomInButton;
	private final Button m_zoomOutButton;
	/**
	 * Width of the drawn range in nanoseconds. Zoom In halves it and Zoom Out doubles it, each
	 * time clamped to MIN_WORLD_WIDTH..MAX_WORLD_WIDTH by zoom.
	 */
	private long m_worldWidth = MIN_WORLD_WIDTH;
	/**
	 * This and m_lastMax are recorded by refreshChart and read back through getLastDeviceWidth and
	 * getLastMax.
	 */
	private int m_lastDeviceWidth;
	private long m_lastMax;

	public ChartComposite(Composite parent, int style, FormToolkit toolkit, AttributeChartModel chartModel,
			FreezeModel freezeModel, final IChartDataToolTipTextProvider toolTipTextProvider) {
		super(parent, style);
		m_chartModel = chartModel;
		m_freezeModel = freezeModel;
		toolkit.adapt(this);
		setLayout(new GridLayout(2, false));
		// The model's provider must be an AttributeXYDataProvider or this cast throws
		// ClassCastException; createDescriptor relies on the same cast.
		m_chart.setDataProvider((AttributeXYDataProvider) chartModel.getDataProvider());
		m_canvas = new SwingComponentWrapperCanvas(this, new GreyChartPanel(m_chart));
		m_canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The tooltip text is null when no point is near, which clears the tooltip. It is compared
		// with the current text first, so the canvas is only updated when the text changes.
		m_canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				DefaultXYGreyChart.Hit hit = m_chart.findNearest(e.x, e.y, TOOLTIP_RADIUS);
				String text = null;
				if (hit != null) {
					MRI attribute = getDataProvider().getAttributeDescriptor(hit.getSeries());
					// The attribute's data path is passed as the series name.
					text = toolTipTextProvider.getToolTipText(attribute.getDataPath(), hit.getData().getY(), attribute);
				}
				if (!Objects.equals(text, m_canvas.getToolTipText())) {
					m_canvas.setToolTipText(text);
				}
			}
		});
		// addMenuItems calls the subclass's createShowMenu from within this constructor, so it
		// runs before the subclass's own field initialisers have run.
		Menu menu = new Menu(m_canvas);
		addMenuItems(menu);
		m_canvas.setMenu(menu);

		Composite side = toolkit.createComposite(this);
		side.setLayout(new GridLayout(2, true));
		side.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		m_tableViewer = new CheckboxTableViewer(toolkit.createTable(side, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION));
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableData.widthHint = 200;
		m_tableViewer.getTable().setLayoutData(tableData);
		m_tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// A box is checked exactly when the provider has a series for the attribute, so the boxes
		// follow the provider rather than keeping a state of their own.
		m_tableViewer.setCheckStateProvider(new ICheckStateProvider() {
			public boolean isChecked(Object element) {
				return getDataProvider().getDataSeries((MRI) element) != null;
			}

			public boolean isGrayed(Object element) {
				return false;
			}
		});
		// Enabling may create a series for the attribute, so multipliers and descriptors are
		// re-applied before the redraw.
		m_tableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				getDataProvider().setEnabled((MRI) event.getElement(), event.getChecked());
				updateMultipliersAndPaints();
				refreshChart();
			}
		});
		// The input is the model's array of MRIs; getSelectedAttributes relies on every element
		// being an MRI.
		m_tableViewer.setInput(chartModel.getAttributesInTable());
		// The table is refreshed here after the subclass adds attributes, but not after Remove.
		createButton(toolkit, side, Messages.ChartComposite_BUTTON_ADD_TEXT, new Runnable() {
			public void run() {
				addButtonPressed();
				m_tableViewer.refresh();
			}
		});
		createButton(toolkit, side, Messages.ChartComposite_BUTTON_REMOVE_TEXT, new Runnable() {
			public void run() {
				removeButtonPressed();
			}
		});
		// Zoom In example: a width of 2 s becomes 1 s. From 1 s it halves to 0.5 s, and zoom
		// clamps that back to 1 s.
		m_zoomInButton = createButton(toolkit, side, Messages.ChartComposite_BUTTON_ZOOM_IN_TEXT, new Runnable() {
			public void run() {
				zoom(m_worldWidth / 2);
			}
		});
		m_zoomOutButton = createButton(toolkit, side, Messages.ChartComposite_BUTTON_ZOOM_OUT_TEXT, new Runnable() {
			public void run() {
				zoom(m_worldWidth * 2);
			}
		});

		// Shared by the model and both axes, so any of their notifications re-reads every title,
		// multiplier, colour and the table input before redrawing.
		final Observer observer = new Observer() {
			public void update(Observable o, Object arg) {
				m_chart.setTitle(m_chartModel.getChartTitle());
				m_chart.setXAxisTitle(m_chartModel.getXAxis().getTitle());
				m_chart.getYAxis()[0].setTitle(m_chartModel.getYAxis().getTitle());
				updateMultipliersAndPaints();
				m_tableViewer.setInput(m_chartModel.getAttributesInTable());
				refreshChart();
			}
		};
		chartModel.addObserver(observer);
		chartModel.getXAxis().addObserver(observer);
		chartModel.getYAxis().addObserver(observer);
		// Without this, the model and its axes would keep calling the observer after this widget
		// is disposed.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				m_chartModel.deleteObserver(observer);
				m_chartModel.getXAxis().deleteObserver(observer);
				m_chartModel.getYAxis().deleteObserver(observer);
			}
		});
	}

	private static Button createButton(FormToolkit toolkit, Composite parent, String text, final Runnable action) {
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return button;
	}

	/**
	 * Gives every attribute of the table the multiplier and colour the registry holds for it.
	 */
	private void updateMultipliersAndPaints() {
		// The multiplier goes to the provider and the colour goes into a descriptor for the
		// attribute's series. Both come from the model's graph settings registry.
		for (MRI attribute : m_chartModel.getAttributesInTable()) {
			getDataProvider().setMultiplier(attribute, getGraphSettingsRegistry().getMultiplier(attribute));
			m_chart.setDescriptor(getDataProvider().getDataSeries(attribute),
					createDescriptor(getGraphSettingsRegistry().getAWTColor(attribute), attribute));
		}
	}

	/**
	 * The width is stored before the range is built, because the range uses m_worldWidth. Example:
	 * with the end at 10 s and a request of 4 s, the range becomes 6 s to 10 s.
	 */
	private void zoom(long worldWidth) {
		setWorldWidth(Math.max(MIN_WORLD_WIDTH, Math.min(MAX_WORLD_WIDTH, worldWidth)));
		long end = getDataProvider().getRange().getEndTimestamp();
		setRange(new TimeRange(end - m_worldWidth, end));
		refreshChart();
		setZoomEnablement();
	}

	public CheckboxTableViewer getTableViewer() {
		return m_tableViewer;
	}

	public GraphSettingRegistry getGraphSettingsRegistry() {
		return m_chartModel.getGraphSettingsRegistry();
	}

	public AttributeChartModel getChartModel() {
		return m_chartModel;
	}

	public IAttributeDataSeriesProvider<ITimestampedData> getDataProvider() {
		return m_chartModel.getDataProvider();
	}

	public DefaultXYGreyChart getChart() {
		return m_chart;
	}

	public FreezeModel getFreezeModel() {
		return m_freezeModel;
	}

	public DataSeriesDescriptor createDescriptor(Color color, MRI attribute) {
		return ((AttributeXYDataProvider) getDataProvider()).createDescriptor(color, attribute);
	}

	/**
	 * Sets the x range drawn, in nanoseconds.
	 */
	public void setRange(TimeRange range) {
		getDataProvider().setRange(range);
	}

	public long getWorldWidth() {
		return m_worldWidth;
	}

	/**
	 * Neither clamps the width nor updates the range or the zoom buttons. zoom does those, and
	 * other callers must do the same.
	 */
	public void setWorldWidth(long worldWidth) {
		m_worldWidth = worldWidth;
	}

	/**
	 * Redraws the chart and remembers the width and the end of the range it was drawn for.
	 */
	public void refreshChart() {
		// The end is read from the provider's range at redraw time, so it reflects the last
		// setRange.
		m_lastMax = getDataProvider().getRange().getEndTimestamp();
		m_lastDeviceWidth = getDeviceWidth();
		m_canvas.redraw();
	}

	/**
	 * Zoom In is disabled at one second and Zoom Out at one week, matching the limits zoom clamps
	 * to.
	 */
	public void setZoomEnablement() {
		m_zoomInButton.setEnabled(m_worldWidth > MIN_WORLD_WIDTH);
		m_zoomOutButton.setEnabled(m_worldWidth < MAX_WORLD_WIDTH);
	}

	public void setAxisDensity(TickDensity density) {
		m_chart.setTickDensity(density);
		m_canvas.redraw();
	}

	/**
	 * Width in pixels of the canvas's client area at the time of the call.
	 */
	public int getDeviceWidth() {
		return m_canvas.getClientArea().width;
	}

	public int getLastDeviceWidth() {
		return m_lastDeviceWidth;
	}

	public long getLastMax() {
		return m_lastMax;
	}

	/**
	 * Casts each selected row to MRI, since the table input is the model's MRI array.
	 */
	public List<MRI> getSelectedAttributes() {
		List<MRI> attributes = new ArrayList<MRI>();
		for (Object element : m_tableViewer.getStructuredSelection().toList()) {
			attributes.add((MRI) element);
		}
		return attributes;
	}

	/**
	 * The popup menu gets only the Show submenu built by the subclass.
	 */
	public void addMenuItems(Menu popupMenu) {
		createShowMenu(popupMenu);
	}

	protected abstract void createShowMenu(Menu parent);

	protected abstract void addButtonPressed();

	protected abstract void removeButtonPressed();
}

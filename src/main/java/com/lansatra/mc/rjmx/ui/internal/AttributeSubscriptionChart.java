/*
 * Draws a live chart of subscribed attribute values whose time axis follows the connection's
 * approximate server time, scaled by a million into the nanosecond units the ranges use. A refresh
 * controller, started in the constructor and stopped on dispose, slides the window on each tick
 * unless the chart is frozen or disconnected, and redraws only when the move would be visible. The
 * attribute model is shared: its observer keeps the persistence check item in sync, and its
 * subscription-state listener refreshes the table. The add dialog expands composite attributes
 * down to numeric leaves before adding them to the model.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.util.TimeRange;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.dial.RefreshController;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.misc.IRefreshable;
import com.lansatra.mc.ui.misc.TreeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

import se.hirt.greychart.TickDensity;

/**
 * A timestamped chart fetching its timestamps from the current time of a
 * connection.
 */
public class AttributeSubscriptionChart extends ChartComposite {

	/**
	 * Created only in addMenuItems; the model observer writes its check state, so that observer
	 * dereferences this field whenever the model notifies.
	 */
	private MenuItem logToHistoricalDataItem;
	private IConnectionHandle connectionHandle;
	private AttributeDescriptorModel attributeDescriptorModel;
	private Observer observer;
	private AttributeDescriptorModel.ISubscriptionStateListener stateListener;
	/**
	 * Drives the periodic window slide; the dispose listener stops it.
	 */
	private RefreshController m_refreshController;

	public AttributeSubscriptionChart(
		Composite parent,
		int style,
		FormToolkit toolkit,
		final AttributeDescriptorModel model,
		final IConnectionHandle connectionHandle,
		final FreezeModel freezeModel) {
		// The tooltip provider is built once per chart and only forwards the attribute and value
		// to the descriptor tooltip helper.
		super(
				parent,
				style,
				toolkit,
				model.getChartModel(),
				freezeModel,
				new IChartDataToolTipTextProvider() {
					private final AttributeDescriptorToolTipTextProvider toolTipTextProvider =
							new AttributeDescriptorToolTipTextProvider(connectionHandle);

					public String getToolTipText(String seriesName, Number value, MRI attribute) {
						return toolTipTextProvider.getAttributeDescriptorToolTipText(attribute, value);
					}
				});
		this.connectionHandle = connectionHandle;
		this.attributeDescriptorModel = model;
		// The table shows one text column per attribute, its display name, with a grey thumbnail
		// when the subscription service reports the attribute unavailable and its registry colour
		// otherwise; isLabelProperty returning false means property changes never trigger a
		// relabel.
		getTableViewer().setLabelProvider(
			new AbstractAttributeLabelProvider(getTableViewer().getTable(), connectionHandle) {
				public String getColumnText(Object element, int columnIndex) {
					return MRIMetaDataToolkit.getDisplayName(getConnectionHandle(), (MRI) element);
				}

				public Image getColumnImage(Object element, int columnIndex) {
					MRI descriptor = (MRI) element;
					if (getAttributeSubscriptionService().isMRIUnavailable(descriptor)) {
						return GraphSettingRegistry.getGreyedOutColorThumbnail();
					}
					return getGraphSettingsRegistry().getColorThumbnail(descriptor);
				}

				public void addListener(ILabelProviderListener listener) {
				}

				public boolean isLabelProperty(Object element, String property) {
					return false;
				}

				public void removeListener(ILabelProviderListener listener) {
				}
			});
		// Re-reads the persistence flag on every model notification, so the check mark also
		// recovers after a failed toggle.
		this.observer = new Observer() {

			public void update(Observable o, Object arg) {
				logToHistoricalDataItem.setSelection(attributeDescriptorModel.getPersistenceEnabled());
			}
		};
		attributeDescriptorModel.addObserver(observer);
		stateListener = new AttributeDescriptorModel.ISubscriptionStateListener() {

			public void onSubscriptionStateChange() {
				// The table refresh is posted through safeAsyncExec on the table's display instead
				// of running inside the state callback.
				DisplayToolkit.safeAsyncExec(getTableViewer().getTable(), new Runnable() {
					public void run() {
						getTableViewer().refresh();
					}
				});
			}
		};
		attributeDescriptorModel.addSubscriptionStateListener(stateListener);

		m_refreshController = new RefreshController(getDisplay());
		m_refreshController.add(new IRefreshable() {
			public boolean refresh() {
				// When frozen or disconnected the window stays put, but zoom enablement below is
				// still updated on every tick.
				if (!freezeModel.isFreezed() && connectionHandle.isConnected()) {
					// Example: server time 120,000 becomes 120,000,000,000; with a world width of
					// 60,000,000,000 the range is 60e9 to 120e9.
					long now = getServerTime() * 1000L * 1000L;
					setRange(new TimeRange(now - getWorldWidth(), now));
					refreshChartIFNoticable();
				}
				setZoomEnablement();
				return true;
			}
		});
		m_refreshController.start();

		// Without stopping the controller, ticks would keep calling into this disposed widget.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				m_refreshController.stop();
			}
		});

		setAxisDensity(TickDensity.NORMAL);
		// Opens on the last minute (60e9 ns); showLast also unfreezes the chart.
		showLast(60000000000L);

	}

	/**
	 * A redraw counts as noticeable when the device width changed or no width was recorded yet
	 * (last width zero); otherwise only when more than 2e9 ns have passed since the last drawn
	 * maximum. Example: last max 10.0e9 and now 11.5e9 gives 1.5e9, so false; at 12.1e9 it is
	 * true.
	 */
	protected boolean isUpdateNoticable() {
		if (getDeviceWidth() == getLastDeviceWidth() && getLastDeviceWidth() != 0) {
			long now = getServerTime() * 1000L * 1000L;
			long timePassed = now - getLastMax();
			if (timePassed > 2000000000L) {
				return true;
			}
			return false;
		}
		return true;

	}

	private void refreshChartIFNoticable() {
		if (isUpdateNoticable()) {
			refreshChart();
		}
	}

	/**
	 * Builds a cascading submenu whose fixed spans are in nanoseconds: 15 s, 1 min, 10 min, 1 h, 1
	 * day and 1 week (7 × 86,400 × 1e9).
	 */
	protected void createShowMenu(Menu parent) {
		Menu showAllMenu = new Menu(parent);
		MenuItem showAll = new MenuItem(parent, SWT.CASCADE);
		showAll.setText(Messages.ChartComposite_SHOW_MENU_TEXT);
		showAll.setMenu(showAllMenu);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_15_SECONDS, 15000000000L);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_MINUTE, 60000000000L);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_10_MINUTES, 600000000000L);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_HOUR, 3600000000000L);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_DAY, 86400000000000L);
		createLastMenuItem(showAllMenu, Messages.ChartComposite_SHOW_LAST_WEEK, 604800000000000L);
	}

	/**
	 * Each item captures its own span and applies it through showLast.
	 */
	private void createLastMenuItem(Menu parent, String label, final long nanoSeconds) {
		MenuItem item = new MenuItem(parent, SWT.NONE);
		item.setText(label);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showLast(nanoSeconds);
			}
		});
	}

	/**
	 * The world width is set first so later refresh ticks keep this span when they slide the
	 * window to the current server time.
	 */
	protected void showLast(long nanoSeconds) {
		setWorldWidth(nanoSeconds);
		long end = getServerTime() * 1000L * 1000L;
		long start = end - nanoSeconds;

		setRange(new TimeRange(start, end));
		refreshChart();
		// Unfreezing lets the refresh ticks resume sliding the window from here.
		getFreezeModel().setFreezed(false);
	}

	public long getServerTime() {
		return connectionHandle.getServiceOrDummy(ITimingService.class).getApproximateServerTime();
    }

	/**
	 * A failed toggle resets the check mark to the model's actual flag; an IOException shows the
	 * exception dialog, and any other exception shows the multiple-editors error message.
	 */
	public void addMenuItems(Menu popupMenu) {
		super.addMenuItems(popupMenu);
		logToHistoricalDataItem = new MenuItem(popupMenu, SWT.CHECK);
		logToHistoricalDataItem.setText(Messages.AttributeSubscriptionChart_MENU_ITEM_LOG_TO_HISTORICAL_DATA_TEXT);
		logToHistoricalDataItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// A disabled item makes the selection a no-op.
					if (logToHistoricalDataItem.getEnabled()) {
						if (logToHistoricalDataItem.getSelection()) {
							attributeDescriptorModel.startPersistence();
						} else {
							attributeDescriptorModel.stopPersistence();
						}
						// Notifying runs the observer, which re-syncs the check mark with the
						// model.
						attributeDescriptorModel.notifyObservers();
					}
				} catch (IOException e1) {
					logToHistoricalDataItem.setSelection(attributeDescriptorModel.getPersistenceEnabled());
					DialogToolkit.showException(
						getShell(),
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_IO_ERROR_MESSAGE,
						e1);
				} catch (Exception e1) {
					logToHistoricalDataItem.setSelection(attributeDescriptorModel.getPersistenceEnabled());
					DialogToolkit.showError(
						getShell(),
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_MULTIPLE_EDITORS_ERROR_MESSAGE);
				}
			}
		});
	}

	protected void addButtonPressed() {
		// The dialog's tree has three columns, name, multiplier and colour, weighted 70/15/15.
		AttributeSelectorDialog dialog = new ChartAttributeSelectorDialog(null, true, this) {
			protected TreeViewer createTreeViewer(Composite parent) {
				final Tree tree = new Tree(parent, getTreeStyle() | SWT.FULL_SELECTION);
				final TreeViewer viewer = new TreeViewer(tree);
				tree.setHeaderVisible(true);
				TreeLayout layout = new TreeLayout();
				TreeColumn column = new TreeColumn(tree, SWT.LEFT);
				column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_NAME_COLUMN);
				layout.addColumnData(new ColumnWeightData(70, 50, true));
				column = new TreeColumn(tree, SWT.CENTER);
				column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_MULTIPLIER_COLUMN);
				layout.addColumnData(new ColumnWeightData(15, 20, true));
				column = new TreeColumn(tree, SWT.CENTER);
				column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_COLOR_COLUMN);
				layout.addColumnData(new ColumnWeightData(15, 15, true));
				tree.setLayout(layout);
				viewer.setContentProvider(new MBeanTreeContentProvider(viewer, false));
				viewer.setLabelProvider(new AttributeLabelProvider(viewer, getGraphSettingsRegistry()));
				final TreeEditor editor = new TreeEditor(tree);
				editor.horizontalAlignment = SWT.LEFT;
				editor.grabHorizontal = true;
				editor.minimumWidth = 50;
				tree.addMouseListener(new MouseAdapter() {
					public void mouseDown(MouseEvent e) {
						// A plain left click (MOD4 not held) first disposes any previous Edit
						// button, so at most one exists at a time.
						if (e.button == 1 && ((e.stateMask & SWT.MOD4) == 0)) {
							Control oldEditor = editor.getEditor();
							if (oldEditor != null) {
								oldEditor.dispose();
							}
							TreeItem item = tree.getItem(new Point(e.x, e.y));
							if (item != null && item.getData() instanceof IMRIMetaData) {
								final int column;
								// Only clicks inside the multiplier (1) or colour (2) cell of a
								// metadata row get an Edit button; clicks elsewhere leave no
								// editor.
								if (item.getBounds(1).contains(e.x, e.y)) {
									column = 1;
								} else if (item.getBounds(2).contains(e.x, e.y)) {
									column = 2;
								} else {
									return;
								}
								final Button newEditor = new Button(tree, SWT.NONE);
								newEditor.setText(Messages.ChartSectionPart_EDIT_TEXT);
								newEditor.addSelectionListener(new SelectionAdapter() {
									public void widgetSelected(SelectionEvent e) {
										IMRIMetaData info = (IMRIMetaData) item.getData();
										if (column == 1) {
											editMultiplier(info.getMRI(), getGraphSettingsRegistry());
										} else {
											editColor(info.getMRI(), getGraphSettingsRegistry());
										}
										// The button removes itself after one edit, and the viewer
										// refresh shows the new multiplier or colour.
										newEditor.dispose();
										viewer.refresh();
									}
								});
								newEditor.setFocus();
								editor.setEditor(newEditor, item, column);
							}
						}
					}
				});
				return viewer;
			}

			protected void okPressed() {
				// Registry edits made in the dialog are committed before the multipliers and
				// paints are reapplied to the chart.
				getGraphSettingsRegistry().commit();
				updateMultipliersAndPaints();
				super.okPressed();
			}
		};
		MRI[] selectedAttributes =
				dialog.show(
					connectionHandle,
					new MRI[0],
					attributeDescriptorModel.createAttributeDescriptorArray());
		// On cancel the edits were never committed, so this rollback discards them.
		getGraphSettingsRegistry().rollback();
		if (selectedAttributes.length > 0) {
			IMRIMetaDataService attributeInfoService = connectionHandle.getServiceOrDummy(IMRIMetaDataService.class);
			// An index loop is used because composite children are appended while iterating, so
			// nested composites are flattened. Example: selecting composite C with numeric child a
			// and composite child D holding numeric b grows the list to [C, a, D, b] and adds a
			// and b; entries that are neither numerical nor composite are skipped.
			ArrayList<Object> addList = new ArrayList<Object>(Arrays.<Object>asList(selectedAttributes));
			for (int i = 0; i < addList.size(); i++) {
				Object object = addList.get(i);
				IMRIMetaData info;
				// Dialog results are MRIs while expanded children are metadata, so both forms are
				// accepted here.
				if(object instanceof IMRIMetaData) {
					info = (IMRIMetaData)object;
				} else {
					info = attributeInfoService.getMetaData((MRI)object);
				}
				if (MRIMetaDataToolkit.isNumerical(info)) {
					attributeDescriptorModel.add(
						info.getMRI(),
						true);
				} else if (MRIMetaDataToolkit.isComposite(info)) {
					IMRIMetaData[] children = MRIMetaDataToolkit.getCompositeChildren(connectionHandle, info);
					addList.addAll(Arrays.asList(children));
				}

			}
			// Observers are notified only when an add actually changed the model.
			if (attributeDescriptorModel.hasChanged()) {
				attributeDescriptorModel.notifyObservers();
			}
		}
	}

	protected void removeButtonPressed() {
		// Removes every selected attribute and then notifies, which lets observers refresh the
		// chart.
		attributeDescriptorModel.removeAll(getSelectedAttributes());
		attributeDescriptorModel.notifyObservers();
	}
}

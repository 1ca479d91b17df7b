/*
 * Hosts a column viewer whose columns are added and removed at runtime, keyed by IColumn.
 * Subclasses supply the viewer and create each column widget, while this class wires header clicks
 * to sorting, assigns label and editing providers, and sizes columns by weight from widths saved
 * in dialog settings. Columns keep an order set by a caller-chosen virtual index, so a hidden
 * column can later be put back between its old neighbours. The viewer must exist before any column
 * is added, since addColumn calls getViewer.
 */
package com.lansatra.mc.rjmx.ui.column;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.AbstractColumnLayout;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

public abstract class ColumnComposite extends Composite {
	//
	// Constants and configuration.
	//
	private static final String WIDTH_SECTION = "column_widths"; //$NON-NLS-1$
	private static final int DEFAULT_WIDTH = 50;

	//
	// Instance data.
	//
	private static class ColumnData {
		//
		// Instance data.
		//
		int virtualIndex;
		Item columnItem;
		ViewerColumn viewerColumn;
	}

	/**
	 * Shown columns only: an entry exists exactly while the column's widget exists.
	 */
	private Map<IColumn, ColumnData> columnData = new HashMap<IColumn, ColumnData>();
	/**
	 * Shown columns in widget order, kept parallel to the widget indices passed to
	 * createColumnWidget.
	 */
	private List<IColumn> columns = new ArrayList<IColumn>();
	private IDialogSettings columnWidths;

	private AbstractColumnLayout layout;
	private final ColumnCompositeComparator comparator;

	public ColumnComposite(Composite parent, IDialogSettings settings, AbstractColumnLayout layout) {
		super(parent, SWT.NONE);
		this.columnWidths = DialogSettings.getOrCreateSection(settings, WIDTH_SECTION);
		this.layout = layout;
		setLayout(layout);
		comparator = new ColumnCompositeComparator();
	}

	public void updateColumn(IColumn column) {
		ColumnData colData = columnData.get(column);
		if (colData != null) {
			colData.viewerColumn.setEditingSupport(column.getEditingSupport());
			colData.viewerColumn.setLabelProvider(column.getLabelProvider());
			colData.columnItem.setText(column.getName());
			getViewer().refresh();
		}
	}

	public void addColumn(final IColumn column, int virtualIndex) {
		ColumnData colData = columnData.get(column);
		if (colData == null) {
			// Computed before the new column is inserted, so the index points among the columns
			// already shown.
			int index = getRealIndex(virtualIndex);

			colData = new ColumnData();
			colData.virtualIndex = virtualIndex;
			colData.columnItem = createColumnWidget(column.getId(), index, SWT.NONE);
			// A header click passes SWT.NONE, so the comparator toggles direction when the same
			// column is clicked again.
			colData.columnItem.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					sortColumn(column, SWT.NONE);
				}
			});
			colData.viewerColumn = new ViewerColumn(getViewer(), colData.columnItem) {
			};

			columns.add(index, column);
			columnData.put(column, colData);
			layout.setColumnData(colData.columnItem, new ColumnWeightData(loadColumnWidth(column.getId())));
			layout();
		}
		// Runs for new and existing columns alike, so adding a column that is already shown just
		// refreshes its providers and header text.
		updateColumn(column);
	}

	public void removeColumn(IColumn column) {
		// Disposing the item fires the subclass dispose listener, which saves the current width
		// through columnRemoved. Only valid for a column that is currently shown.
		columnData.remove(column).columnItem.dispose();
		columns.remove(column);
		layout();
	}

	public void sortColumn(final IColumn column, int sortOrder) {
		comparator.setColumn(column, sortOrder);
		updateColumnWidget(columnData.get(column).columnItem);
		getViewer().refresh();
	}

	protected void columnRemoved(String columnId, int columnWidth) {
		columnWidths.put(columnId, columnWidth);
	}

	protected abstract ColumnViewer getViewer();

	protected abstract Item createColumnWidget(final String columnId, int columnIndex, int columnStyle);

	protected abstract void updateColumnWidget(Item item);

	/**
	 * A saved width below the default is raised to it. For example, a saved 30 gives 50, a saved
	 * 120 gives 120, and no entry gives 50.
	 */
	private int loadColumnWidth(String columnId) {
		return columnWidths.get(columnId) != null ? Math.max(DEFAULT_WIDTH, columnWidths.getInt(columnId)) : DEFAULT_WIDTH;
	}

	/**
	 * Returns the position of the first shown column with a larger virtual index. With shown
	 * virtual indices 0, 2 and 5, virtual index 3 gives position 2, and 7 gives 3, the end.
	 */
	private int getRealIndex(int virtualIndex) {
		for (int i = 0; i < columns.size(); i++) {
			if (columnData.get(columns.get(i)).virtualIndex > virtualIndex) {
				return i;
			}
		}
		return columns.size();
	}

	public List<IColumn> getColumns() {
		return columns;
	}

	protected ColumnCompositeComparator getViewerComparator() {
		return comparator;
	}

}

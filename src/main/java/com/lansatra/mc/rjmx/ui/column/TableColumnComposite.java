/*
 * Table-backed column composite. It builds a multi-select virtual table viewer with headers and
 * grid lines, creates table columns at the requested position, and shows the sort column and
 * direction in the table header.
 */
package com.lansatra.mc.rjmx.ui.column;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnComposite extends ColumnComposite {

	private TableViewer viewer;

	public TableColumnComposite(Composite parent, int style, IDialogSettings settings) {
		super(parent, settings, new TableColumnLayout());
		viewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		// Installs the shared comparator, so the refresh in sortColumn reorders the rows.
		viewer.setComparator(getViewerComparator());
	}

	@Override
	protected TableViewer getViewer() {
		return viewer;
	}

	@Override
	protected TableColumn createColumnWidget(final String columnId, int columnIndex, int columnStyle) {
		final TableColumn c = new TableColumn(viewer.getTable(), columnStyle, columnIndex);
		c.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The width is read at disposal, so the saved value is the width the user last
				// set.
				columnRemoved(columnId, c.getWidth());
			}
		});
		return c;
	}

	@Override
	protected void updateColumnWidget(Item item) {
		Table table = viewer.getTable();
		// Moves the header sort indicator to the given column, with the comparator's current
		// direction.
		table.setSortColumn((TableColumn) item);
		table.setSortDirection(getViewerComparator().getSortOrder());
	}

}

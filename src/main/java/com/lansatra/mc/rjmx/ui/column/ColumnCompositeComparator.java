/*
 * Sorts viewer elements by the column last chosen through setColumn, in either direction. It uses
 * the column's sort object when the label provider offers one, and the label text otherwise.
 */
package com.lansatra.mc.rjmx.ui.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class ColumnCompositeComparator extends ViewerComparator {

	private IColumn column;
	private boolean sortAscending = true;
	private ColumnLabelProvider labelProvider;

	public void setColumn(IColumn column, int sortOrder) {
		// This must run before column is reassigned, since the toggle compares against the
		// previous column.
		this.sortAscending = sortColumnAscending(sortOrder, column);
		this.column = column;
		labelProvider = column.getLabelProvider();
	}

	private boolean sortColumnAscending(int sortOrder, IColumn column) {
		switch (sortOrder) {
		case SWT.UP:
			return true;
		case SWT.DOWN:
			return false;
		default:
			// Example: clicking a new column's header gives ascending, and clicking it again gives
			// descending.
			return this.column != column ? true : !sortAscending;
		}
	}

	public int getSortOrder() {
		return sortAscending ? SWT.UP : SWT.DOWN;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (labelProvider instanceof SortObjectProvider) {
			int compare = ((SortObjectProvider<Object>) labelProvider).getSortObject(e1).compareTo(
					((SortObjectProvider<Object>) labelProvider).getSortObject(e2));
			return sortAscending ? compare : -compare;
		}
		if (labelProvider != null) {
			int compare = labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
			return sortAscending ? compare : -compare;
		}
		// Reached only before any setColumn call, or when the column has no label provider.
		int compare = super.compare(viewer, e1, e2);
		return sortAscending ? compare : -compare;
	}
}

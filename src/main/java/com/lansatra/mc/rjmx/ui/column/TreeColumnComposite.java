/*
 * Tree-backed column composite. It builds a multi-select virtual tree viewer with headers and
 * lines, inserts tree columns at the given index, and reflects the current sort in the tree
 * header.
 */
package com.lansatra.mc.rjmx.ui.column;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeColumnComposite extends ColumnComposite {

	private TreeViewer viewer;

	public TreeColumnComposite(Composite parent, int style, IDialogSettings settings) {
		super(parent, settings, new TreeColumnLayout());
		viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION
				| SWT.VIRTUAL);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		// The comparator from the base class is shared, so sortColumn changes the order of the
		// tree's rows.
		viewer.setComparator(getViewerComparator());
	}

	@Override
	protected TreeViewer getViewer() {
		return viewer;
	}

	@Override
	protected TreeColumn createColumnWidget(final String columnId, int columnIndex, int columnStyle) {
		final TreeColumn c = new TreeColumn(viewer.getTree(), columnStyle, columnIndex);
		c.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The dispose listener reports the final width, so hiding a column remembers its
				// size.
				columnRemoved(columnId, c.getWidth());
			}
		});
		return c;
	}

	@Override
	protected void updateColumnWidget(Item item) {
		Tree tree = viewer.getTree();
		// Marks the sorted column in the header, and the direction shown comes from the
		// comparator.
		tree.setSortColumn((TreeColumn) item);
		tree.setSortDirection(getViewerComparator().getSortOrder());
	}

}

/*
 * Command handler that copies the rows of the last selection to the clipboard as text, one line
 * per element and one cell per column. It listens to a viewer's selection to enable itself. It
 * reads its output options from ClipboardManager: CSV or not, visible or all columns, whether to
 * add a header row, and whether to indent tree rows by depth. Cell text comes from each column's
 * label provider.
 */
package com.lansatra.mc.rjmx.ui.column;

import com.lansatra.mc.ui.dnd.ClipboardManager;
import com.lansatra.mc.ui.dnd.TableStringBuilder;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;

public class CopyColumnsHandler extends AbstractHandler implements ISelectionChangedListener {
	//
	// Instance data.
	//
	private final Iterable<IColumn> visibleColumns;
	private final Iterable<IColumn> allColumns;
	private IStructuredSelection lastSelection;

	public CopyColumnsHandler(Iterable<IColumn> visibleColumns, Iterable<IColumn> allColumns) {
		this.visibleColumns = visibleColumns;
		this.allColumns = allColumns;
		// Disabled until a non-empty structured selection arrives.
		setBaseEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			lastSelection = (IStructuredSelection) selection;
			setBaseEnabled(true);
		} else {
			setBaseEnabled(false);
		}
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ClipboardManager cbm = ClipboardManager.getDefault();
		TableStringBuilder stb = new TableStringBuilder(cbm.shouldCopyAsCsv());
		// The same column set is used for the header row and for every data row, so the cells line
		// up.
		Iterable<IColumn> columns = cbm.shouldCopyOnlyVisible() ? visibleColumns : allColumns;
		if (cbm.shouldCopyColumnHeaders()) {
			for (IColumn column : columns) {
				stb.appendCellHeader(column.getName(), null);
			}
			stb.appendNewLine();
		}
		if (lastSelection instanceof ITreeSelection) {
			for (TreePath path : ((ITreeSelection) lastSelection).getPaths()) {
				for (IColumn column : columns) {
					// Indent follows depth. A path of three segments, such as root, child and
					// leaf, gives indent 2, and top-level elements get 0.
					int indent = cbm.shouldIndentForStructure() ? path.getSegmentCount() - 1 : 0;
					stb.appendCell(column.getLabelProvider().getText(path.getLastSegment()), indent);
				}
				stb.appendNewLine();
			}
		} else {
			// A flat selection has no structure, so every cell gets indent 0.
			for (Iterator<?> iterator = lastSelection.iterator(); iterator.hasNext();) {
				Object element = iterator.next();
				for (IColumn column : columns) {
					stb.appendCell(column.getLabelProvider().getText(element), 0);
				}
				stb.appendNewLine();
			}
		}
		cbm.setContents(stb.toString());
		return null;
	}
}

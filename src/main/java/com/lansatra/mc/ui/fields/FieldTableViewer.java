package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.Row;
import com.lansatra.mc.ui.model.fields.StructuredRowSelection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table viewer with a column per visible field, named by the field and sized by its width
 * weight and minimum width. Its elements are {@link Row}s; its selection is a
 * {@link StructuredRowSelection} of the rows' elements.
 */
public class FieldTableViewer extends TableViewer {
	public FieldTableViewer(Table table, Field[] fields) {
		super(table);
		TableLayout layout = new TableLayout();
		for (Field field : FieldToolkit.getVisibleFields(fields)) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(field.getName());
			column.setData(field);
			layout.addColumnData(new ColumnWeightData(field.getWidthWeight(), field.getMinWidth(), true));
		}
		table.setLayout(layout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		setLabelProvider(new FieldLabelProvider(fields));
	}

	@Override
	public ISelection getSelection() {
		return new StructuredRowSelection(((IStructuredSelection) super.getSelection()).toList());
	}

	/**
	 * Selects the rows of the given rows or row elements.
	 */
	@Override
	protected void setSelectionToWidget(@SuppressWarnings("rawtypes") List elements, boolean reveal) {
		List<Row> rows = null;
		if (elements != null) {
			rows = new ArrayList<Row>();
			for (Object element : elements) {
				rows.add(element instanceof Row ? (Row) element : new Row(element, null));
			}
		}
		super.setSelectionToWidget(rows, reveal);
	}
}

package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.Row;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the columns of a field table: column i shows the i:th visible field of the row, as the
 * field formats it.
 */
public class FieldLabelProvider extends LabelProvider implements ITableLabelProvider {
	private final Field[] m_columnFields;

	public FieldLabelProvider(Field[] fields) {
		m_columnFields = FieldToolkit.getVisibleFields(fields);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Field field = m_columnFields[columnIndex];
		return field.formatObject(((Row) element).getValue(field.INDEX));
	}
}

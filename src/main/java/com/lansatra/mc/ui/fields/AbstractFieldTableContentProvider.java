package com.lansatra.mc.ui.fields;

import com.lansatra.mc.ui.model.fields.Row;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives a field table one {@link Row} per element of its input, holding the element's field
 * values.
 */
public abstract class AbstractFieldTableContentProvider implements IStructuredContentProvider {
	/**
	 * @return the elements the input shows, one per row
	 */
	public abstract Object[] getRowElements(Object input);

	/**
	 * @return the field values of the row element, by field index
	 */
	public abstract Object[] getColumnObject(Object rowElement);

	public Object[] getElements(Object input) {
		Object[] elements = getRowElements(input);
		Row[] rows = new Row[elements.length];
		for (int i = 0; i < elements.length; i++) {
			rows[i] = new Row(elements[i], getColumnObject(elements[i]));
		}
		return rows;
	}
}

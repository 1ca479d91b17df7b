/*
 * Turns a list of rows into a selection of their elements, so selection listeners get elements,
 * not Row objects.
 */
package com.lansatra.mc.ui.model.fields;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection of rows that holds, and iterates, the rows' elements.
 */
public class StructuredRowSelection extends StructuredSelection {
	public StructuredRowSelection(List<?> rows) {
		super(toElements(rows));
	}

	private static List<Object> toElements(List<?> rows) {
		List<Object> elements = new ArrayList<Object>(rows.size());
		for (Object row : rows) {
			// Items that are not Row pass through unchanged.
			elements.add(row instanceof Row ? ((Row) row).getElement() : row);
		}
		return elements;
	}
}

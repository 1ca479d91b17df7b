/*
 * Describes one column: its header name, an id used as the settings key, and its label and editing
 * providers.
 */
package com.lansatra.mc.rjmx.ui.column;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;

public interface IColumn {
	public String getName();

	public String getId();

	public ColumnLabelProvider getLabelProvider();

	public EditingSupport getEditingSupport();
}

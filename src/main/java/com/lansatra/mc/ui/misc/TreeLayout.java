package com.lansatra.mc.ui.misc;

import org.eclipse.jface.viewers.TableLayout;

/**
 * Lays out the columns of a tree by the column data added with
 * {@link #addColumnData(org.eclipse.jface.viewers.ColumnLayoutData)}, as {@link TableLayout} does
 * for tables.
 */
public class TreeLayout extends TableLayout {
}

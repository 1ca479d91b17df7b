/*
 * Hover events look up the row under the pointer and put the provider's text for that row's data
 * on the table as a whole. Exit clears the text so it does not linger outside the table.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.ui.misc.IToolTipTextProvider;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Sets the table's tooltip to the provider's text for the row element under the mouse.
 */
public class TableToolTipMouseTrackAdapter extends MouseTrackAdapter {
	private final Table m_table;
	private final IToolTipTextProvider m_provider;

	public TableToolTipMouseTrackAdapter(Table table, IToolTipTextProvider provider) {
		m_table = table;
		m_provider = provider;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		TableItem item = m_table.getItem(new Point(e.x, e.y));
		// Null clears the tooltip. The provider is asked only when a row with data lies under the
		// pointer, so empty space or a row without data shows nothing.
		m_table.setToolTipText(item == null || item.getData() == null ? null : m_provider.getToolTipText(item.getData()));
	}

	@Override
	public void mouseExit(MouseEvent e) {
		m_table.setToolTipText(null);
	}
}

package com.lansatra.mc.ui.misc;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose children are pages; only the page last shown is visible.
 */
public class MCBook extends Composite {
	private final StackLayout m_layout = new StackLayout();

	public MCBook(Composite parent, int style) {
		super(parent, style);
		setLayout(m_layout);
	}

	/**
	 * Shows the given child page and hides the others.
	 */
	public void showPage(Control page) {
		m_layout.topControl = page;
		layout(true);
	}
}

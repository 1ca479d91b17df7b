package com.lansatra.mc.ui.dial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A dial: the drawn gauge with the value fields below it.
 */
public class Dial {
	private Composite m_composite;
	private DialViewer m_dialViewer;
	private DialInformationViewer m_dialInformationViewer;

	public Composite createDialComposite(Composite parent, FormToolkit toolkit) {
		m_composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		m_composite.setLayout(layout);
		m_dialViewer = new DialViewer(m_composite, SWT.NONE);
		m_dialViewer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.adapt(m_dialViewer);
		m_dialInformationViewer = new DialInformationViewer(m_composite, SWT.NONE);
		m_dialInformationViewer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toolkit.adapt(m_dialInformationViewer);
		return m_composite;
	}

	public DialViewer getDialViewer() {
		return m_dialViewer;
	}

	public DialInformationViewer getDialInformationViewer() {
		return m_dialInformationViewer;
	}

	/**
	 * Hands the value to every dial and field and lifts the veil.
	 */
	public void setInput(double value) {
		m_dialViewer.setInput(value);
		m_dialInformationViewer.setInput(value);
		enableNoValueYetVeil(false);
	}

	/**
	 * While enabled the dial is greyed and shows no needles, e.g. until a new attribute has a value.
	 */
	public void enableNoValueYetVeil(boolean enable) {
		m_dialViewer.setVeil(enable);
	}

	public void dispose() {
		if (m_composite != null && !m_composite.isDisposed()) {
			m_composite.dispose();
		}
	}
}

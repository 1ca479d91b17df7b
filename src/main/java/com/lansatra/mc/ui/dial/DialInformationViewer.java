/*
 * Keeps one label per key for a DialFieldInformation, in first-added order, and passes each new
 * value through every provider into its label's text. The two maps always share the same keys: a
 * label is created on the first add of a key, and clear empties both maps together. Adding and
 * clearing relayout the parent so that labels appear or vanish at once.
 */
package com.lansatra.mc.ui.dial;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * One label per registered provider, in the order they were added.
 */
public class DialInformationViewer extends Composite {
	private final Map<String, DialFieldInformation> m_providers = new LinkedHashMap<String, DialFieldInformation>();
	private final Map<String, Label> m_labels = new LinkedHashMap<String, Label>();

	public DialInformationViewer(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		setBackgroundMode(SWT.INHERIT_FORCE);
	}

	public void clear() {
		m_providers.clear();
		m_labels.clear();
		for (Control child : getChildren()) {
			child.dispose();
		}
		relayout();
	}

	/**
	 * Adding again under a known key swaps the provider but reuses its label, which keeps its
	 * place.
	 */
	public void addDialInformationProvider(String key, DialFieldInformation provider) {
		m_providers.put(key, provider);
		Label label = m_labels.get(key);
		if (label == null) {
			label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			m_labels.put(key, label);
		}
		label.setText(provider.getText());
		relayout();
	}

	public DialFieldInformation getDialInformationProvider(String key) {
		return m_providers.get(key);
	}

	public void setInput(double value) {
		for (Map.Entry<String, DialFieldInformation> entry : m_providers.entrySet()) {
			entry.getValue().setValue(value);
			m_labels.get(entry.getKey()).setText(entry.getValue().getText());
		}
	}

	private void relayout() {
		getParent().layout(true, true);
	}
}

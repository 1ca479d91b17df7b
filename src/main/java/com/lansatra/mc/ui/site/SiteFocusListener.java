package com.lansatra.mc.ui.site;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * Marks a site active while a control of it has focus.
 */
public class SiteFocusListener implements FocusListener {
	private final SectionSite m_site;

	public SiteFocusListener(SectionSite site) {
		m_site = site;
	}

	public void focusGained(FocusEvent e) {
		m_site.setActive(true);
	}

	public void focusLost(FocusEvent e) {
		m_site.setActive(false);
	}
}

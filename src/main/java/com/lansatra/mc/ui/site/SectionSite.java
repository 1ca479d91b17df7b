package com.lansatra.mc.ui.site;

import com.lansatra.mc.core.sections.MCSectionPart;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * The site of a section part: its identifier, its context menus and whether one of its controls
 * has focus.
 */
public class SectionSite {
	private final MCSectionPart m_part;
	private boolean m_active;

	public SectionSite(MCSectionPart part) {
		m_part = part;
	}

	/**
	 * @return the identifier of the section
	 */
	public String getId() {
		return m_part.getSectionIdentifier();
	}

	/**
	 * Attaches the menu as context menu to the control of the provider, which must be a viewer.
	 */
	public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
		Control control = ((Viewer) selectionProvider).getControl();
		control.setMenu(menuManager.createContextMenu(control));
	}

	/**
	 * @return true while a control of the site has focus
	 */
	public boolean isActive() {
		return m_active;
	}

	void setActive(boolean active) {
		m_active = active;
	}
}

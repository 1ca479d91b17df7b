package com.lansatra.mc.ui.site;

import com.lansatra.mc.core.sections.MCSectionPart;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * The site of a section part: its identifier and its context menus.
 */
public class SectionSite {
	private final MCSectionPart m_part;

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
}

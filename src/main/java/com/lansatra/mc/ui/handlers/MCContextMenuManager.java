package com.lansatra.mc.ui.handlers;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;

/**
 * A context menu manager with the standard additions group for contributions.
 */
public class MCContextMenuManager extends MenuManager {
	public static final String GROUP_ADDITIONS = "additions"; //$NON-NLS-1$

	public MCContextMenuManager(String id) {
		super(null, id);
		add(new GroupMarker(GROUP_ADDITIONS));
	}
}

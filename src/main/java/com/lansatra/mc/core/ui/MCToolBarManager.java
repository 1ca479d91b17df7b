package com.lansatra.mc.core.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The tool bar in the title bar of a section. Actions stand in alignment groups, left to right:
 * {@link #ALIGN_LEFT}, {@link #ALIGN_CENTER_LEFT}, then {@link #ALIGN_RIGHT}, where
 * {@link #add(IAction)} puts them.
 */
public class MCToolBarManager extends ToolBarManager {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	private static final String[] GROUPS = { "left", "center.left", "right" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final Section m_section;

	/**
	 * Creates the tool bar and makes it the text client of the section.
	 */
	public MCToolBarManager(Section section) {
		super(SWT.FLAT | SWT.HORIZONTAL);
		m_section = section;
		for (String group : GROUPS) {
			super.add(new GroupMarker(group));
		}
		section.setTextClient(createControl(section));
	}

	/**
	 * Adds the action at the right.
	 */
	@Override
	public void add(IAction action) {
		add(action, ALIGN_RIGHT);
	}

	/**
	 * Adds the action at the end of the given alignment group and shows it.
	 */
	public void add(IAction action, int align) {
		appendToGroup(GROUPS[align], action);
		update();
	}

	/**
	 * @return the actions of the tool bar, left to right
	 */
	public List<IAction> getActions() {
		List<IAction> actions = new ArrayList<IAction>();
		for (IContributionItem item : getItems()) {
			if (item instanceof ActionContributionItem) {
				actions.add(((ActionContributionItem) item).getAction());
			}
		}
		return actions;
	}

	/**
	 * Brings the tool bar up to date with its actions and lays out the section's title bar.
	 */
	public void update() {
		update(true);
		if (!m_section.isDisposed()) {
			m_section.layout(true, true);
		}
	}
}

package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.ui.UIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Tool bar check box that shows the accessible page of a {@link CombinedSectionPart} when checked
 * and the graphical page otherwise. It starts from, and follows changes of, the global
 * accessibility mode.
 */
public class ToggleAccessibleControlAction extends Action implements IPropertyChangeListener {
	private static final String ACCESSIBILITY_MODE = "accessibility.mode"; //$NON-NLS-1$
	private final CombinedSectionPart m_sectionPart;

	public ToggleAccessibleControlAction(CombinedSectionPart sectionPart) {
		super(Messages.ToggleAccessibleControlAction_TEXT, IAction.AS_CHECK_BOX);
		m_sectionPart = sectionPart;
		setToolTipText(Messages.ToggleAccessibleControlAction_TEXT);
		setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("accessibility-16.png")); //$NON-NLS-1$
		setChecked(UIPlugin.getDefault().getPreferenceStore().getBoolean(ACCESSIBILITY_MODE));
		UIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}

	@Override
	public void run() {
		m_sectionPart.updateView(isChecked());
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (ACCESSIBILITY_MODE.equals(event.getProperty())) {
			setChecked(UIPlugin.getDefault().getPreferenceStore().getBoolean(ACCESSIBILITY_MODE));
			run();
		}
	}

	public void dispose() {
		UIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
}

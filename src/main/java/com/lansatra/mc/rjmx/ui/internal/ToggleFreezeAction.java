package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.core.ui.MCToolBarManager;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Tool bar check box that freezes and unfreezes the views sharing a {@link FreezeModel}. It
 * follows the model whenever the model changes.
 */
public class ToggleFreezeAction extends Action implements Observer {
	private final MCToolBarManager m_toolBarManager;
	private final FreezeModel m_freezeModel;

	public ToggleFreezeAction(MCToolBarManager toolBarManager, FreezeModel freezeModel) {
		super(Messages.ToggleFreezeAction_TEXT, IAction.AS_CHECK_BOX);
		m_toolBarManager = toolBarManager;
		m_freezeModel = freezeModel;
		setToolTipText(Messages.ToggleFreezeAction_TEXT);
		setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("freeze-16.png")); //$NON-NLS-1$
		setChecked(freezeModel.isFreezed());
		freezeModel.addObserver(this);
	}

	public void update(Observable o, Object arg) {
		setChecked(m_freezeModel.isFreezed());
	}

	@Override
	public void run() {
		m_freezeModel.setFreezed(isChecked());
		m_toolBarManager.update();
	}
}

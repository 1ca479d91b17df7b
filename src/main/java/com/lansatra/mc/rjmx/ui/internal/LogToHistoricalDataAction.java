/*
 * Check-box toolbar action that starts or stops persistence of an AttributeDescriptorModel as
 * historical data, following the action's checked state. On success the model's observers are
 * notified. On failure the check is reset to the model's actual persistence state and one dialog
 * is shown.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;

/*package*/ class LogToHistoricalDataAction extends Action {
	
	private final AttributeDescriptorModel m_model;
	private final Shell m_shell;
	
	public LogToHistoricalDataAction(Shell shell, AttributeDescriptorModel model) {
		// With AS_CHECK_BOX, JFace flips the checked state before calling run, so run sees the
		// state the user asked for.
		super(Messages.ChartSectionPart_LOG_CHECKBOX_TEXT, IAction.AS_CHECK_BOX);
		m_model = model;
		m_shell = shell;
		setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("persistence-toggle-on-16.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("persistence-toggle-off-16.gif")); //$NON-NLS-1$
		setToolTipText(Messages.ChartSectionPart_TOOLTIP_TOGGLE_LOGGING_TEXT);
		setId("log.to.historical.data"); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		try {
			if (isChecked()) {
				m_model.startPersistence();
			} else {
				m_model.stopPersistence();
			}
			// Notify observers of the changed persistence state
			m_model.notifyObservers();
		} catch (IOException e1) {
			// A failure leaves the check as the model is and shows one dialog for its cause.
			setChecked(m_model.getPersistenceEnabled());
			DialogToolkit.showException(m_shell,
					Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
					Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_IO_ERROR_MESSAGE,
					e1);
		} catch (Exception e1) {
			// Any exception other than an IOException shows a fixed error message, without the
			// exception details.
			setChecked(m_model.getPersistenceEnabled());
			DialogToolkit.showError(m_shell,
					Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
					Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_MULTIPLE_EDITORS_ERROR_MESSAGE);
		}
	}
	
}

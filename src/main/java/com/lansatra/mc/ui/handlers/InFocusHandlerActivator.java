package com.lansatra.mc.ui.handlers;

import com.lansatra.mc.ui.UIPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * Makes a handler answer a command of the UI plug-in while a control has focus. While it has
 * focus, the command's key (Ctrl+C for copy, Delete for delete) pressed in the control
 * executes the command.
 */
public final class InFocusHandlerActivator implements Listener {
	private static final Map<String, Integer> KEY_BINDINGS = new HashMap<String, Integer>();

	static {
		KEY_BINDINGS.put(IWorkbenchCommandConstants.EDIT_COPY, SWT.MOD1 | 'c');
		KEY_BINDINGS.put(IWorkbenchCommandConstants.EDIT_DELETE, (int) SWT.DEL);
	}

	private final Command m_command;
	private final IHandler m_handler;

	private InFocusHandlerActivator(Command command, IHandler handler) {
		m_command = command;
		m_handler = handler;
	}

	/**
	 * Installs the handler for the command on the control.
	 */
	public static void install(Control control, String commandId, IHandler handler) {
		InFocusHandlerActivator activator = new InFocusHandlerActivator(UIPlugin.getDefault().getCommand(
				commandId), handler);
		control.addListener(SWT.FocusIn, activator);
		control.addListener(SWT.FocusOut, activator);
		control.addListener(SWT.Dispose, activator);
		control.addListener(SWT.KeyDown, activator);
		if (control.isFocusControl()) {
			activator.m_command.setHandler(handler);
		}
	}

	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.FocusIn:
			m_command.setHandler(m_handler);
			break;
		case SWT.FocusOut:
		case SWT.Dispose:
			if (m_command.getHandler() == m_handler) {
				m_command.setHandler(null);
			}
			break;
		case SWT.KeyDown:
			Integer key = KEY_BINDINGS.get(m_command.getId());
			if (key != null && key.intValue() == ((event.stateMask & SWT.MODIFIER_MASK) | event.keyCode)
					&& m_command.getHandler() == m_handler) {
				event.doit = false;
				execute(event);
			}
			break;
		}
	}

	private void execute(Event trigger) {
		try {
			m_command.executeWithChecks(new ExecutionEvent(m_command, Collections.emptyMap(), trigger, null));
		} catch (NotEnabledException e) {
			// Nothing to do for the current state, as with a disabled menu item.
		} catch (NotHandledException | NotDefinedException | ExecutionException e) {
			UIPlugin.getDefault().getLogger().log(Level.WARNING, "Could not execute " + m_command.getId(), e); //$NON-NLS-1$
		}
	}
}

package com.lansatra.mc.ui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.ui.UIPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;

public class InFocusHandlerActivatorTest {
	static final class CountingHandler extends AbstractHandler {
		int m_executions;

		public Object execute(ExecutionEvent event) {
			m_executions++;
			return null;
		}
	}

	/** Focus events arrive through the event loop. */
	private static void focus(Control control, Command command, IHandler expected) {
		control.forceFocus();
		assertTrue(TestToolkit.spinUntil(() -> command.getHandler() == expected, 2000));
	}

	private static void press(Control control, int stateMask, int keyCode) {
		Event event = new Event();
		event.stateMask = stateMask;
		event.keyCode = keyCode;
		control.notifyListeners(SWT.KeyDown, event);
	}

	@Test
	public void handlerAnswersTheCommandWhileItsControlHasFocus() {
		String commandId = ActionFactory.DELETE.getCommandId();
		Command command = UIPlugin.getDefault().getCommand(commandId);
		Shell shell = new Shell(TestToolkit.display());
		try {
			shell.setLayout(new FillLayout());
			Text first = new Text(shell, SWT.BORDER);
			Text second = new Text(shell, SWT.BORDER);
			Text plain = new Text(shell, SWT.BORDER);
			CountingHandler firstHandler = new CountingHandler();
			CountingHandler secondHandler = new CountingHandler();
			InFocusHandlerActivator.install(first, commandId, firstHandler);
			InFocusHandlerActivator.install(second, commandId, secondHandler);
			shell.setSize(300, 100);
			shell.open();
			shell.forceActive();

			focus(first, command, firstHandler);
			press(first, SWT.NONE, SWT.DEL);
			press(first, SWT.MOD1, 'c');
			assertEquals(1, firstHandler.m_executions);

			focus(second, command, secondHandler);
			press(second, SWT.NONE, SWT.DEL);
			assertEquals(1, secondHandler.m_executions);

			focus(plain, command, null);
			focus(first, command, firstHandler);
			first.dispose();
			assertNotSame(firstHandler, command.getHandler());
		} finally {
			shell.dispose();
		}
	}
}

/*
 * Tests RemoveAttributeHandler on a table viewer whose rows are either MRIs or adapt to one. While
 * the viewer has focus, the Delete command is handled, and both the Delete key and a direct
 * execute pass the MRI of each selected row to the given remove callback. Rows that yield no MRI
 * are skipped. When focus moves to another control, the command is no longer handled.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.ui.UIPlugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.ActionFactory;
import org.junit.jupiter.api.Test;

class RemoveAttributeHandlerTest {

	/** A row that adapts to its MRI, as the rows of the attribute tables do. */
	private static IAdaptable row(final MRI mri) {
		return new IAdaptable() {
			public <T> T getAdapter(Class<T> adapter) {
				// For adapter MRI this returns the wrapped MRI. For a class that the MRI is no
				// instance of, Class.cast throws ClassCastException.
				return adapter.cast(mri);
			}
		};
	}

	@Test
	void deleteRemovesTheSelectedAttributesWhileTheViewerHasFocus() throws Exception {
		List<MRI> mris = new ArrayList<MRI>();
		for (String attribute : new String[] {"A", "B", "C", "D"}) {
			mris.add(new MRI("attribute://test.remove:type=T/" + attribute));
		}
		// A LinkedHashSet keeps insertion order, so the remaining attributes can be compared
		// against sublists of mris. Its remove method is the callback the handler calls.
		Set<MRI> attributes = new LinkedHashSet<MRI>(mris);
		// The rows mix a plain MRI, two adapting rows, a string that yields no MRI, and another
		// plain MRI.
		Object[] rows = {mris.get(0), row(mris.get(1)), "no attribute", row(mris.get(2)), mris.get(3)};
		Shell shell = new Shell(TestToolkit.display());
		try {
			TableViewer viewer = new TableViewer(shell);
			Text other = new Text(shell, SWT.NONE);
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setInput(rows);
			RemoveAttributeHandler.install(viewer, attributes::remove);
			shell.open();
			Command delete = UIPlugin.getDefault().getCommand(ActionFactory.DELETE.getCommandId());
			viewer.getControl().forceFocus();
			// The handler becomes active through focus events that the event loop processes, so
			// the test waits for the command to become handled.
			assertTrue(TestToolkit.spinUntil(delete::isHandled, 2000));
			// The selection holds A as a plain MRI, B through its adapter, and the string. Delete
			// removes A and B, which leaves C and D, that is sublist 2 to 4.
			viewer.setSelection(new StructuredSelection(new Object[] {rows[0], rows[1], rows[2]}));
			Event key = new Event();
			key.keyCode = SWT.DEL;
			viewer.getControl().notifyListeners(SWT.KeyDown, key);
			assertEquals(mris.subList(2, 4), new ArrayList<MRI>(attributes));

			viewer.setSelection(new StructuredSelection(rows[3]));
			// A handler built directly and run with an empty event removes C, found through its
			// adapting row.
			new RemoveAttibuteHandler(viewer, attributes::remove).execute(new ExecutionEvent());
			assertEquals(mris.subList(3, 4), new ArrayList<MRI>(attributes));
			other.forceFocus();
			// Once the Text has focus, the Delete command is no longer handled.
			assertTrue(TestToolkit.spinUntil(() -> !delete.isHandled(), 2000));
		} finally {
			shell.dispose();
		}
	}
}

/*
 * Tests FieldTableViewerSectionPart with four fields, one of them hidden. Only visible fields
 * become table columns, titled from a resource bundle. A selection survives a refresh as a
 * StructuredRowSelection. A column width set in one part is read back, through the shared dialog
 * settings, by a new part.
 */
package com.lansatra.mc.ui.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.ui.fields.AbstractFieldTableContentProvider;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.PercentageField;
import com.lansatra.mc.ui.model.fields.StringField;
import com.lansatra.mc.ui.model.fields.StructuredRowSelection;

import java.util.ListResourceBundle;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

class FieldTableViewerSectionPartTest {
	/**
	 * The keys match the names of the static Field constants below, and their values become the
	 * column titles.
	 */
	public static final class Names extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "NAME", "Name" }, { "SIZE", "Size" }, { "LOAD", "Load" } };
		}
	}

	/**
	 * Each field's number is the position of its value in the array that getColumnObject returns:
	 * row, 512, 0.5, "x".
	 */
	static final Field NAME = new StringField(0);
	static final Field SIZE = new ByteField(1);
	static final Field LOAD = new PercentageField(2);
	static final Field HIDDEN = new StringField(3);
	static {
		FieldToolkit.initializeFields(Names.class.getName(), FieldTableViewerSectionPartTest.class);
		// HIDDEN is invisible, so the table shows three columns, not four.
		HIDDEN.setVisible(false);
	}

	static final class Part extends FieldTableViewerSectionPart {
		Part(Composite parent, FormToolkit toolkit, IDialogSettings settings) {
			// Field order NAME, HIDDEN, SIZE, LOAD gives the columns Name, Size and Load, with
			// Load at index 2.
			super(parent, toolkit, Section.TITLE_BAR, "test.table", new Field[] { NAME, HIDDEN, SIZE, LOAD }, settings);
		}

		protected void initializeSection(Section section) {
		}

		protected Composite createTopControl(Composite parent) {
			return null;
		}

		protected Composite createRightControl(Composite parent) {
			return null;
		}
	}

	/**
	 * Builds the part in a new managed form, feeds it the two rows "a" and "b", opens the shell
	 * and lets the event loop run briefly for layout.
	 */
	private static Part open(Shell shell, IDialogSettings settings) {
		shell.setLayout(new FillLayout());
		ManagedForm form = new ManagedForm(shell);
		form.getForm().getBody().setLayout(new FillLayout());
		Part part = new Part(form.getForm().getBody(), form.getToolkit(), settings);
		form.addPart(part);
		part.getTableViewer().setContentProvider(new AbstractFieldTableContentProvider() {
			public Object[] getRowElements(Object input) {
				return (Object[]) input;
			}

			public Object[] getColumnObject(Object row) {
				return new Object[] { row, 512, 0.5, "x" };
			}
		});
		part.getTableViewer().setInput(new String[] { "a", "b" });
		shell.setSize(600, 300);
		shell.open();
		TestToolkit.spinUntil(() -> false, 100);
		return part;
	}

	@Test
	void showsVisibleFieldsAndKeepsSelection() {
		Shell shell = new Shell(TestToolkit.display());
		try {
			Part part = open(shell, new DialogSettings("root"));
			Table table = part.getTableViewer().getTable();
			assertEquals(3, table.getColumnCount());
			assertEquals("Load", table.getColumn(2).getText());

			part.getTableViewer().setSelection(new StructuredSelection("b"));
			part.getTableViewer().refresh();
			// After a refresh, the viewer's selection is a StructuredRowSelection that still holds
			// only "b".
			StructuredRowSelection selection = (StructuredRowSelection) part.getTableViewer().getSelection();
			assertEquals(1, selection.size());
			assertEquals("b", selection.getFirstElement());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void columnWidthsAreKeptInTheDialogSettings() {
		IDialogSettings settings = new DialogSettings("root");
		Shell shell = new Shell(TestToolkit.display());
		// Sets the Size column's width. That width must be in the settings once the shell is
		// disposed, because the part opened next reads it from there.
		open(shell, settings).getTableViewer().getTable().getColumn(1).setWidth(123);
		shell.dispose();
		shell = new Shell(TestToolkit.display());
		try {
			Table table = open(shell, settings).getTableViewer().getTable();
			assertEquals(123, table.getColumn(1).getWidth());
		} finally {
			shell.dispose();
		}
	}
}

/*
 * Drives a virtual column manager over tree and table composites in a real shell. The three
 * columns show a string, its second character and its first. The tests expect that hiding a column
 * stores that state and the column's width in the dialog settings, so a new composite restores
 * them, and that the last visible column cannot be hidden. Sorting from the menu and by header
 * clicks should order the rows and flip direction. The copy handler should put the selected rows
 * on the clipboard as tab-separated text with headers, or as CSV, depending on preferences. A
 * fresh settings object and shell belong to each test, and the shell is disposed after it.
 */
package com.lansatra.mc.rjmx.ui.column;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.ui.UIPlugin;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ColumnToolsTest {
	/**
	 * In the first test both composites share these settings, so the second reads what the first
	 * stored.
	 */
	private final DialogSettings m_settings = new DialogSettings("test");
	/** "name" shows the element, "second" its second character, "first" its first. */
	private final List<IColumn> m_columns = List.of(column("name", -1), column("second", 1), column("first", 0));
	private final Shell m_shell = new Shell(TestToolkit.display());

	@AfterEach
	void closeShell() {
		m_shell.dispose();
	}

	/**
	 * A negative character means the whole element, otherwise the single character at that index;
	 * "b1" with 1 gives "1".
	 */
	private static IColumn column(final String id, final int character) {
		return new IColumn() {
			public String getName() {
				return id.toUpperCase();
			}

			public String getId() {
				return id;
			}

			public ColumnLabelProvider getLabelProvider() {
				return new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						return character < 0 ? (String) element : ((String) element).substring(character, character + 1);
					}
				};
			}

			public EditingSupport getEditingSupport() {
				return null;
			}
		};
	}

	private VirtualColumnsManager manager(ColumnComposite composite) {
		m_shell.setLayout(new FillLayout());
		m_shell.open();
		VirtualColumnsManager manager = new VirtualColumnsManager(composite, m_settings);
		// Columns are added in list order, so menu index 0 is name, 1 second and 2 first.
		m_columns.forEach(manager::addColumn);
		return manager;
	}

	private static IAction action(IContributionItem menu, int index) {
		// Assumes every menu entry is an action contribution.
		return ((ActionContributionItem) ((MenuManager) menu).getItems()[index]).getAction();
	}

	/** Clicks the check of a column; answers each check and its enablement, e.g. "x+ -+ x-". */
	private static String toggle(VirtualColumnsManager manager, int index) {
		IAction toggled = action(manager.getVisibilityMenu(), index);
		// The check is flipped before run, as a click on a check item would do.
		toggled.setChecked(!toggled.isChecked());
		toggled.run();
		String checks = "";
		// Each entry is "x" or "-" for checked, then "+" or "-" for enabled, for all three
		// columns.
		for (int i = 0; i < 3; i++) {
			IAction action = action(manager.getVisibilityMenu(), i);
			checks += (action.isChecked() ? " x" : " -") + (action.isEnabled() ? "+" : "-");
		}
		return checks.trim();
	}

	private static String headers(TreeColumnComposite composite) {
		return Arrays.stream(composite.getViewer().getTree().getColumns()).map(Item::getText).toList().toString();
	}

	@Test
	void columnsShowAndHideKeepingStateAndWidthsInTheSettings() {
		TreeColumnComposite composite = new TreeColumnComposite(m_shell, SWT.NONE, m_settings);
		VirtualColumnsManager manager = manager(composite);
		// The width is set just before hiding, and the test expects 77 stored under "second" in
		// column_widths.
		composite.getViewer().getTree().getColumn(1).setWidth(77);
		toggle(manager, 1);
		assertEquals("[NAME, FIRST]", headers(composite));
		assertEquals(77, m_settings.getSection("column_widths").getInt("second"));
		composite.dispose();

		composite = new TreeColumnComposite(m_shell, SWT.NONE, m_settings);
		manager = manager(composite);
		// A new composite on the same settings starts with second hidden, and showing it puts it
		// back in its original place.
		assertFalse(manager.isVisible(m_columns.get(1)));
		assertEquals("[NAME, FIRST]", headers(composite));
		toggle(manager, 1);
		assertEquals("[NAME, SECOND, FIRST]", headers(composite));
	}

	@Test
	void theLastVisibleColumnCannotBeHidden() {
		// Hiding second and first up front leaves name as the only visible column, so its check
		// starts disabled.
		m_settings.addNewSection("hidden_columns").put("second", true);
		m_settings.getSection("hidden_columns").put("first", true);
		VirtualColumnsManager manager = manager(new TableColumnComposite(m_shell, SWT.NONE, m_settings));
		assertFalse(action(manager.getVisibilityMenu(), 0).isEnabled());
		// Showing first (index 2) leaves two visible, so every check is enabled: "x+ -+ x+".
		assertEquals("x+ -+ x+", toggle(manager, 2));
		// Hiding name leaves first as the only visible column, so its check becomes disabled: "-+
		// -+ x-".
		assertEquals("-+ -+ x-", toggle(manager, 0));
	}

	@Test
	void sortUpDownAndToggleByHeader() {
		TableColumnComposite composite = new TableColumnComposite(m_shell, SWT.NONE, m_settings);
		VirtualColumnsManager manager = manager(composite);
		composite.getViewer().setContentProvider(ArrayContentProvider.getInstance());
		composite.getViewer().setInput(new String[] {"b1", "a3", "c2"});
		Table table = composite.getViewer().getTable();
		// The sorting menu's item 1 holds the second column's actions, and action 1 sorts it
		// descending: characters 3, 2, 1 give a3, c2, b1.
		action(((MenuManager) manager.getSortingMenu()).getItems()[1], 1).run();
		assertEquals("[a3, c2, b1] " + SWT.DOWN, order(table));
		// A first click on name's header sorts ascending by name; a second click flips it to
		// descending.
		table.getColumn(0).notifyListeners(SWT.Selection, null);
		assertEquals("[a3, b1, c2] " + SWT.UP, order(table));
		assertSame(table.getColumn(0), table.getSortColumn());
		table.getColumn(0).notifyListeners(SWT.Selection, null);
		assertEquals("[c2, b1, a3] " + SWT.DOWN, order(table));
		// Sorting second ascending orders by characters 1, 2, 3: b1, c2, a3.
		composite.sortColumn(m_columns.get(1), SWT.UP);
		assertEquals("[b1, c2, a3] " + SWT.UP, order(table));
	}

	private static String order(Table table) {
		// First-column texts in row order, then the table's sort direction constant.
		return Arrays.stream(table.getItems()).map(item -> item.getText(0)).toList() + " " + table.getSortDirection();
	}

	@Test
	void copyColumnsAsTextOrCsvWithHeadersIndentedByDepth() throws Exception {
		TreeColumnComposite composite = new TreeColumnComposite(m_shell, SWT.NONE, m_settings);
		VirtualColumnsManager manager = manager(composite);
		// Hides first, leaving NAME and SECOND visible for the default copy.
		toggle(manager, 2);
		CopyColumnsHandler handler = new CopyColumnsHandler(composite.getColumns(), manager.getColumns());
		// The selection holds a3 and its child, whose text contains a comma and a quote, at depth
		// 1.
		handler.selectionChanged(new SelectionChangedEvent(composite.getViewer(), new TreeSelection(new TreePath[] {
				new TreePath(new Object[] {"a3"}), new TreePath(new Object[] {"a3", "d,\""})})));
		// the clipboard preferences, as kept in the preference file
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		String[] keys = {"clipboard.copyAsCsv", "clipboard.copyOnlyVisible", "clipboard.copyColumnHeaders"};
		Clipboard clipboard = new Clipboard(m_shell.getDisplay());
		String nl = System.lineSeparator();
		try {
			handler.execute(new ExecutionEvent());
			// By default only visible columns are copied, tab-separated with a header line; the
			// child is indented two spaces, and its second character is the comma.
			assertEquals("NAME\tSECOND" + nl + "a3\t3" + nl + "  d,\"\t," + nl, clipboard.getContents(TextTransfer.getInstance()));
			store.setValue(keys[0], true);
			store.setValue(keys[1], false);
			store.setValue(keys[2], false);
			handler.execute(new ExecutionEvent());
			// CSV of all columns without headers. The indented child field holds a comma and a
			// quote, so it is quoted and its inner quote doubled; the lone comma in the second
			// column is quoted too.
			assertEquals("a3,3,a" + nl + "\"  d,\"\"\",\",\",d" + nl, clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
			for (String key : keys) {
				// Resets the three preferences to their defaults so later tests start from them.
				store.setToDefault(key);
			}
		}
	}
}

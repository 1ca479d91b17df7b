/*
 * Tracks every registered column and builds two menus for them. A check-box menu shows or hides
 * each column in a ColumnComposite, and a sort menu holds ascending and descending actions for
 * each shown column. Hidden state is saved per column id in a dialog settings section and restored
 * when a column is added. The order in which columns are added fixes their virtual index, so a
 * column that is shown again returns to its first place.
 */
package com.lansatra.mc.rjmx.ui.column;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;

public class VirtualColumnsManager {
	//
	// Constants and configuration.
	//
	private static final String VISIBILITY_SECTION = "hidden_columns"; //$NON-NLS-1$

	//
	// Instance data.
	//
	private int visibleCount;
	private IDialogSettings hiddenColumnsSettings;
	private MenuManager visibilityMenu = new MenuManager(Messages.ColumnCollection_VISIBILE_COLUMNS);
	private MenuManager sortMenu = new MenuManager(Messages.AttributeInspector_SORT_COLUMNS_MENU_HEADER);
	private ColumnComposite control;
	private List<IColumn> columns = new ArrayList<IColumn>();

	public VirtualColumnsManager(ColumnComposite control, IDialogSettings settings) {
		this.hiddenColumnsSettings = DialogSettings.getOrCreateSection(settings, VISIBILITY_SECTION);
		this.control = control;
	}

	public void addColumn(final IColumn column) {

		columns.add(column);

		final MenuManager sortColumnMenu = new MenuManager(column.getName());
		sortColumnMenu.add(createSortAction(true, column));
		sortColumnMenu.add(createSortAction(false, column));
		sortColumnMenu.setVisible(false);

		sortMenu.add(sortColumnMenu);

		// The action's position in the visibility menu, read before the action is added, becomes
		// the virtual index, so the third column added gets 2.
		final int index = visibilityMenu.getItems().length;
		visibilityMenu.add(new Action(column.getName(), IAction.AS_CHECK_BOX) {
			{
				// Short-circuit: the widget is created only when the settings do not mark the
				// column hidden. A missing key reads as false, so new columns start shown.
				this.setChecked(!hiddenColumnsSettings.getBoolean(column.getId()) && createWidget());
			}

			@Override
			public void run() {
				if (isChecked()) {
					if (!createWidget()) {
						// Creation failed, so the box is unchecked to match the viewer.
						setChecked(false);
					}
				} else {
					disposeWidget();
				}
			}

			private void disposeWidget() {
				control.removeColumn(column);
				hiddenColumnsSettings.put(column.getId(), true);
				sortColumnMenu.setVisible(false);
				sortColumnMenu.markDirty();
				updateEnablement(-1);
			}

			private boolean createWidget() {
				try {
					control.addColumn(column, index);
					hiddenColumnsSettings.put(column.getId(), false);
					sortColumnMenu.setVisible(true);
					sortColumnMenu.markDirty();
					updateEnablement(1);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
		});
		// The action was not in the menu yet when its widget was created
		updateEnablement(0);
	}

	/**
	 * Keeps at least one column shown. With one visible column its checked action is disabled, and
	 * at two every action is enabled again. Above two nothing changes, because the actions were
	 * already enabled when the count passed two.
	 */
	private void updateEnablement(int change) {
		visibleCount += change;
		if (visibleCount > 2) {
			return;
		}
		boolean enableAllChecked = visibleCount == 2;
		for (IContributionItem item : visibilityMenu.getItems()) {
			IAction action = ((ActionContributionItem) item).getAction();
			action.setEnabled(!action.isChecked() || enableAllChecked);
		}
	}

	public Iterable<IColumn> getColumns() {
		return columns;
	}

	public boolean isVisible(IColumn column) {
		return !hiddenColumnsSettings.getBoolean(column.getId());
	}

	public IContributionItem getVisibilityMenu() {
		return visibilityMenu;
	}

	public IContributionItem getSortingMenu() {
		return sortMenu;
	}

	private Action createSortAction(final boolean up, final IColumn column) {
		String text = up ? Messages.AttributeInspector_SORT_COLUMN_ASCENDING_MENU_ITEM : Messages.AttributeInspector_SORT_COLUMN_DESCENDING_MENU_ITEM;
		return new Action(text) {
			@Override
			public void run() {
				// Passes an explicit direction, so the comparator sets it rather than toggling.
				control.sortColumn(column, up ? SWT.UP : SWT.DOWN);
			}
		};
	}
}

package com.lansatra.mc.ui.sections;

import com.lansatra.mc.core.sections.MCSectionPart;
import com.lansatra.mc.ui.fields.FieldTableViewer;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.ui.model.fields.Field;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section part showing a {@link FieldTableViewer}, with optional controls above and to the
 * right of the table. The widths and visibility of its columns are kept in the dialog settings,
 * in a section named by the section identifier.
 */
public abstract class FieldTableViewerSectionPart extends MCSectionPart {
	private static final String WIDTH = "width."; //$NON-NLS-1$
	private static final String VISIBLE = "visible."; //$NON-NLS-1$

	private final IDialogSettings m_settings;
	private final Field[] m_fields;
	private final FieldTableViewer m_viewer;

	public FieldTableViewerSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier,
			Field[] fieldPrototypes, IDialogSettings settings) {
		super(parent, toolkit, style, sectionIdentifier);
		m_settings = settings;
		m_fields = FieldToolkit.instantiateFieldArray(fieldPrototypes);
		IDialogSettings columnSettings = settings.getSection(sectionIdentifier);
		if (columnSettings != null) {
			for (Field field : m_fields) {
				if (columnSettings.get(VISIBLE + field.INDEX) != null) {
					field.setVisible(columnSettings.getBoolean(VISIBLE + field.INDEX));
				}
			}
		}

		Composite client = toolkit.createComposite(getSection());
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		client.setLayout(layout);
		Composite top = createTopControl(client);
		if (top != null) {
			top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		}
		final Table table = toolkit.createTable(client, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.widthHint = 50;
		tableData.heightHint = 50;
		table.setLayoutData(tableData);
		m_viewer = new FieldTableViewer(table, m_fields);
		if (columnSettings != null) {
			restoreColumnWidths(table, columnSettings);
		}
		Composite right = createRightControl(client);
		if (right != null) {
			right.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
		} else {
			tableData.horizontalSpan = 2;
		}
		table.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				storeColumns(table);
			}
		});
		getSection().setClient(client);
	}

	/**
	 * @return the control above the table, or null for none
	 */
	protected abstract Composite createTopControl(Composite parent);

	/**
	 * @return the control to the right of the table, or null for none; the table viewer exists
	 *         when this is called
	 */
	protected abstract Composite createRightControl(Composite parent);

	public FieldTableViewer getTableViewer() {
		return m_viewer;
	}

	/**
	 * @return the fields of this part's table
	 */
	public Field[] getFields() {
		return m_fields;
	}

	/**
	 * Refreshes the part: {@link #refreshPart()} runs while the part is still stale.
	 */
	@Override
	public void refresh() {
		refreshPart();
		super.refresh();
	}

	/**
	 * Brings the content up to date when the managed form refreshes the part. Subclasses that
	 * refresh their table only when {@link #isStale()} do it here; this does nothing.
	 */
	public void refreshPart() {
	}

	private static void restoreColumnWidths(Table table, IDialogSettings columnSettings) {
		TableLayout layout = new TableLayout();
		for (TableColumn column : table.getColumns()) {
			Field field = (Field) column.getData();
			String width = columnSettings.get(WIDTH + field.INDEX);
			layout.addColumnData(width != null ? new ColumnPixelData(Integer.parseInt(width), true)
					: new ColumnWeightData(field.getWidthWeight(), field.getMinWidth(), true));
		}
		table.setLayout(layout);
	}

	private void storeColumns(Table table) {
		IDialogSettings columnSettings = DialogSettings.getOrCreateSection(m_settings, getSectionIdentifier());
		for (Field field : m_fields) {
			columnSettings.put(VISIBLE + field.INDEX, field.isVisible());
		}
		for (TableColumn column : table.getColumns()) {
			columnSettings.put(WIDTH + ((Field) column.getData()).INDEX, column.getWidth());
		}
	}
}

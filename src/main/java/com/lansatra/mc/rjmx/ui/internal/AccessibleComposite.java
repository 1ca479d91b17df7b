package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.ui.fields.AbstractFieldTableContentProvider;
import com.lansatra.mc.ui.fields.FieldTableViewer;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.ui.handlers.MCContextMenuManager;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.site.SectionSite;
import com.lansatra.mc.ui.site.SiteFocusListener;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An accessible composite.
 * 
 */
public abstract class AccessibleComposite extends Composite {

	/**
	 * The table viewer fills the first grid column. An optional control composite from the
	 * subclass takes a second column.
	 */
	private final FieldTableViewer m_ftv;
	private final FreezeModel m_freezeModel;

	/**
	 * Constructs a new composite.
	 * 
	 * @param parent
	 *            A composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            The style of control to construct
	 * @param formToolkit
	 *            The toolkit providing UI services.
	 * @param site
	 *            The section site to which the composite belongs.
	 * @param fieldPrototypes
	 *            The field prototypes to use for the field table viewer.
	 * @param freezeModel
	 *            The model handling freeze/unfreeze.
	 */
	public AccessibleComposite(Composite parent, int style,
			FormToolkit formToolkit, SectionSite site, Field[] fieldPrototypes,
			FreezeModel freezeModel) {
		super(parent, style);

		m_freezeModel = freezeModel;

		// Create the viewer.
		Table table = formToolkit.createTable(this, SWT.VIRTUAL | SWT.FULL_SELECTION
				| SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// The 50x50 hints let the table shrink below its content size. It still grows to fill the
		// cell.
		GridData tableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableLayoutData.widthHint = 50;
		tableLayoutData.heightHint = 50;
		table.setLayoutData(tableLayoutData);

		// Set fields and content provider.
		Field[] fields = FieldToolkit.instantiateFieldArray(fieldPrototypes);
		m_ftv = new FieldTableViewer(table, fields);
		MenuManager menuManager = new MCContextMenuManager(site.getId());
		site.registerContextMenu(menuManager, m_ftv);
		Menu menu = menuManager.createContextMenu(table);
		table.setMenu(menu);
		table.addFocusListener(new SiteFocusListener(site));
		// Called from this constructor, so subclass overrides run before any subclass field is
		// assigned.
		m_ftv.setContentProvider(createFieldTableContentProvider());

		// Create the control composite.
		// *** Layout ***
		Composite controlComposite = createControlComposite(formToolkit);
		// With a control composite the grid has two columns. The table grows both ways, while the
		// control column only fills the height.
		if (controlComposite == null) {
			setLayout(new GridLayout(1, false));
		} else {
			setLayout(new GridLayout(2, false));
			controlComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					false, true));
		}
	}

	/**
	 * Creates the field table content provider.
	 * 
	 * @return The content provider.
	 */
	protected abstract AbstractFieldTableContentProvider createFieldTableContentProvider();

	/**
	 * Creates the control composite.
	 * 
	 * @param formToolkit
	 *            The toolkit providing UI services.
	 * @return The control composite.
	 */
	protected Composite createControlComposite(FormToolkit formToolkit) {
		// By default there is no control composite, and the table takes the single column.
		return null;
	}

	/**
	 * Creates a vertically scrolling {@link ScrolledComposite} to hold the
	 * control composite.
	 * @return the created composite
	 */
	protected ScrolledComposite createControlCompositeWrapper() {
		 // Its parent is this composite, so it becomes the grid cell after the table.
		 ScrolledComposite sc = new ScrolledComposite(this,
					SWT.V_SCROLL);
			sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
					true));
			sc.setExpandHorizontal(true);
			sc.setExpandVertical(true);
			return sc;
	}
	
	protected void wrapControlComposite(ScrolledComposite sc, Composite controlComposite) {
		// The content is fixed at its preferred size. With vertical expansion, setMinSize makes
		// the scrollbar appear when the area is shorter than that size.
		controlComposite.setSize(controlComposite.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		sc.setContent(controlComposite);
		sc.setMinSize(controlComposite.getSize());
		sc.layout();
	}

	/**
	 * Returns the field table viewer.
	 * 
	 * @return The field table viewer.
	 */
	protected FieldTableViewer getFieldTableViewer() {
		return m_ftv;
	}

	/**
	 * Returns the freeze model.
	 * 
	 * @return The freeze model.
	 */
	protected FreezeModel getFreezeModel() {
		return m_freezeModel;
	}

}

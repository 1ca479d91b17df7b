package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.ui.dialogs.MCTitleAreaDialog;
import com.lansatra.mc.ui.misc.DisplayToolkit;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * Dialog for browsing the MBean tree of a connection and choosing attributes. The choice is
 * returned from show().
 */
@SuppressWarnings("restriction")
public class AttributeSelectorDialog extends MCTitleAreaDialog {

	private final boolean multiSelectionAllowed;
	private final boolean showNumericalsOnly;

	private AttributeSelectorComponent selectorComponent;

	/**
	 * Constructs a dialog showing only numerical attributes.
	 * @param parentShell The parent shell.
	 * @param multiSelection if multiple attributes may be selected.
	 */
	public AttributeSelectorDialog(Shell parentShell, boolean multiSelection) {
		this(parentShell, multiSelection, true);
	}

	/**
	 * Constructs a dialog.
	 * @param parentShell The parent shell.
	 * @param multiSelection if multiple attributes may be selected.
	 * @param numericalsOnly if only numerical attributes should be shown.
	 */
	public AttributeSelectorDialog(Shell parentShell, boolean multiSelection, boolean numericalsOnly) {
		super(parentShell);
		multiSelectionAllowed = multiSelection;

		showNumericalsOnly = numericalsOnly;
		setTitleImage(RJMXUIPlugin.getDefault().getImage("attribute-browser-wiz.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Returns the chosen MRIs, or an empty array, never null, if the handle is not connected or
	 * the dialog is cancelled. The selected MRIs are preselected, and the expanded MRIs are passed
	 * as expansion hints.
	 */
	public MRI[] show(IConnectionHandle connectionHandle, MRI[] selected, MRI[] expanded) {
		if (connectionHandle.isConnected()) {
			// create() builds the shell and buttons, so it must precede getButton(OK) and
			// setInput.
			create();
			Button button = getButton(OK);
			// OK stays disabled until the selection listener sees a non-empty selection.
			button.setEnabled(false);
			selectorComponent.setInput(connectionHandle, selected, expanded);
			DisplayToolkit.placeDialogInCenter(getParentShell(), getShell());
			if (open() == OK) {
				return selectorComponent.getSelection();
			}
		}
		return new MRI[0];
	}

	/**
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(Messages.AttributeSelectorDialog_SELECT_ATTRIOBUTE_DIALOG_TITLE);
		Control contents = super.createContents(parent);
		// Applied after super.createContents, so this fixed 620 by 500 size replaces the computed
		// size.
		contents.getShell().setSize(620, 500);
		contents.getShell().setImage(
				RJMXUIPlugin.getDefault().getImage("non-numerical-attribute-16.png")); //$NON-NLS-1$
		setMessage(Messages.AttributeSelectorDialog_MESSAGE);
		setTitle(Messages.AttributeSelectorDialog_TEXT);
		return contents;
	}

	/**
	 * Returns the tree style for the tree viewer in the dialog.
	 * @return the style bits for the tree viewer used in the dialog.
	 */
	protected int getTreeStyle() {
		// With SINGLE style at most one attribute can be chosen, which is why callers passing
		// false read only element 0.
		int style = SWT.BORDER;
		if (multiSelectionAllowed) {
			style |= SWT.MULTI;
		} else {
			style |= SWT.SINGLE;
		}
		return style;

	}


	/**
	 * Creates the tree viewer.
	 * @param parent
	 */
	protected TreeViewer createTreeViewer(Composite parent) {
		Tree tree = new Tree(parent, getTreeStyle());

		TreeViewer viewer = new TreeViewer(tree);
		viewer.setContentProvider(new MBeanTreeContentProvider(viewer, false));
		viewer.setLabelProvider(new MBeanTreeLabelProvider(viewer));
		return viewer;
	}


	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
        // the layout of the dialog...
		dialogArea.setLayout(new GridLayout());
		// Create the content...
		selectorComponent = new AttributeSelectorComponent(dialogArea, SWT.NONE, showNumericalsOnly,
				new Function<Composite, TreeViewer>() {
					public TreeViewer apply(Composite composite) {
						return createTreeViewer(composite);
					}
				});
		selectorComponent.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				final MRI[] attributes = selectorComponent.getSelection();
				// A null or empty selection keeps OK disabled, so OK never returns an empty
				// choice.
				final boolean enabled = (attributes != null && attributes.length > 0);
				getButton(IDialogConstants.OK_ID).setEnabled(enabled);
			}
		});
		GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
		selectorComponent.setLayoutData(gd);
		DisplayToolkit.placeDialogInCenter(getParentShell(), getShell());
		return dialogArea;
	}

}

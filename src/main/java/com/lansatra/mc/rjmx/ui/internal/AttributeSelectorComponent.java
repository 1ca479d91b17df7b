package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Browses the MBean tree of a connection and selects attributes. The tree viewer comes from the
 * given factory and must use an {@link MBeanTreeContentProvider}.
 */
public class AttributeSelectorComponent extends Composite {
	private final TreeViewer m_viewer;
	private final boolean m_numericalsOnly;
	private MRI[] m_selection = new MRI[0];

	public AttributeSelectorComponent(Composite parent, int style, boolean numericalsOnly,
			Function<Composite, TreeViewer> treeViewerFactory) {
		super(parent, style);
		setLayout(new FillLayout());
		m_numericalsOnly = numericalsOnly;
		m_viewer = treeViewerFactory.apply(this);
		if (numericalsOnly) {
			getContentProvider().setNumericalsOnly(true);
		}
		// Kept from the events, so the choice can still be read once the dialog has closed.
		m_viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				m_selection = getSelectedAttributes(event.getStructuredSelection());
			}
		});
	}

	private MBeanTreeContentProvider getContentProvider() {
		return (MBeanTreeContentProvider) m_viewer.getContentProvider();
	}

	/**
	 * Shows the tree of the connection, reveals the expanded attributes and selects the selected
	 * ones.
	 */
	public void setInput(IConnectionHandle handle, MRI[] selected, MRI[] expanded) {
		m_viewer.setInput(handle);
		for (MRI mri : expanded) {
			TreePath path = getContentProvider().getTreePath(mri);
			if (path != null) {
				m_viewer.expandToLevel(path.getParentPath(), 1);
			}
		}
		List<TreePath> paths = new ArrayList<TreePath>();
		for (MRI mri : selected) {
			TreePath path = getContentProvider().getTreePath(mri);
			if (path != null) {
				paths.add(path);
			}
		}
		m_viewer.setSelection(new TreeSelection(paths.toArray(new TreePath[paths.size()])), true);
	}

	/**
	 * @return the selected attributes; only numerical ones when numericals only are shown
	 */
	public MRI[] getSelection() {
		return m_selection;
	}

	private MRI[] getSelectedAttributes(IStructuredSelection selection) {
		List<MRI> result = new ArrayList<MRI>();
		for (Object element : selection.toList()) {
			if (element instanceof IMRIMetaData
					&& (!m_numericalsOnly || MRIMetaDataToolkit.isNumerical((IMRIMetaData) element))) {
				result.add(((IMRIMetaData) element).getMRI());
			}
		}
		return result.toArray(new MRI[result.size()]);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		m_viewer.addSelectionChangedListener(listener);
	}
}

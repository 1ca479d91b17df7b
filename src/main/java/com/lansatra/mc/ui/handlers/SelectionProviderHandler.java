package com.lansatra.mc.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A handler that works on the current selection of a selection provider.
 */
public abstract class SelectionProviderHandler extends AbstractHandler {
	private final ISelectionProvider m_selectionProvider;

	public SelectionProviderHandler(ISelectionProvider selectionProvider) {
		m_selectionProvider = selectionProvider;
	}

	/**
	 * @return the provider's selection, empty when it is not structured
	 */
	public IStructuredSelection getSelection() {
		ISelection selection = m_selectionProvider.getSelection();
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY;
	}
}

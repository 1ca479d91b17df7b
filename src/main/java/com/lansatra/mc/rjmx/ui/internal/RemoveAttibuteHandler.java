/*
 * Command handler that removes each selected item that adapts to an MRI from the given attribute
 * set; unlike RemoveAttributeHandler, it is built through a public constructor and has no install
 * step.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.core.AdapterUtil;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.ui.handlers.SelectionProviderHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionProvider;

public class RemoveAttibuteHandler extends SelectionProviderHandler {

	private final IAttributeSet attributes;

	public RemoveAttibuteHandler(ISelectionProvider sp, IAttributeSet attributes) {
		super(sp);
		this.attributes = attributes;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Items that do not adapt to MRI are skipped, and an empty selection removes nothing.
		for (Object o : getSelection().toList()) {
			MRI mri = (MRI) AdapterUtil.getAdapter(o, MRI.class);
			if (mri != null) {
				attributes.remove(mri);
			}
		}
		return null;
	}

}

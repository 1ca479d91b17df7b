/*
 * Binds deletion of selected MRIs to a viewer: install builds the handler on the viewer's
 * selection and registers it for the workbench Delete command while the viewer's control has
 * focus, and execute removes each selected item that adapts to an MRI.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.core.AdapterUtil;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.ui.handlers.InFocusHandlerActivator;
import com.lansatra.mc.ui.handlers.SelectionProviderHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.actions.ActionFactory;

public class RemoveAttributeHandler extends SelectionProviderHandler {

	private final IAttributeSet attributes;

	/**
	 * Private, so instances come only from install, where the same viewer serves as selection
	 * provider and focus control.
	 */
	private RemoveAttributeHandler(ISelectionProvider sp, IAttributeSet attributes) {
		super(sp);
		this.attributes = attributes;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Non-MRI items are skipped, and removal goes one item at a time in selection order.
		for (Object o : getSelection().toList()) {
			MRI mri = (MRI) AdapterUtil.getAdapter(o, MRI.class);
			if (mri != null) {
				attributes.remove(mri);
			}
		}
		return null;
	}

	public static void install(Viewer viewer, IAttributeSet attributes) {
		RemoveAttributeHandler removeHandler = new RemoveAttributeHandler(viewer, attributes);
		InFocusHandlerActivator.install(viewer.getControl(), ActionFactory.DELETE.getCommandId(), removeHandler);
	}
}

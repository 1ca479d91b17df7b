package com.lansatra.mc.rjmx.ui.internal;

import java.util.EventListener;

/**
 * Listener for the attribute model events fired when adding, removing or changing attributes.
 */
interface IAttributeModelListener extends EventListener {

	/**
	 * @param event
	 *            the event describing the change.
	 * @param stateBeforeChange
	 *            the enabled state of the attributes in <code>event</code> before the change.
	 */
	public void attributeAdded(AttributeModelEvent event, boolean stateBeforeChange);

	/**
	 * Unlike attributeAdded, this gets no enabled state from before the change.
	 */
	public void attributeRemoved(AttributeModelEvent event);

	/**
	 * Fired for changes to attributes already in the model.
	 */
	public void attributeChanged(AttributeModelEvent event);
}

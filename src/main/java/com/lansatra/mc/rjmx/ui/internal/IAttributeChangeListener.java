/*
 * Callback receiving an AttributeChangeEvent through its single method.
 */
package com.lansatra.mc.rjmx.ui.internal;

import java.util.EventListener;

public interface IAttributeChangeListener extends EventListener {

	public void attributeChanged(AttributeChangeEvent event);
}

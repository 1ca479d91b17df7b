package com.lansatra.mc.ui.misc;

/**
 * Gives the tool tip text for an object, or null for none.
 */
public interface IToolTipTextProvider {
	String getToolTipText(Object object);
}

package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

/**
 * A set of attributes that the remove handlers remove selected attributes from.
 */
public interface IAttributeSet {
	boolean remove(MRI attribute);
}

package com.lansatra.mc.rjmx.subscription;

/**
 * Receives the values of subscribed MRIs, on the subscription thread.
 */
public interface IMRIValueListener {
	void valueChanged(MRIValueEvent event);
}

package com.lansatra.mc.rjmx.services;

/**
 * An attribute whose value can be written.
 */
public interface IAttribute extends IReadOnlyAttribute {
	void setValue(Object value);
}

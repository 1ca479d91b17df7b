package com.lansatra.mc.rjmx.services;

/**
 * An attribute whose value can be read.
 */
public interface IReadOnlyAttribute {
	Object getValue();
}

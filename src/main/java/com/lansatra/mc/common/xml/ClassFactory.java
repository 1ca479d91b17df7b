package com.lansatra.mc.common.xml;

/**
 * Resolves the class names read from XML; answers only the classes it allows.
 */
public interface ClassFactory {
	Class<?> forName(String name) throws ClassNotFoundException;
}

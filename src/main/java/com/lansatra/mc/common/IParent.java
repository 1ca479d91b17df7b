package com.lansatra.mc.common;

import java.util.Collection;

/**
 * A node of a tree that may have children.
 */
public interface IParent<T> {
	boolean hasChildren();

	Collection<? extends T> getChildren();
}

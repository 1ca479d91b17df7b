/*
 * Lets a label provider supply a comparable value to sort by, instead of its text.
 */
package com.lansatra.mc.rjmx.ui.column;

public interface SortObjectProvider<T> {

	Comparable<T> getSortObject(Object from);

}

package com.lansatra.mc.ui.misc;

/**
 * Something that can bring its view up to date.
 */
public interface IRefreshable {
	/**
	 * @return true if anything was refreshed
	 */
	boolean refresh();
}

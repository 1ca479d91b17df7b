package com.lansatra.mc.rjmx.ui.internal;

/**
 * Whether the views sharing this model are frozen, i.e. stop redrawing new values.
 */
public class FreezeModel {
	private volatile boolean m_freezed;

	public boolean isFreezed() {
		return m_freezed;
	}

	public void setFreezed(boolean freezed) {
		m_freezed = freezed;
	}
}

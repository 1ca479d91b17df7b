package com.lansatra.mc.rjmx.ui.internal;

import java.util.Observable;

/**
 * Whether the views sharing this model are frozen, i.e. stop redrawing new values. Observers are
 * notified when the state changes.
 */
public class FreezeModel extends Observable {
	private volatile boolean m_freezed;

	public boolean isFreezed() {
		return m_freezed;
	}

	public void setFreezed(boolean freezed) {
		if (m_freezed != freezed) {
			m_freezed = freezed;
			setChanged();
			notifyObservers();
		}
	}
}

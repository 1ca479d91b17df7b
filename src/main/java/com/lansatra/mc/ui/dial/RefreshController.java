package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.misc.IRefreshable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Refreshes its refreshables on the UI thread at a fixed interval while started. A refreshable
 * that answers false is dropped. Call start and stop on the UI thread.
 */
public class RefreshController implements Runnable {
	private static final int INTERVAL_MS = 500;
	private final Display m_display;
	private final List<IRefreshable> m_refreshables = new ArrayList<IRefreshable>();
	private boolean m_running;

	public RefreshController(Display display) {
		m_display = display;
	}

	public void add(IRefreshable refreshable) {
		m_refreshables.add(refreshable);
	}

	/**
	 * Does nothing while already started.
	 */
	public void start() {
		if (!m_running && !m_display.isDisposed()) {
			m_running = true;
			m_display.timerExec(INTERVAL_MS, this);
		}
	}

	public void stop() {
		m_running = false;
		if (!m_display.isDisposed()) {
			m_display.timerExec(-1, this);
		}
	}

	public void run() {
		if (!m_running || m_display.isDisposed()) {
			return;
		}
		for (Iterator<IRefreshable> it = m_refreshables.iterator(); it.hasNext();) {
			if (!it.next().refresh()) {
				it.remove();
			}
		}
		m_display.timerExec(INTERVAL_MS, this);
	}
}

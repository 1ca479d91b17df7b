/*
 * Owns three maps of per-MRI state, guarded by this object's monitor: the listeners, the last
 * event and the set of unavailable MRIs. The poller thread starts in the constructor and takes a
 * snapshot of the subscribed MRIs each round. It reads each value without the lock, then decides
 * the event and copies the listeners under the lock, and delivers outside it. dispose ends the
 * loop. Removing an MRI's last listener also clears its last event and unavailable mark.
 */
package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;

/**
 * Polls each subscribed MRI in a daemon thread at the plug-in's poll interval and delivers every
 * read to the MRI's listeners. A failing read gives one {@link AttributeExceptionEvent} and marks
 * the MRI unavailable; the first good read after that gives an {@link AttributeReregisteredEvent}.
 */
public final class DefaultSubscriptionService implements ISubscriptionService {
	private final IConnectionHandle m_handle;
	private final MBeanServerConnection m_connection;
	private final ITimingService m_timingService;
	/**
	 * Insertion order means MRIs are polled in the order they were first subscribed.
	 */
	private final Map<MRI, List<IMRIValueListener>> m_listeners = new LinkedHashMap<MRI, List<IMRIValueListener>>();
	private final Map<MRI, MRIValueEvent> m_lastEvents = new HashMap<MRI, MRIValueEvent>();
	private final Set<MRI> m_unavailable = new HashSet<MRI>();
	private final Thread m_thread;
	private volatile boolean m_running = true;

	public DefaultSubscriptionService(IConnectionHandle handle, MBeanServerConnection connection, ITimingService timingService) {
		m_handle = handle;
		m_connection = connection;
		m_timingService = timingService;
		// Polling starts before the constructor returns. As a daemon, the thread does not keep the
		// JVM running.
		m_thread = new Thread(new Runnable() {
			public void run() {
				pollUntilStopped();
			}
		}, "Subscription " + handle.getDescriptor().getServiceURL()); //$NON-NLS-1$
		m_thread.setDaemon(true);
		m_thread.start();
	}

	public synchronized void addMRIValueListener(MRI mri, IMRIValueListener listener) {
		List<IMRIValueListener> listeners = m_listeners.get(mri);
		if (listeners == null) {
			listeners = new ArrayList<IMRIValueListener>();
			m_listeners.put(mri, listeners);
		}
		// Duplicate adds are ignored, so a listener gets each event only once per MRI.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeMRIValueListener(MRI mri, IMRIValueListener listener) {
		List<IMRIValueListener> listeners = m_listeners.get(mri);
		// Dropping all state once the last listener is gone means a later subscription starts
		// fresh, with no stale last event or unavailable mark.
		if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
			m_listeners.remove(mri);
			m_lastEvents.remove(mri);
			m_unavailable.remove(mri);
		}
	}

	public synchronized void removeMRIValueListener(IMRIValueListener listener) {
		// Iterates over a copy because removeMRIValueListener can remove entries from m_listeners,
		// which would break iteration over the live key set.
		for (MRI mri : new ArrayList<MRI>(m_listeners.keySet())) {
			removeMRIValueListener(mri, listener);
		}
	}

	public synchronized MRIValueEvent getLastMRIValueEvent(MRI mri) {
		return m_lastEvents.get(mri);
	}

	public synchronized boolean isMRIUnavailable(MRI mri) {
		return m_unavailable.contains(mri);
	}

	/**
	 * Stops polling.
	 */
	public void dispose() {
		// Not synchronized: the volatile flag stops the loop, and the interrupt wakes a sleeping
		// poller at once.
		m_running = false;
		m_thread.interrupt();
	}

	private void pollUntilStopped() {
		while (m_running) {
			List<MRI> mris;
			synchronized (this) {
				// The snapshot lets subscriptions change while the slow remote reads run.
				mris = new ArrayList<MRI>(m_listeners.keySet());
			}
			for (MRI mri : mris) {
				// Rechecking the flag lets dispose stop the thread part way through a round.
				if (m_running) {
					poll(mri);
				}
			}
			try {
				// The interval is read each round, so a change takes effect from the next sleep.
				Thread.sleep(RJMXPlugin.getDefault().getPollInterval());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void poll(MRI mri) {
		Object value = null;
		boolean failed = false;
		try {
			// The remote read runs without the lock, so a slow server does not block listener
			// changes or queries.
			value = AttributeValueToolkit.getAttribute(m_connection, mri);
		} catch (Exception e) {
			failed = true;
		}
		long timestamp = m_timingService.getApproximateServerTime();
		MRIValueEvent event;
		List<IMRIValueListener> listeners;
		synchronized (this) {
			// The MRI may have been unsubscribed during the read; then nothing is recorded or
			// delivered.
			if (!m_listeners.containsKey(mri)) {
				return;
			}
			if (failed) {
				// add returns false if the MRI is already unavailable, so repeated failures stay
				// silent. For example, reads that fail, fail, then succeed give an exception
				// event, nothing, then a re-registered event.
				if (!m_unavailable.add(mri)) {
					return;
				}
				event = new AttributeExceptionEvent(m_handle, mri, timestamp);
			} else if (m_unavailable.remove(mri)) {
				event = new AttributeReregisteredEvent(m_handle, mri, timestamp, value);
			} else {
				event = new MRIValueEvent(m_handle, mri, timestamp, value);
			}
			m_lastEvents.put(mri, event);
			// Listeners run on a copy, outside the lock, so they may add or remove listeners
			// themselves.
			listeners = new ArrayList<IMRIValueListener>(m_listeners.get(mri));
		}
		for (IMRIValueListener listener : listeners) {
			try {
				listener.valueChanged(event);
			} catch (RuntimeException e) {
				RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Listener failed on " + event, e); //$NON-NLS-1$
			}
		}
	}
}

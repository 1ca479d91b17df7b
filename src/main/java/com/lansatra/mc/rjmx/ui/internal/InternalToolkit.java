/*
 * Warms up AWT/Swing and the chart classes once by painting a chart panel into an offscreen image
 * on the event thread, and lets other threads block until that has happened. The static preload
 * state starts as false and is replaced by the painted panel, and two monitors link the parts: the
 * class lock keeps the paint to one run, and the DialogToolkit class lock guards the state and the
 * wait/notify.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import se.hirt.greychart.GreyChartPanel;
import se.hirt.greychart.impl.DefaultXYGreyChart;

public class InternalToolkit {

	/**
	 * Logs a warning that names the key; the result is always false.
	 */
	public static boolean unsupportedKey(String key) {
		RJMXUIPlugin.getDefault().getLogger().log(
				Level.WARNING,
				"The property " + key + " is not supported by the visualizer");
		return false;
	}


	/** Internal state for Swing preload **/
	private static Object swingPreloadState = Boolean.FALSE;

	public static void preloadSwing() {
		final Runnable naiveTask = new Runnable() {

			public void run() {

				// Repeated calls may queue several tasks, but under this lock only the first one
				// to see the false state paints.
				synchronized (InternalToolkit.class) {
					// Only preload once
					if (Boolean.FALSE.equals(swingPreloadState)) {

						final GreyChartPanel panel = new GreyChartPanel(new DefaultXYGreyChart());
						final BufferedImage snapshot = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
						final Graphics graphics = snapshot.createGraphics();
						// Painting into a 100x100 image exercises the rendering path without
						// showing a window.
						panel.paint(graphics);
						// Just make sure we have used the panel
						synchronized (DialogToolkit.class) {
							swingPreloadState = panel;
							DialogToolkit.class.notifyAll();
						}
					}
				}
			}

		};
		// This will warm up AWT/Swing and load the GreyChart classes
		SwingUtilities.invokeLater(naiveTask);
	}

	/**
	 * Calling this on the event dispatch thread would block forever, because the queued preload
	 * task runs on that same thread.
	 */
	public static void waitUntilSwingPreloaded() {
		// Invoke preloading if not running.
		preloadSwing();
		synchronized (DialogToolkit.class) {
			while (Boolean.FALSE.equals(swingPreloadState)) {
				try {
					// Releases the lock until the notifyAll after the state is set; an interrupt
					// does not end the wait, since the loop checks the state again.
					DialogToolkit.class.wait();
				}
				catch (InterruptedException e) {
					continue;
				}
			}
		}
	}

}

package com.lansatra.mc.ui.misc;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs code on the UI thread of a widget, doing nothing once the widget is disposed.
 */
public final class DisplayToolkit {
	private DisplayToolkit() {
	}

	/**
	 * Runs the runnable later on the widget's UI thread, unless the widget is disposed by then.
	 * May be called from any thread.
	 */
	public static void safeAsyncExec(final Widget widget, final Runnable runnable) {
		Display display = getDisplay(widget);
		if (display != null) {
			display.asyncExec(guard(widget, runnable));
		}
	}

	/**
	 * Runs the runnable on the shell's UI thread and waits for it, unless the shell is disposed. A
	 * null shell runs it on the default display.
	 */
	public static void safeSyncExec(final Shell shell, final Runnable runnable) {
		Display display = shell == null ? Display.getDefault() : getDisplay(shell);
		if (display != null && !display.isDisposed()) {
			display.syncExec(guard(shell, runnable));
		}
	}

	/**
	 * Runs the runnable on the UI thread after the given delay, unless the control is disposed by
	 * then. Must be called on the UI thread.
	 */
	public static void safeTimerExec(final Control control, int milliseconds, final Runnable runnable) {
		Display display = getDisplay(control);
		if (display != null) {
			display.timerExec(milliseconds, guard(control, runnable));
		}
	}

	/**
	 * Places the dialog in the centre of its parent, or of the primary monitor without a parent,
	 * kept inside the monitor's client area.
	 */
	public static void placeDialogInCenter(Shell parent, Shell dialog) {
		Rectangle area = dialog.getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle around = parent != null && !parent.isDisposed() ? parent.getBounds() : area;
		Rectangle bounds = dialog.getBounds();
		int x = around.x + (around.width - bounds.width) / 2;
		int y = around.y + (around.height - bounds.height) / 2;
		x = Math.max(area.x, Math.min(x, area.x + area.width - bounds.width));
		y = Math.max(area.y, Math.min(y, area.y + area.height - bounds.height));
		dialog.setLocation(x, y);
	}

	private static Display getDisplay(Widget widget) {
		try {
			if (widget == null || widget.isDisposed() || widget.getDisplay().isDisposed()) {
				return null;
			}
			return widget.getDisplay();
		} catch (SWTException e) {
			// Disposed by the UI thread meanwhile.
			return null;
		}
	}

	private static Runnable guard(final Widget widget, final Runnable runnable) {
		return new Runnable() {
			public void run() {
				if (widget == null || !widget.isDisposed()) {
					runnable.run();
				}
			}
		};
	}
}

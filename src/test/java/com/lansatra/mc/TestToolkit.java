package com.lansatra.mc;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Test helper: the one display of the test JVM and an event loop that runs until a condition holds.
 */
public final class TestToolkit {
	private TestToolkit() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** Runs the event loop until the condition holds or the time is up; answers the condition. */
	public static boolean spinUntil(BooleanSupplier condition, long timeoutMillis) {
		Display display = display();
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return condition.getAsBoolean();
				}
			}
		}
		return true;
	}
}

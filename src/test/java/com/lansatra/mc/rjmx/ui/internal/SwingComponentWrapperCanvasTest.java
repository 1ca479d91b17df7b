/*
 * Checks that SwingComponentWrapperCanvas shows an embedded Swing component inside SWT, by
 * printing the canvas into an image and reading back the panel's colour. It also checks that
 * InternalToolkit.waitUntilSwingPreloaded returns within a time limit.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;

import java.time.Duration;

import javax.swing.JPanel;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class SwingComponentWrapperCanvasTest {

	@Test
	void canvasPaintsTheSwingComponent() {
		Shell shell = new Shell(TestToolkit.display());
		Image image = new Image(shell.getDisplay(), 30, 20);
		try {
			shell.setLayout(new FillLayout());
			JPanel panel = new JPanel();
			panel.setBackground(new java.awt.Color(10, 200, 5));
			SwingComponentWrapperCanvas canvas = new SwingComponentWrapperCanvas(shell, panel);
			// The shell, and with it the canvas filled by FillLayout, is larger than the 30×20
			// image, so the whole image is covered by the printed panel.
			shell.setSize(57, 40);
			shell.open();
			GC gc = new GC(image);
			canvas.print(gc);
			gc.dispose();
			ImageData data = image.getImageData();
			// The palette turns the raw pixel at (20, 10) into RGB, which must be the panel's
			// background 10, 200, 5.
			assertEquals(new RGB(10, 200, 5), data.palette.getRGB(data.getPixel(20, 10)));
		} finally {
			image.dispose();
			shell.dispose();
		}
	}

	@Test
	void waitUntilSwingPreloadedReturnsOnceTheChartPanelHasPainted() {
		// assertTimeoutPreemptively runs the call on another thread and fails once 20 seconds have
		// passed, so a wait that never returns cannot hang the test run.
		assertTimeoutPreemptively(Duration.ofSeconds(20), InternalToolkit::waitUntilSwingPreloaded);
	}
}

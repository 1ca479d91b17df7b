package com.lansatra.mc.rjmx.ui.internal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

import javax.swing.JComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Canvas that paints a Swing component into an AWT image on every paint and draws that image
 * through SWT.
 */
public class SwingComponentWrapperCanvas extends Canvas {
	private JComponent swingComponent;
	private ImageData imageDataSWT;
	private BufferedImage imageAWT;
	private Graphics2D graphicsAWT;
	private int lastDesiredWidth;

	/**
	 * Create a new instance, wrapping the specified Swing component.
	 */
	public SwingComponentWrapperCanvas(Composite parent, JComponent swingComponent) {
		this(parent, swingComponent, SWT.NO_BACKGROUND);
	}

	/**
	 * Create a new instance, wrapping the specified Swing component.
	 */
	public SwingComponentWrapperCanvas(Composite parent, JComponent swingComponent, int style) {
		super(parent, style);

		this.swingComponent = swingComponent;

		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
	}

	/**
	 * Paint the Swing component. Called from the paint listener of this canvas.
	 * 
	 * @param e
	 *            paint event.
	 */
	public void paint(PaintEvent e) {
		Rectangle rect = getClientArea();

		/*
		 * Get optimal width, at least what SWT ImageData can handle optimum
		 * performance.
		 */
		if ((imageDataSWT == null) || (lastDesiredWidth != rect.width)
				|| (imageDataSWT.height != rect.height)) {
			// The requested width is kept apart from the image width, which may have been padded.
			lastDesiredWidth = rect.width;

			int width = rect.width;

			/* Find first width with acceptable scanline width. */
			while (((24 * width + 7) / 8 + 2) / 3 * 3 % 4 != 0) {
				width++;
			}

			/* Create image. */
			imageAWT = new BufferedImage(width, rect.height, BufferedImage.TYPE_3BYTE_BGR);
			int scanlinePad = 3;

			// The masks are chosen to match the BGR byte order of TYPE_3BYTE_BGR.
			PaletteData vpPalette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
			byte[] byteData = ((DataBufferByte) imageAWT.getRaster().getDataBuffer())
					.getData();
			graphicsAWT = imageAWT.createGraphics();
			// The SWT image data is built over the byte array of the AWT raster.
			imageDataSWT = new ImageData(
					width, rect.height, 24, vpPalette, scanlinePad, byteData);
		}

		/* Paint, Swing style. */
		swingComponent.setSize(rect.width, rect.height);
		swingComponent.paint(graphicsAWT);

		try {
			/* Draw image. */
			Image img = new Image(e.display, imageDataSWT);

			e.gc.drawImage(img, rect.x, rect.y);
			img.dispose();
		} catch (ArrayIndexOutOfBoundsException ex) {
			/* Skip drawing this frame if the image cannot be created. */
		}
	}
}

/*
 * Wraps an AWT color for an attribute and stores it in XML as three integer settings (red, green,
 * blue) under an AttributeColorData element. getColorThumbnail draws a small SWT swatch of that
 * color the first time it is asked for and caches it. A color made with the no-argument
 * constructor has no AWT color until initializeFromXml sets one, so exporting or drawing the
 * swatch needs that call first.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;

import java.awt.Color;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class AttributeColorData implements XmlEnabled {
	public static final String TAG_ATTRIBUTE_COLOR_DATA = "AttributeColorData";
	public static final String SETTING_RED_VALUE = "RedValue";
	public static final String SETTING_GREEN_VALUE = "GreenValue";
	public static final String SETTING_BLUE_VALUE = "BlueValue";
	
	/**
	 * Stays null with the no-argument constructor until initializeFromXml runs; exportToXml and
	 * getColorThumbnail dereference it.
	 */
	private Color awtColor;
	/**
	 * Created on first request and reused afterwards, so a later change to awtColor is not
	 * reflected in an already drawn thumbnail.
	 */
	private Image colorThumbnail;

	public AttributeColorData() {	
	}
	
	public AttributeColorData(Color c) {
		awtColor = c;
	}

	public Color getAWTColor() {
		return awtColor;
	}

	/**
	 * Draws a white 15x15 square, fills the inner 13x13 area at (1,1) with the attribute color,
	 * then outlines that area in black. Each temporary SWT Color is disposed as soon as it has
	 * been used, because SWT colors hold native resources.
	 */
	public Image getColorThumbnail() {
		if (colorThumbnail == null) {
			colorThumbnail = new Image(Display.getDefault(), GraphSettingRegistry.THUMBNAIL_SIZE,
					GraphSettingRegistry.THUMBNAIL_SIZE);
			GC gc = new GC(colorThumbnail);
			org.eclipse.swt.graphics.Color c = new org.eclipse.swt.graphics.Color(
					Display.getDefault(), 255, 255, 255);
			gc.setBackground(c);
			gc.fillRectangle(0, 0, 15, 15);

			c.dispose();
			c = new org.eclipse.swt.graphics.Color(Display.getDefault(),
					awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
			gc.setBackground(c);
			gc.fillRectangle(1, 1, 13, 13);

			c.dispose();
			c = new org.eclipse.swt.graphics.Color(Display.getDefault(), 0, 0, 0);
			gc.setForeground(c);
			gc.drawRectangle(1, 1, 13, 13);

			c.dispose();
			gc.dispose();
		}
		return colorThumbnail;
	}

	public void exportToXml(Element parentNode) {
		Element e = XmlToolkit.createElement(parentNode, getComponentTag());
		XmlToolkit.setSetting(e, SETTING_RED_VALUE, Integer.toString(awtColor.getRed()));
		XmlToolkit.setSetting(e, SETTING_GREEN_VALUE, Integer.toString(awtColor.getGreen()));
		XmlToolkit.setSetting(e, SETTING_BLUE_VALUE, Integer.toString(awtColor.getBlue()));		
	}

	public String getComponentTag() {
		return TAG_ATTRIBUTE_COLOR_DATA;
	}

	/**
	 * A missing setting yields null, which makes Integer.parseInt throw NumberFormatException; a
	 * component outside 0..255 makes the AWT Color constructor throw IllegalArgumentException.
	 */
	public void initializeFromXml(Element node) throws Exception {
		awtColor = new Color(
			Integer.parseInt(XmlToolkit.getSetting(node, SETTING_RED_VALUE, null)),
			Integer.parseInt(XmlToolkit.getSetting(node, SETTING_GREEN_VALUE, null)),
			Integer.parseInt(XmlToolkit.getSetting(node, SETTING_BLUE_VALUE, null)));		
	}
}

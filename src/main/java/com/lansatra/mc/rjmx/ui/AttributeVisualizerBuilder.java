package com.lansatra.mc.rjmx.ui;

/**
 * Property keys understood by {@link IAttributeVisualizer}s.
 */
public final class AttributeVisualizerBuilder {
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String TITLE_AXIS_X = "title.axis.x"; //$NON-NLS-1$
	public static final String TITLE_AXIS_Y = "title.axis.y"; //$NON-NLS-1$

	private AttributeVisualizerBuilder() {
	}
}

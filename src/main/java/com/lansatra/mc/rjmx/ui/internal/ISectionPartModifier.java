package com.lansatra.mc.rjmx.ui.internal;

import org.eclipse.ui.forms.SectionPart;

/**
 * Section parts that implement this will have its <code>modifySectionPart(SectionPart)</code> method called
 * when the section part is created.
 */
public interface ISectionPartModifier {
	/**
	 * Name of the configuration element that declares a modifier. Extension entries registering
	 * implementations must use this exact name.
	 */
	final String SECTION_PART_MODIFIER = "SectionPartModifier"; // The config element name (entry point)
	public void modifySectionPart(SectionPart section);
}

package com.lansatra.mc.ui.site;

import org.eclipse.swt.events.FocusAdapter;

/**
 * The focus listener of a site's controls. A site keeps no focus state, so it does nothing.
 */
public class SiteFocusListener extends FocusAdapter {

	public SiteFocusListener(SectionSite site) {
	}
}

package com.lansatra.mc.common.util;

import java.io.File;

/**
 * Locates the folder where settings are kept.
 */
public final class SettingsToolkit {
	private static final String PROPERTY_SETTINGS_FOLDER = "lansatra.mc.settings"; //$NON-NLS-1$

	private SettingsToolkit() {
	}

	/**
	 * @return the folder named by the system property {@code lansatra.mc.settings}, else
	 *         {@code ${user.home}/.lansatra-mc}; created if missing
	 */
	public static File getSettingsFolder() {
		String path = System.getProperty(PROPERTY_SETTINGS_FOLDER);
		File folder = path != null ? new File(path) : new File(System.getProperty("user.home"), ".lansatra-mc"); //$NON-NLS-1$ //$NON-NLS-2$
		folder.mkdirs();
		return folder;
	}
}

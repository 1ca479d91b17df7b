package com.lansatra.mc.ui;

import com.lansatra.mc.common.util.SettingsToolkit;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Font;

/**
 * The shared UI singleton: table fonts, the preference store kept in the settings folder and the
 * commands that handlers are activated for.
 */
public final class UIPlugin {
	public static final String PREFERENCE_ACCESSIBILITY_MODE = "accessibility.mode"; //$NON-NLS-1$
	private static final String PREFERENCE_FILE = "ui-preferences.properties"; //$NON-NLS-1$
	private static final String COMMAND_CATEGORY = "com.lansatra.mc.ui.commands"; //$NON-NLS-1$
	private static UIPlugin s_plugin;

	private final Logger m_logger = Logger.getLogger("com.lansatra.mc.ui"); //$NON-NLS-1$
	private final FontColorToolkit m_fontColorToolkit = new FontColorToolkit();
	private final CommandManager m_commandManager = new CommandManager();
	private PreferenceStore m_preferenceStore;

	/**
	 * Fonts for tables, taken from the JFace font registry, so they live as long as the display.
	 */
	public static final class FontColorToolkit {
		public Font getNormalTableFont() {
			return JFaceResources.getDefaultFont();
		}

		public Font getBoldTableFont() {
			return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		}
	}

	private UIPlugin() {
		m_commandManager.getCategory(COMMAND_CATEGORY).define("Commands", null); //$NON-NLS-1$
	}

	public static synchronized UIPlugin getDefault() {
		if (s_plugin == null) {
			s_plugin = new UIPlugin();
		}
		return s_plugin;
	}

	public FontColorToolkit getFontColorToolkit() {
		return m_fontColorToolkit;
	}

	public Logger getLogger() {
		return m_logger;
	}

	/**
	 * The store is read from the settings folder on first use and saved on every change.
	 */
	public synchronized IPreferenceStore getPreferenceStore() {
		if (m_preferenceStore == null) {
			final PreferenceStore store = new PreferenceStore(
					new File(SettingsToolkit.getSettingsFolder(), PREFERENCE_FILE).getPath());
			store.setDefault(PREFERENCE_ACCESSIBILITY_MODE, false);
			try {
				store.load();
			} catch (IOException e) {
				// No file yet: the defaults apply.
			}
			store.addPropertyChangeListener(new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					try {
						store.save();
					} catch (IOException e) {
						m_logger.log(Level.WARNING, "Could not save the preferences", e); //$NON-NLS-1$
					}
				}
			});
			m_preferenceStore = store;
		}
		return m_preferenceStore;
	}

	/**
	 * Answers the command with the given id, defining it on first use.
	 */
	public synchronized Command getCommand(String commandId) {
		Command command = m_commandManager.getCommand(commandId);
		if (!command.isDefined()) {
			Category category = m_commandManager.getCategory(COMMAND_CATEGORY);
			command.define(commandId, null, category);
		}
		return command;
	}
}

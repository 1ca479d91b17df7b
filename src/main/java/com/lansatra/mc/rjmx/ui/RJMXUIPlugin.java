/*
 * Lazily created UI singleton. The first getDefault builds it, and its constructor registers a
 * factory with RJMXPlugin that builds a GraphSettingRegistry for each connection from the
 * connection's GUID and meta data service. Images are cached in a registry made on first use.
 * Dialog settings are loaded on first request and saved by a shutdown hook.
 */
package com.lansatra.mc.rjmx.ui;

import com.lansatra.mc.common.util.SettingsToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.ui.internal.GraphSettingRegistry;

import java.io.File;
import java.io.IOException;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The RJMX UI singleton: images, logger and dialog settings. Creating it registers the
 * per-connection {@link GraphSettingRegistry}.
 */
public final class RJMXUIPlugin {
	private static final String DIALOG_SETTINGS_FILE = "rjmx-ui-dialog-settings.xml"; //$NON-NLS-1$
	/**
	 * Guarded by the class monitor through the synchronized getDefault.
	 */
	private static RJMXUIPlugin s_plugin;

	private final Logger m_logger = Logger.getLogger("com.lansatra.mc.rjmx.ui"); //$NON-NLS-1$
	private ImageRegistry m_images;
	private IDialogSettings m_dialogSettings;

	private RJMXUIPlugin() {
		// This registration runs once per JVM, since the constructor is only reached from
		// getDefault while s_plugin is null.
		RJMXPlugin.getDefault().registerConnectionService(GraphSettingRegistry.class,
				new Function<IConnectionHandle, GraphSettingRegistry>() {
					public GraphSettingRegistry apply(IConnectionHandle handle) {
						// Unlike the services in the subscription package, this asks with
						// getServiceOrNull rather than getServiceOrDummy.
						return new GraphSettingRegistry(handle.getDescriptor().getGUID(),
								handle.getServiceOrNull(IMRIMetaDataService.class));
					}
				});
	}

	public static synchronized RJMXUIPlugin getDefault() {
		if (s_plugin == null) {
			s_plugin = new RJMXUIPlugin();
		}
		return s_plugin;
	}

	public ImageDescriptor getMCImageDescriptor(String name) {
		// The path is resolved relative to this class's package, under its icons folder.
		return ImageDescriptor.createFromURL(RJMXUIPlugin.class.getResource("icons/" + name)); //$NON-NLS-1$
	}

	/**
	 * Must be called on the UI thread; the images live as long as its display.
	 */
	public synchronized Image getImage(String name) {
		// Made on first use, so no display is needed until an image is asked for.
		if (m_images == null) {
			m_images = new ImageRegistry();
		}
		// Each name's descriptor is registered once; the registry then makes and caches the image
		// on get.
		if (m_images.getDescriptor(name) == null) {
			m_images.put(name, getMCImageDescriptor(name));
		}
		return m_images.get(name);
	}

	public Logger getLogger() {
		return m_logger;
	}

	/**
	 * The settings are read from the settings folder on first use and written back when the JVM
	 * exits.
	 */
	public synchronized IDialogSettings getMCDialogSettings() {
		if (m_dialogSettings == null) {
			// A missing file leaves the settings empty, and an unreadable one is logged and also
			// leaves them empty.
			final DialogSettings settings = new DialogSettings("RJMXUI"); //$NON-NLS-1$
			final File file = new File(SettingsToolkit.getSettingsFolder(), DIALOG_SETTINGS_FILE);
			if (file.isFile()) {
				try {
					settings.load(file.getPath());
				} catch (IOException e) {
					m_logger.log(Level.WARNING, "Could not read dialog settings", e); //$NON-NLS-1$
				}
			}
			// The hook is added only once, because m_dialogSettings is set in the same
			// synchronized block. It saves whatever the settings hold at exit.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						settings.save(file.getPath());
					} catch (IOException e) {
						m_logger.log(Level.WARNING, "Could not save dialog settings", e); //$NON-NLS-1$
					}
				}
			});
			m_dialogSettings = settings;
		}
		return m_dialogSettings;
	}
}

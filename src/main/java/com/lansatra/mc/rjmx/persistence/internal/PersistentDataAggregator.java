package com.lansatra.mc.rjmx.persistence.internal;

import com.lansatra.mc.common.util.SettingsToolkit;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeExceptionEvent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes bundles to the persistence folder ({@code persistence} in the settings folder): each
 * bundle gets a folder with its meta data in {@code bundle.xml} and, per MRI, a text file of lines
 * {@code timestamp<TAB>value}.
 */
public final class PersistentDataAggregator {
	private static final String FILE_BUNDLE_META_DATA = "bundle.xml"; //$NON-NLS-1$

	private final ISubscriptionService m_subscriptionService;
	private final Map<AttributeBundleModel, Bundle> m_bundles = new HashMap<AttributeBundleModel, Bundle>();

	private static final class Bundle implements IMRIValueListener {
		private final File m_folder;
		private MRI[] m_mris = new MRI[0];

		Bundle(File folder) {
			m_folder = folder;
		}

		public void valueChanged(MRIValueEvent event) {
			if (event instanceof AttributeExceptionEvent) {
				return;
			}
			String line = event.getTimestamp() + "\t" + event.getValue() + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
			try {
				Files.write(getValueFile(m_folder, event.getSubscriptionAttribute()).toPath(),
						line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Could not persist " + event, e); //$NON-NLS-1$
			}
		}
	}

	public PersistentDataAggregator(ISubscriptionService subscriptionService) {
		m_subscriptionService = subscriptionService;
	}

	public static File getPersistenceFolder() {
		return new File(SettingsToolkit.getSettingsFolder(), "persistence"); //$NON-NLS-1$
	}

	/**
	 * @return the file that the values of the MRI in a bundle folder are written to
	 */
	public static File getValueFile(File bundleFolder, MRI mri) {
		return new File(bundleFolder, URLEncoder.encode(mri.getQualifiedName(), StandardCharsets.UTF_8) + ".txt"); //$NON-NLS-1$
	}

	/**
	 * Writes the model's bundle meta data and from now on every new value of the MRIs. Called
	 * again for the same model, it rewrites the meta data and persists the new set of MRIs.
	 * 
	 * @return the folder of the bundle
	 */
	public synchronized File enablePersistence(AttributeBundleModel model, MRI[] mris) throws IOException {
		Bundle bundle = m_bundles.get(model);
		if (bundle == null) {
			File root = getPersistenceFolder();
			root.mkdirs();
			bundle = new Bundle(Files.createTempDirectory(root.toPath(), "bundle-" + System.currentTimeMillis() + "-").toFile()); //$NON-NLS-1$ //$NON-NLS-2$
			m_bundles.put(model, bundle);
		}
		writeMetaData(model, new File(bundle.m_folder, FILE_BUNDLE_META_DATA));
		unsubscribe(bundle);
		bundle.m_mris = mris.clone();
		for (MRI mri : bundle.m_mris) {
			m_subscriptionService.addMRIValueListener(mri, bundle);
		}
		return bundle.m_folder;
	}

	/**
	 * Stops persisting the model's values.
	 */
	public synchronized void disablePersistence(AttributeBundleModel model) throws IOException {
		Bundle bundle = m_bundles.remove(model);
		if (bundle != null) {
			unsubscribe(bundle);
		}
	}

	private void unsubscribe(Bundle bundle) {
		for (MRI mri : bundle.m_mris) {
			m_subscriptionService.removeMRIValueListener(mri, bundle);
		}
	}

	private static void writeMetaData(AttributeBundleModel model, File file) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("bundle"); //$NON-NLS-1$
			document.appendChild(root);
			model.createBundleMetaData(root);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException("Could not write " + file, e); //$NON-NLS-1$
		}
	}
}

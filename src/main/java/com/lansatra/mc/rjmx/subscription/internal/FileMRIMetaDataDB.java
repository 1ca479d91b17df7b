package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Meta data values of MRIs per connection, kept in a properties file.
 */
public final class FileMRIMetaDataDB {
	private final File m_file;
	private final Properties m_properties = new Properties();
	private final Properties m_defaults = new Properties();

	public FileMRIMetaDataDB(File file) {
		m_file = file;
		try (InputStream in = FileMRIMetaDataDB.class.getResourceAsStream("default-metadata.properties")) { //$NON-NLS-1$
			m_defaults.load(in);
		} catch (IOException e) {
			RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Could not read the default meta data", e); //$NON-NLS-1$
		}
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				m_properties.load(in);
			} catch (IOException e) {
				RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Could not read " + file, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the stored value, else the default for the MRI, a String, or null
	 */
	public synchronized Object getMetaData(String uid, MRI mri, String key) {
		String value = m_properties.getProperty(createKey(uid, mri, key));
		return value != null ? value : m_defaults.getProperty(key + '|' + mri.getQualifiedName());
	}

	/**
	 * Stores the value, or removes it when null, and writes the file.
	 */
	public synchronized void setMetaData(String uid, MRI mri, String key, String value) {
		if (value == null) {
			m_properties.remove(createKey(uid, mri, key));
		} else {
			m_properties.setProperty(createKey(uid, mri, key), value);
		}
		m_file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(m_file)) {
			m_properties.store(out, null);
		} catch (IOException e) {
			RJMXPlugin.getDefault().getLogger().log(Level.WARNING, "Could not write " + m_file, e); //$NON-NLS-1$
		}
	}

	private static String createKey(String uid, MRI mri, String key) {
		return uid + '|' + key + '|' + mri.getQualifiedName();
	}
}

package com.lansatra.mc.rjmx.subscription;

/**
 * Meta data of MRIs: from the server, and stored values kept per connection.
 */
public interface IMRIMetaDataService {

	/**
	 * @return the meta data of the MRI; its value type is null when the server does not know it
	 */
	IMRIMetaData getMetaData(MRI mri);

	/**
	 * @return the stored value of the key for the MRI, or null
	 */
	Object getMetaData(MRI mri, String key);

	void setMetaData(MRI mri, String key, String value);
}

package com.lansatra.mc.rjmx.subscription.storage.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

/**
 * Keeps the values delivered for MRIs that have a storage.
 */
public interface IAttributeStorageService {

	/**
	 * @return a new handle on the MRI's storage, or null if it has none; the storage is dropped
	 *         when its last handle is disposed
	 */
	AttributeStorageHandle getAttributeStorage(MRI mri);

	/**
	 * Gives the MRI a storage; from then on its delivered values are kept there.
	 */
	void setAttributeStorage(MRI mri, BufferingAttributeStorage storage);
}

package com.lansatra.mc.rjmx.subscription;

/**
 * Polls subscribed MRIs and hands their values to listeners.
 */
public interface ISubscriptionService {

	/**
	 * Subscribes the listener to the MRI; the MRI is polled while it has listeners.
	 */
	void addMRIValueListener(MRI mri, IMRIValueListener listener);

	void removeMRIValueListener(MRI mri, IMRIValueListener listener);

	/**
	 * Removes the listener from every MRI.
	 */
	void removeMRIValueListener(IMRIValueListener listener);

	/**
	 * @return the last event delivered for the MRI, or null
	 */
	MRIValueEvent getLastMRIValueEvent(MRI mri);

	/**
	 * @return true if the last read of the MRI failed
	 */
	boolean isMRIUnavailable(MRI mri);
}

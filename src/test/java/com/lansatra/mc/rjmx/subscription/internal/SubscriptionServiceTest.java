/*
 * Registers a sample MBean on the platform MBean server and exports it over a local connector,
 * with one connection handle shared by every test. The tests expect values to arrive about once
 * per poll interval, and removing a listener to stop delivery and clear the last value. A failing
 * attribute should be reported once as unavailable, then as re-registered on recovery. Metadata
 * set through the service should land in the file store. The server and handle are opened once for
 * the class, and the bean is unregistered after all tests.
 */
package com.lansatra.mc.rjmx.subscription.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.util.SettingsToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.subscription.MRIValue;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.management.StandardMBean;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SubscriptionServiceTest {
	private static final MRI COUNTER = MRI.createFromQualifiedName("attribute://test.rjmx.subscription:type=Sample/Counter");
	/**
	 * LOAD uses COUNTER's object name, so both attributes are read from the same sample bean.
	 */
	private static final MRI LOAD = new MRI(COUNTER.getObjectName(), "Load");
	private static final MRI HEAP_USED = MRI.createFromQualifiedName("attribute://java.lang:type=Memory/HeapMemoryUsage/used");
	/**
	 * A single instance, so tests can change its load directly while it stays registered.
	 */
	private static final Sample SAMPLE = new Sample();
	private static LocalJMXServer s_server;
	private static IConnectionHandle s_handle;

	public interface SampleMBean {
		int getCounter();

		double getLoad();
	}

	/** A negative load fails to read. */
	public static class Sample implements SampleMBean {
		private int m_counter;
		/**
		 * Volatile so a value set by the test thread is seen by the thread that reads the
		 * attribute.
		 */
		volatile double m_load = 0.5;

		/**
		 * Each read increments the counter, so consecutive polled values must differ by exactly
		 * one; synchronized keeps overlapping reads from losing an increment.
		 */
		public synchronized int getCounter() {
			return ++m_counter;
		}

		public double getLoad() {
			// A negative load makes the read throw, which is how the failing-attribute test makes
			// the attribute unavailable.
			if (m_load < 0) {
				throw new IllegalStateException("down");
			}
			return m_load;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		LocalJMXServer.getMBeanServer().registerMBean(new StandardMBean(SAMPLE, SampleMBean.class), COUNTER.getObjectName());
		s_server = LocalJMXServer.start();
		s_handle = s_server.connect();
	}

	@AfterAll
	static void stop() throws Exception {
		s_handle.close();
		s_server.close();
		LocalJMXServer.getMBeanServer().unregisterMBean(COUNTER.getObjectName());
	}

	/**
	 * One listener receives events for several MRIs, so this keeps only those whose subscription
	 * attribute equals the given one.
	 */
	private static List<MRIValueEvent> of(List<MRIValueEvent> events, MRI mri) {
		return events.stream().filter(e -> e.getSubscriptionAttribute().equals(mri)).collect(Collectors.toList());
	}

	private static void pause(int intervals) throws InterruptedException {
		// The poll interval is passed to Thread.sleep, so it is in milliseconds; with an interval
		// of 1000, pause(3) sleeps 3000 ms.
		Thread.sleep(intervals * RJMXPlugin.getDefault().getPollInterval());
	}

	@Test
	void subscribedAttributeAndCompositeItemDeliverValuesAtTheInterval() throws Exception {
		ISubscriptionService service = s_handle.getServiceOrThrow(ISubscriptionService.class);
		List<MRIValueEvent> events = new CopyOnWriteArrayList<MRIValueEvent>();
		IMRIValueListener listener = events::add;
		service.addMRIValueListener(COUNTER, listener);
		service.addMRIValueListener(HEAP_USED, listener);
		assertTrue(TestToolkit.spinUntil(() -> of(events, COUNTER).size() >= 5 && of(events, HEAP_USED).size() >= 5, 10000));
		List<MRIValueEvent> counted = of(events, COUNTER);
		for (int i = 1; i < counted.size(); i++) {
			assertEquals((Integer) counted.get(i - 1).getValue() + 1, counted.get(i).getValue());
			long step = counted.get(i).getTimestamp() - counted.get(i - 1).getTimestamp();
			// Each step must be at least half the poll interval; with an interval of 1000, a step
			// of 400 ms fails.
			assertTrue(step >= RJMXPlugin.getDefault().getPollInterval() / 2, "step " + step);
		}
		assertTrue((Long) of(events, HEAP_USED).get(0).getValue() > 0);
		assertSame(s_handle, service.getLastMRIValueEvent(HEAP_USED).getConnectionHandle());

		service.removeMRIValueListener(listener);
		// Two intervals let any poll already under way deliver. The count must then stay fixed for
		// three more, and with no listener left the service keeps no last value.
		pause(2);
		int delivered = events.size();
		pause(3);
		assertEquals(delivered, events.size());
		assertNull(service.getLastMRIValueEvent(COUNTER));
	}

	@Test
	void failingAttributeIsUnavailableUntilItRecovers() throws Exception {
		ISubscriptionService service = s_handle.getServiceOrThrow(ISubscriptionService.class);
		List<MRIValueEvent> events = new CopyOnWriteArrayList<MRIValueEvent>();
		// The load is made negative before subscribing so that the very first read fails.
		SAMPLE.m_load = -1;
		service.addMRIValueListener(LOAD, events::add);
		assertTrue(TestToolkit.spinUntil(() -> !events.isEmpty(), 10000));
		assertSame(MRIValue.UNAVAILABLE_VALUE, assertInstanceOf(AttributeExceptionEvent.class, events.get(0)).getValue());
		assertTrue(service.isMRIUnavailable(LOAD));
		pause(3);
		// Three intervals pass while the read keeps failing, yet only the first failure produces
		// an event.
		assertEquals(1, events.size(), "one event while it stays unavailable");

		SAMPLE.m_load = 0.5;
		// After recovery the expected sequence is a re-registered event carrying the value 0.5,
		// then an ordinary MRIValueEvent.
		assertTrue(TestToolkit.spinUntil(() -> events.size() >= 3, 10000));
		assertEquals(0.5, assertInstanceOf(AttributeReregisteredEvent.class, events.get(1)).getValue());
		assertEquals(MRIValueEvent.class, events.get(2).getClass());
		assertFalse(service.isMRIUnavailable(LOAD));
	}

	@Test
	void metaDataFromServerAndStore() throws Exception {
		IMRIMetaDataService service = s_handle.getServiceOrThrow(IMRIMetaDataService.class);
		// An attribute the bean does not have still yields metadata, only with no value type.
		assertNull(service.getMetaData(new MRI(LOAD.getObjectName(), "Missing")).getValueType());
		assertEquals("HeapMemoryUsage/used", MRIMetaDataToolkit.getDisplayName(s_handle, HEAP_USED));

		service.setMetaData(COUNTER, AttributeToolkit.KEY_UNIT, "bytes");
		File file = new File(SettingsToolkit.getSettingsFolder(), "mri-metadata.properties");
		// The file store is keyed by the connection descriptor's GUID as well as the MRI and key.
		assertEquals("bytes", new FileMRIMetaDataDB(file).getMetaData(s_handle.getDescriptor().getGUID(), COUNTER, AttributeToolkit.KEY_UNIT));
		service.setMetaData(COUNTER, AttributeToolkit.KEY_MULTIPLIER, "lots");
		// A multiplier that cannot be read as a number gives null.
		assertNull(AttributeToolkit.getMultiplier(s_handle, COUNTER));
		// Both keys go back to null so later tests do not see these values.
		service.setMetaData(COUNTER, AttributeToolkit.KEY_UNIT, null);
		service.setMetaData(COUNTER, AttributeToolkit.KEY_MULTIPLIER, null);
	}
}

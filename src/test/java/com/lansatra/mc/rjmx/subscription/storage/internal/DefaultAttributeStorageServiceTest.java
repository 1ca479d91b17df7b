/*
 * Connects to a local server, attaches a three-element buffering storage to heap usage, and reads
 * it through two handles. The test expects the buffer to keep only the newest values. The storage
 * should stay while any handle is open, and once the last one is disposed both the storage and the
 * polling of the attribute should go away.
 */
package com.lansatra.mc.rjmx.subscription.storage.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class DefaultAttributeStorageServiceTest {
	private static final MRI HEAP_USED = MRI.createFromQualifiedName("attribute://java.lang:type=Memory/HeapMemoryUsage/used");

	/**
	 * Drains a handle's iterator into a list so the stored events can be counted and searched.
	 */
	private static List<MRIValueEvent> stored(AttributeStorageHandle handle) {
		List<MRIValueEvent> events = new ArrayList<MRIValueEvent>();
		handle.iterator().forEachRemaining(events::add);
		return events;
	}

	@Test
	void storageKeepsNewestValuesAndIsDroppedWithItsLastHandle() throws Exception {
		try (LocalJMXServer server = LocalJMXServer.start()) {
			IConnectionHandle handle = server.connect();
			try {
				DefaultAttributeStorageService service = (DefaultAttributeStorageService) handle
						.getServiceOrThrow(IAttributeStorageService.class);
				assertNull(service.getAttributeStorage(HEAP_USED));
				BufferingAttributeStorage storage = new BufferingAttributeStorage(3);
				service.setAttributeStorage(HEAP_USED, storage);
				AttributeStorageHandle first = service.getAttributeStorage(HEAP_USED);
				AttributeStorageHandle second = service.getAttributeStorage(HEAP_USED);
				List<MRIValueEvent> told = new CopyOnWriteArrayList<MRIValueEvent>();
				first.setStorageListener((type, event) -> told.add(event));
				// Five events against a capacity of three means at least two were dropped, so the
				// first one told cannot still be stored.
				assertTrue(TestToolkit.spinUntil(() -> told.size() >= 5, 10000));
				List<MRIValueEvent> kept = stored(second);
				assertEquals(3, kept.size());
				assertFalse(kept.contains(told.get(0)));

				first.dispose();
				// Only first is disposed and second is open, so a handle is still found; getting
				// it opens one more, which must be disposed too.
				AttributeStorageHandle probe = service.getAttributeStorage(HEAP_USED);
				assertNotNull(probe, "a handle is still open");
				probe.dispose();
				second.dispose();
				assertNull(service.getAttributeStorage(HEAP_USED));
				// With every handle gone the attribute is no longer subscribed, so no last value
				// remains.
				assertNull(handle.getServiceOrThrow(ISubscriptionService.class).getLastMRIValueEvent(HEAP_USED), "no longer polled");
			} finally {
				handle.close();
			}
		}
	}
}

package com.lansatra.mc.rjmx.persistence.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.storage.internal.DefaultAttributeStorageService;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class PersistentDataAggregatorTest {
	private static final MRI HEAP_USED = MRI.createFromQualifiedName("attribute://java.lang:type=Memory/HeapMemoryUsage/used"); //$NON-NLS-1$
	private static final MRI THREADS = MRI.createFromQualifiedName("attribute://java.lang:type=Threading/ThreadCount"); //$NON-NLS-1$

	private static List<String> lines(File file) {
		try {
			return file.isFile() ? Files.readAllLines(file.toPath()) : List.of();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	void persistenceWritesMetaDataAndValuesUntilDisabled() throws Exception {
		AttributeBundleModel model = new AttributeBundleModel() {
			public Element createBundleMetaData(Element parent) {
				Element chart = XmlToolkit.createElement(parent, "chart"); //$NON-NLS-1$
				XmlSerializerToolkit.exportToXml(HEAP_USED, chart);
				return chart;
			}
		};
		try (LocalJMXServer server = LocalJMXServer.start()) {
			IConnectionHandle handle = server.connect();
			try {
				PersistentDataAggregator aggregator = ((DefaultAttributeStorageService) handle
						.getServiceOrThrow(IAttributeStorageService.class)).getPersistentDataAggregator();
				File bundle = aggregator.enablePersistence(model, new MRI[] {HEAP_USED});
				assertEquals(PersistentDataAggregator.getPersistenceFolder(), bundle.getParentFile());
				String metaData = Files.readString(new File(bundle, "bundle.xml").toPath()); //$NON-NLS-1$
				assertTrue(metaData.contains("<AttributeName>" + HEAP_USED.getQualifiedName() + "</AttributeName>"), metaData); //$NON-NLS-1$ //$NON-NLS-2$
				File heapFile = PersistentDataAggregator.getValueFile(bundle, HEAP_USED);
				assertTrue(TestToolkit.spinUntil(() -> lines(heapFile).size() >= 3, 10000));
				assertTrue(lines(heapFile).get(0).matches("\\d+\t\\d+"), lines(heapFile).get(0)); //$NON-NLS-1$

				// enabled again with another set: the same bundle persists the new set only
				assertEquals(bundle, aggregator.enablePersistence(model, new MRI[] {THREADS}));
				File threadsFile = PersistentDataAggregator.getValueFile(bundle, THREADS);
				assertTrue(TestToolkit.spinUntil(() -> lines(threadsFile).size() >= 2, 10000));
				int heapLines = lines(heapFile).size();

				aggregator.disablePersistence(model);
				Thread.sleep(2 * RJMXPlugin.getDefault().getPollInterval());
				int threadLines = lines(threadsFile).size();
				Thread.sleep(4 * RJMXPlugin.getDefault().getPollInterval());
				assertEquals(threadLines, lines(threadsFile).size());
				assertTrue(lines(heapFile).size() <= heapLines + 1);
			} finally {
				handle.close();
			}
		}
	}
}

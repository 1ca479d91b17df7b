/*
 * Checks that an MRI survives conversion to its qualified name and back, even when object name
 * values hold slashes, quotes and percent signs. Names lacking the scheme prefix or a data path
 * must be rejected.
 */
package com.lansatra.mc.rjmx.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class MRITest {

	@Test
	void qualifiedNameRoundTripsWhereObjectNamesHoldSlashesAndPercents() throws Exception {
		for (String[] nameAndPath : new String[][] {{"java.lang:type=Memory", "HeapMemoryUsage/used"},
				{"app:type=Manager,context=/shop/cart", "activeSessions"},
				{"app:type=File,path=\"/a/b%2F:c\"", "Size"}}) {
			MRI mri = new MRI(new ObjectName(nameAndPath[0]), nameAndPath[1]);
			MRI read = MRI.createFromQualifiedName(mri.getQualifiedName());
			assertEquals(mri, read);
			assertEquals(nameAndPath[1], read.getDataPath());
			assertEquals(mri.getQualifiedName(), read.toString());
		}
		// An MRI built on another MRI joins the two data paths with a slash.
		assertEquals("attribute://java.lang:type=Memory/HeapMemoryUsage/used",
				new MRI(new MRI(new ObjectName("java.lang:type=Memory"), "HeapMemoryUsage"), "used").getQualifiedName());
		assertThrows(IllegalArgumentException.class, () -> new MRI("java.lang:type=Memory/HeapMemoryUsage"));
		assertThrows(IllegalArgumentException.class, () -> new MRI("attribute://java.lang:type=Memory"));
	}
}

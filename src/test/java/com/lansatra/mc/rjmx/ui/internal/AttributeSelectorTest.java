/*
 * Tests the attribute picker dialog by browsing the probe's MBean tree and checking what show
 * returns for each way the dialog is closed. Each test queues its dialog steps with inNextDialog
 * before constructing and showing the dialog, because show blocks until the dialog closes. The
 * constructor flags differ between tests, and each test checks the behaviour that its flags lead
 * to: multi-selection, whether OK is enabled, and which attributes are listed.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class AttributeSelectorTest extends AttributeUITestBase {

	@Test
	void browsesMBeanTreeAndReturnsPreselectedAndPickedAttributes() {
		inNextDialog(PICKER, dialog -> {
			Tree tree = find(dialog, Tree.class).get(0);
			assertTrue(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			// The preselected Count starts selected, so OK is enabled before any pick.
			assertEquals("Count", tree.getSelection()[0].getText());
			assertTrue(texts(tree.getItems()).contains("java.lang"));
			TreeItem[] attributes = openProbe(dialog);
			assertEquals(List.of("Count", "Label", "Usage"), texts(attributes));
			TreeItem[] items = expand(item(attributes, "Usage"));
			assertEquals(List.of("committed", "init", "max", "used"), texts(items));
			// The new selection replaces the preselected Count, so only Label and Usage/used come
			// back.
			select(item(attributes, "Label"), item(items, "used"));
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		MRI[] picked = new AttributeSelectorDialog(null, true, false).show(s_handle, new MRI[] {mri("Count")}, new MRI[0]);
		// The result is compared as a set, so the order returned by show does not matter.
		assertEquals(Set.of(mri("Label"), mri("Usage/used")), Set.of(picked));
	}

	@Test
	void okNeedsAnAttributeAndCancelGivesNone() {
		inNextDialog(PICKER, dialog -> {
			Tree tree = find(dialog, Tree.class).get(0);
			// With the second constructor argument false, the tree does not allow multiple
			// selection.
			assertEquals(0, tree.getStyle() & SWT.MULTI);
			assertFalse(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			assertTrue(item(tree.getItems(), DOMAIN).getExpanded());
			TreeItem[] attributes = openProbe(dialog);
			// Selecting a folder node such as the domain keeps OK disabled, because only
			// attributes count.
			select(item(tree.getItems(), DOMAIN));
			assertFalse(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			select(item(attributes, "Label"));
			assertTrue(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			press(button(dialog, IDialogConstants.CANCEL_LABEL));
		});
		MRI[] picked = new AttributeSelectorDialog(null, false, false).show(s_handle, new MRI[0], new MRI[] {mri("Usage/max")});
		// Cancel answers an empty array rather than null, even though an attribute was selected.
		assertEquals(0, picked.length);
	}

	@Test
	void numericalsOnlyHidesOtherAttributesAndRefusesComposites() {
		inNextDialog(PICKER, dialog -> {
			TreeItem[] attributes = openProbe(dialog);
			// The string Label is not listed with the two-argument constructor.
			assertEquals(List.of("Count", "Usage"), texts(attributes));
			select(item(attributes, "Usage"));
			assertFalse(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			// The first child of Usage is committed, which is a number and so can be picked.
			select(expand(item(attributes, "Usage"))[0]);
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		MRI[] picked = new AttributeSelectorDialog(null, false).show(s_handle, new MRI[0], new MRI[0]);
		assertArrayEquals(new MRI[] {mri("Usage/committed")}, picked);
	}
}

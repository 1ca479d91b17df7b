/*
 * Tests a combined attribute section part through a minimal subclass, Part, which supplies a plain
 * label as the graphical control and a component tag. The tests then exercise the inherited
 * accessible statistics composite and the toolbar toggles. They check live statistics under add,
 * remove, freeze and clear. They check that attributes added before the form builds the part still
 * show. They check that XML restores the saved page only while the global accessibility preference
 * is unchanged.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static com.lansatra.mc.TestToolkit.spinUntil;
import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.rjmx.subscription.MRIValue;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.ui.UIPlugin;

import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class CombinedSectionPartTest extends AttributeUITestBase {

	static class Part extends CombinedAttributeSectionPart {
		Part(Composite parent, FormToolkit toolkit) {
			super(parent, toolkit, Section.TITLE_BAR | Section.EXPANDED, "test.combined");
		}

		@Override
		protected Control createGraphicalControl(Composite parent, FormToolkit toolkit, FreezeModel freezeModel) {
			return toolkit.createLabel(parent, "graph");
		}

		public String getComponentTag() {
			return "combined";
		}

		/**
		 * The first AccessibleAttributeComposite in the section, which is the page the accessible
		 * toggle shows.
		 */
		Control accessible() {
			return find(getSection(), AccessibleAttributeComposite.class).get(0);
		}

		void toggle(Class<? extends Action> type, boolean checked) {
			// Takes the first toolbar action of the given class, then checks and runs it as a
			// toggle click would.
			Action action = type.cast(getMCToolBarManager().getActions().stream().filter(type::isInstance).findFirst().orElseThrow());
			action.setChecked(checked);
			action.run();
		}
	}

	static void setGlobalMode(boolean accessible) {
		// Writes the global accessibility preference, which the export records and which later
		// tests also see.
		UIPlugin.getDefault().getPreferenceStore().setValue(UIPlugin.PREFERENCE_ACCESSIBILITY_MODE, accessible);
	}

	Part newPart() {
		Part part = new Part(m_form.getForm().getBody(), m_form.getToolkit());
		part.setFormInput(s_handle);
		m_form.addPart(part);
		return part;
	}

	@Test
	void showsAccessibleStatisticsOfAttributesAddedRemovedFrozenAndCleared() throws Exception {
		Part part = newPart();
		Control accessible = part.accessible();
		// The accessible page starts hidden until its toggle is turned on.
		assertFalse(shown(accessible));
		part.toggle(ToggleAccessibleControlAction.class, true);
		assertTrue(shown(accessible));

		inNextDialog(PICKER, dialog -> {
			select(item(openProbe(dialog), "Count"));
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		press(button(accessible, Messages.ChartComposite_BUTTON_ADD_TEXT));
		Table table = find(accessible, Table.class).get(0);
		// The expected strings use the default locale's integer format with grouping, matching how
		// the table formats them.
		NumberFormat format = NumberFormat.getIntegerInstance();
		assertTrue(spinUntil(() -> table.getItemCount() == 1 && format.format(1500).equals(table.getItem(0).getText(1)), 5000));
		assertEquals("Count", table.getItem(0).getText(0));
		assertEquals("test.rjmxui:type=Probe/Count", table.getItem(0).getText(5));
		m_probe.m_count = 2500;
		assertTrue(spinUntil(() -> format.format(2500).equals(table.getItem(0).getText(3)), 5000));
		// After the rise to 2500, column 3 follows the new value while column 2 keeps the earlier
		// 1500.
		assertEquals(format.format(1500), table.getItem(0).getText(2));
		press(button(accessible, Messages.AccessibleAttributeComposite_BUTTON_CLEAR_STATISTICS_LABEL));
		// Clearing the statistics restarts them from the current 2500 in columns 2 and 4.
		assertEquals(format.format(2500), table.getItem(0).getText(2));
		assertEquals(format.format(2500), table.getItem(0).getText(4));

		for (Button box : find(accessible, Button.class)) {
			// Only check boxes are ticked. Their selection is set before press because press sends
			// the event without changing state.
			if ((box.getStyle() & SWT.CHECK) != 0) {
				box.setSelection(true);
				press(box);
			}
		}
		// With every box ticked, values read as "2500 @ " followed by more text.
		assertTrue(spinUntil(() -> table.getItem(0).getText(1).startsWith("2500 @ "), 5000));
		part.toggle(ToggleFreezeAction.class, true);
		m_probe.m_count = 7;
		// While frozen, the change to 7 must not appear within half a second.
		spinUntil(() -> false, 500);
		assertTrue(table.getItem(0).getText(1).startsWith("2500 @ "));
		part.toggle(ToggleFreezeAction.class, false);
		assertTrue(spinUntil(() -> table.getItem(0).getText(1).startsWith("7 @ "), 5000));
		// an unavailable value is the last one but no number of the statistics
		unregister();
		assertTrue(spinUntil(() -> MRIValue.UNAVAILABLE_VALUE.toString().equals(table.getItem(0).getText(1)), 5000));
		// Column 2 keeps the last number, 7, because the unavailable value is not counted as a
		// number.
		assertTrue(table.getItem(0).getText(2).startsWith("7 @ "));

		table.setSelection(0);
		press(button(accessible, Messages.ChartComposite_BUTTON_REMOVE_TEXT));
		assertEquals(0, table.getItemCount());
		assertEquals(List.of(), part.getAttributeDescriptors());
	}

	@Test
	void attributesAddedBeforeTheFormBuildsThePartShowInTheAccessibleTable() throws Exception {
		Part part = new Part(m_form.getForm().getBody(), m_form.getToolkit());
		part.setFormInput(s_handle);
		// Adding before addPart checks that attributes known before the form builds the part still
		// reach the accessible table.
		part.add(mri("Count"));
		m_form.addPart(part);
		Table table = find(part.accessible(), Table.class).get(0);
		String count = NumberFormat.getIntegerInstance().format(1500);
		assertTrue(spinUntil(() -> count.equals(table.getItem(0).getText(1)), 5000));
	}

	@Test
	void xmlRestoresSavedPageUnlessGlobalModeChangedSince() throws Exception {
		Part part = newPart();
		part.add(mri("Count"));
		part.setProperty(AttributeVisualizerBuilder.TITLE, "Probe");
		part.toggle(ToggleAccessibleControlAction.class, true);
		Element sameGlobal = export(part);
		// otherGlobal is exported after the global mode was switched on, so it records a changed
		// global mode. The preference is reset afterwards so later tests start with it off.
		setGlobalMode(true);
		Element otherGlobal = export(part);
		setGlobalMode(false);

		Part restored = newPart();
		restored.initializeFromXml(sameGlobal);
		assertTrue(shown(restored.accessible()));
		assertEquals(List.of(mri("Count")), restored.getAttributeDescriptors());
		// The restored title appears as the section's text.
		assertEquals("Probe", restored.getSection().getText());
		Part changed = newPart();
		changed.initializeFromXml(otherGlobal);
		// Because the global mode differs from the one saved, the saved accessible page is not
		// restored.
		assertFalse(shown(changed.accessible()));
	}
}

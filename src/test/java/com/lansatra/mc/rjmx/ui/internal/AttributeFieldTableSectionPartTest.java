/*
 * Drives an attribute table section part through its buttons and dialogs, against the probe MBean
 * that the base class registers for each test. openPart builds a fresh part before each test and
 * keeps its table. newPart binds the part to the shared connection handle and adds it to the
 * managed form. A dialog step is always queued with inNextDialog before the button that opens the
 * dialog is pressed. The modal dialog blocks that press, and the queued step runs inside the
 * dialog's own event loop.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static com.lansatra.mc.TestToolkit.spinUntil;
import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.ui.UIPlugin;
import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.NumberField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AttributeFieldTableSectionPartTest extends AttributeUITestBase {
	static final String SET_TITLE = Messages.AttributeTableSectionPart_DIALOG_SET_VALUE_TITLE;
	AttributeFieldTableSectionPart m_part;
	Table m_table;

	@BeforeEach
	void openPart() {
		m_part = newPart();
		m_table = m_part.getTableViewer().getTable();
	}

	AttributeFieldTableSectionPart newPart() {
		// The nanoTime suffix gives each part its own id, so the second part made in the XML test
		// does not reuse the first one's.
		AttributeFieldTableSectionPart newPart = new AttributeFieldTableSectionPart(m_form.getForm().getBody(),
				m_form.getToolkit(), Section.TITLE_BAR | Section.EXPANDED, "test.table." + System.nanoTime());
		newPart.setFormInput(s_handle);
		m_form.addPart(newPart);
		return newPart;
	}

	void selectRow(int index) {
		// setSelection alone does not notify listeners, so the Selection event is sent by hand to
		// update the part's button states.
		m_table.setSelection(index);
		notify(m_table, SWT.Selection, m_table.getItem(index));
	}
	void show(String... paths) {
		for (String path : paths) {
			m_part.add(mri(path));
		}
		// The refresh makes rows for the added attributes exist before the tests index the table.
		m_part.getTableViewer().refresh();
	}

	@Test
	void addsThroughPickerWithCompositeItemsAndRemoves() {
		// Picking the composite Usage adds its four keys in the order committed, init, max, used,
		// after Count.
		inNextDialog(PICKER, dialog -> {
			TreeItem[] attributes = openProbe(dialog);
			select(item(attributes, "Count"), item(attributes, "Usage"));
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		press(button(m_part.getSection(), Messages.AttributeTableSectionPart_BUTTON_ADD_TEXT));
		assertEquals(List.of(mri("Count"), mri("Usage/committed"), mri("Usage/init"), mri("Usage/max"),
				mri("Usage/used")), m_part.getAttributeDescriptors());
		assertEquals(5, m_table.getItemCount());
		// Row 0 is Count, so removing it leaves the four Usage rows.
		selectRow(0);
		press(button(m_part.getSection(), Messages.AttributeTableSectionPart_BUTTON_REMOVE_TEXT));
		assertEquals(4, m_table.getItemCount());
		assertFalse(m_part.getAttributeDescriptors().contains(mri("Count")));
	}

	@Test
	void showsLiveFormattedValuesColoursFontsAndTooltipsAndGreysUnavailable() throws Exception {
		IMRIMetaDataService metaData = s_handle.getServiceOrThrow(IMRIMetaDataService.class);
		// With a multiplier of 0.001 the probe's 1500 shows as 1.5, and 3000 later shows as 3.0.
		metaData.setMetaData(mri("Count"), "multiplier", "0.001");
		// Usage/used is 2 (MemoryUsage takes init, used, committed, max as 1, 2, 3, 4), so row 2
		// must show 2 formatted as a byte field.
		metaData.setMetaData(mri("Usage/used"), "unit", "bytes");
		show("Count", "Label", "Usage/used");
		String bytes = new ByteField(0).formatObject(Long.valueOf(2));
		assertTrue(spinUntil(() -> "1.5".equals(m_table.getItem(0).getText(1)) && bytes.equals(m_table.getItem(2).getText(1)), 5000));
		m_probe.m_count = 3000;
		assertTrue(spinUntil(() -> "3.0".equals(m_table.getItem(0).getText(1)), 5000));

		// Column 0 holds the colour thumbnail from the handle's registry, and column 1 holds the
		// formatted value.
		assertSame(s_handle.getServiceOrNull(GraphSettingRegistry.class).getColorThumbnail(mri("Count")), m_table.getItem(0).getImage(0));
		assertSame(UIPlugin.getDefault().getFontColorToolkit().getBoldTableFont(), m_table.getItem(0).getFont(0));
		assertSame(UIPlugin.getDefault().getFontColorToolkit().getNormalTableFont(), m_table.getItem(1).getFont(0));
		// Item bounds are only non-zero after a layout, and the hover point is computed from them.
		m_shell.layout(true, true);
		assertTrue(spinUntil(() -> m_table.getItem(0).getBounds(0).width > 0, 5000));
		Event hover = new Event();
		hover.x = 2;
		hover.y = m_table.getItem(0).getBounds(0).y + 2;
		m_table.notifyListeners(SWT.MouseHover, hover);
		// The tooltip carries the raw 3000, not the multiplied 3.0, followed by the type and the
		// object name with the attribute.
		assertEquals("Count: " + NumberField.formatNumber(3000) + " (int, test.rjmxui:type=Probe/Count)", m_table.getToolTipText());

		// Once the MBean is gone, row 0 gets the greyed thumbnail and a grey (192, 192, 192)
		// foreground.
		unregister();
		assertTrue(spinUntil(() -> m_table.getItem(0).getImage(0) == GraphSettingRegistry.getGreyedOutColorThumbnail(), 5000));
		assertEquals(new RGB(192, 192, 192), m_table.getItem(0).getForeground(0).getRGB());
	}

	@Test
	void setsValueCheckedAgainstItsTypeAndShowsErrors() {
		show("Count", "Label");
		Button set = button(m_part.getSection(), Messages.AttributeTableSectionPart_BUTTON_SET_VALUE_TEXT);
		// The string Label row leaves Set disabled, while the numeric Count row enables it.
		selectRow(1);
		assertFalse(set.isEnabled());
		selectRow(0);
		assertTrue(set.isEnabled());
		inNextDialog(SET_TITLE, dialog -> {
			Text text = find(dialog, Text.class).get(0);
			// Text that does not parse as an int keeps OK disabled.
			text.setText("abc");
			assertFalse(button(dialog, IDialogConstants.OK_LABEL).isEnabled());
			text.setText("42");
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		press(set);
		assertEquals(42, m_probe.m_count);

		inNextDialog(SET_TITLE, dialog -> {
			// The probe throws "negative count" for -5, which should surface in an error dialog
			// whose text field holds the trace.
			find(dialog, Text.class).get(0).setText("-5");
			press(button(dialog, IDialogConstants.OK_LABEL));
		});
		press(set);
		List<String> trace = new ArrayList<String>();
		inNextDialog(Messages.AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE, dialog -> {
			trace.add(find(dialog, Text.class).get(0).getText());
			dialog.close();
		});
		// This also stops waiting once a dialog step has failed, instead of spinning for the full
		// five seconds.
		assertTrue(spinUntil(() -> !trace.isEmpty() || !m_failures.isEmpty(), 5000));
		assertTrue(trace.get(0).contains("negative count"), trace.toString());
		// The failed set leaves the earlier 42 in place.
		assertEquals(42, m_probe.m_count);
	}

	@Test
	void keepsTitleAndAttributesThroughXml() throws Exception {
		// setProperty answers true when it accepts the title.
		assertTrue(m_part.setProperty(AttributeVisualizerBuilder.TITLE, "Probe values"));
		show("Count", "Usage/used");
		AttributeFieldTableSectionPart copy = newPart();
		copy.initializeFromXml(export(m_part));
		assertEquals("Probe values", copy.getProperty(AttributeVisualizerBuilder.TITLE));
		assertEquals(m_part.getAttributeDescriptors(), copy.getAttributeDescriptors());
	}
}

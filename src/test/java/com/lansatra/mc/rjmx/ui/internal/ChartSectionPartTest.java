/*
 * Tests the chart section part: adding attributes through the picker with an edited multiplier,
 * removing them, the time window and freeze controls, the XML round trip, and logging to
 * historical data in the persistence folder. The helpers reach into the part's chart composite
 * (the section client) and its data provider. lastValue reads the newest sampled point of a
 * series. Nested dialogs are handled by queuing the inner dialog's step from inside the outer
 * step, just before the press that opens the inner dialog.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static com.lansatra.mc.TestToolkit.spinUntil;
import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.rjmx.persistence.internal.PersistentDataAggregator;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

import se.hirt.greychart.data.ITimestampedData;

class ChartSectionPartTest extends AttributeUITestBase {

	ChartSectionPart newPart() {
		ChartSectionPart part = new ChartSectionPart(m_form.getForm().getBody(), m_form.getToolkit(), Section.TITLE_BAR,
				"test.chart");
		part.setFormInput(s_handle);
		m_form.addPart(part);
		return part;
	}

	static AttributeSubscriptionChart chart(ChartSectionPart part) {
		// The section's client is the chart composite, so the cast relies on the part having built
		// it.
		return (AttributeSubscriptionChart) part.getSection().getClient();
	}

	static AttributeXYDataProvider provider(ChartSectionPart part) {
		return (AttributeXYDataProvider) part.getModel().getChartModel().getDataProvider();
	}

	static Double lastValue(ChartSectionPart part, MRI mri) {
		// All points from 0 to Long.MAX_VALUE are walked and the last Y is kept. The answer is
		// null while the series has no points yet.
		AttributeDataSeries series = provider(part).getDataSeries(mri);
		Double last = null;
		for (Iterator<ITimestampedData> it = series.createIterator(0, Long.MAX_VALUE); it.hasNext();) {
			last = it.next().getY().doubleValue();
		}
		return last;
	}

	static MenuItem menuItem(MenuItem[] items, String text) {
		return Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	static MenuItem[] popup(ChartSectionPart part) {
		// The chart's context menu hangs on its first child control.
		return chart(part).getChildren()[0].getMenu().getItems();
	}

	static void check(Table table, int index, boolean checked) {
		table.getItem(index).setChecked(checked);
		Event event = new Event();
		event.item = table.getItem(index);
		// A Selection event with detail CHECK is what SWT sends when a table check box is toggled,
		// so the part treats this as a user click.
		event.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, event);
	}

	/** Clicks the column of the picker row and answers the Edit button that appears there. */
	static Button editButton(TreeItem item, int column) {
		// Pending events are drained so the item's bounds reflect the current layout before the
		// cell centre is computed.
		while (item.getDisplay().readAndDispatch()) {
			// lets the tree settle where it shows the item
		}
		Rectangle bounds = item.getBounds(column);
		Event event = new Event();
		// Button 1 at the centre of the cell is the click that makes the part place its Edit
		// button in the tree.
		event.button = 1;
		event.x = bounds.x + bounds.width / 2;
		event.y = bounds.y + bounds.height / 2;
		item.getParent().notifyListeners(SWT.MouseDown, event);
		return button(item.getParent(), Messages.ChartSectionPart_EDIT_TEXT);
	}

	void addCountWithMultiplier(ChartSectionPart part, String multiplier, String closeLabel) {
		inNextDialog(PICKER, dialog -> {
			TreeItem count = item(openProbe(dialog), "Count");
			select(count);
			Button edit = editButton(count, 1);
			// Queued before pressing Edit, because the multiplier input dialog opens modally
			// inside the picker's loop.
			inNextDialog(Messages.ChartSectionPart_EDIT_MULTIPLIER_TEXT, input -> {
				find(input, Text.class).get(0).setText(multiplier);
				press(button(input, IDialogConstants.OK_LABEL));
			});
			press(edit);
			// closeLabel decides whether the picker's selection and edits are kept (OK) or dropped
			// (Cancel).
			press(button(dialog, closeLabel));
		});
		press(button(chart(part), Messages.ChartComposite_BUTTON_ADD_TEXT));
	}

	@Test
	void addChartsPickedAttributeWithEditedMultiplierInItsColourAndRemoveDropsIt() {
		ChartSectionPart part = newPart();
		MRI count = mri("Count");
		addCountWithMultiplier(part, "2", IDialogConstants.OK_LABEL);
		assertEquals(List.of(count), part.getAttributeDescriptors());
		assertTrue(spinUntil(() -> lastValue(part, count) != null, 5000));
		// With multiplier 2, the probe's 1500 is charted as 3000.0.
		assertEquals(3000.0, lastValue(part, count));

		// The picker is cancelled after the multiplier is edited to 5, so the registry keeps 2.0
		// and the values stay at 3000.0.
		addCountWithMultiplier(part, "5", IDialogConstants.CANCEL_LABEL);
		GraphSettingRegistry registry = chart(part).getGraphSettingsRegistry();
		assertEquals(2.0, registry.getMultiplier(count));
		assertEquals(3000.0, lastValue(part, count));

		Table table = chart(part).getTableViewer().getTable();
		assertTrue(table.getItem(0).getChecked());
		// The chart is rendered offscreen at 300 by 200, and at least one pixel must be in the
		// series colour.
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		chart(part).getChart().render(image.createGraphics(), 300, 200);
		int rgb = registry.getAWTColor(count).getRGB();
		assertTrue(Arrays.stream(image.getRGB(0, 0, 300, 200, null, 0, 300)).anyMatch(p -> p == rgb));

		table.setSelection(0);
		press(button(chart(part), Messages.ChartComposite_BUTTON_REMOVE_TEXT));
		assertEquals(List.of(), part.getAttributeDescriptors());
		// Removal also drops the data series, so the provider answers null for it.
		assertNull(provider(part).getDataSeries(count));
		assertEquals(0, table.getItemCount());
	}

	@Test
	void showLastSetsTheWindowAndFreezeStopsItMoving() {
		ChartSectionPart part = newPart();
		AttributeSubscriptionChart chart = chart(part);
		AttributeXYDataProvider provider = provider(part);
		IAction freeze = action(part, Messages.ToggleFreezeAction_TEXT);
		// setChecked followed by run is how a toggle action behaves when its button is clicked.
		freeze.setChecked(true);
		freeze.run();
		MenuItem show = menuItem(popup(part), Messages.ChartComposite_SHOW_MENU_TEXT);
		menuItem(show.getMenu().getItems(), Messages.ChartComposite_SHOW_LAST_15_SECONDS).notifyListeners(SWT.Selection,
				new Event());
		// Choosing a time window also unfreezes the chart and unchecks the freeze action.
		assertFalse(chart.getFreezeModel().isFreezed());
		assertFalse(freeze.isChecked());
		// A 15 second window equals 15,000,000,000 here, so X is measured in nanoseconds.
		assertEquals(15000000000L, provider.getMaxX() - provider.getMinX());
		long end = provider.getMaxX();
		// The window's start moving forward shows that the window follows time.
		assertTrue(spinUntil(() -> provider.getMinX() > end - 15000000000L, 3000));

		freeze.setChecked(!freeze.isChecked());
		freeze.run();
		assertTrue(chart.getFreezeModel().isFreezed());
		long frozenStart = provider.getMinX();
		// A condition that never holds turns spinUntil into a 1.2 second wait that still pumps
		// events.
		spinUntil(() -> false, 1200);
		assertEquals(frozenStart, provider.getMinX());
	}

	@Test
	void xmlExportThenImportRestoresAttributesEnabledStateAndSettings() throws Exception {
		ChartSectionPart part = newPart();
		MRI count = mri("Count");
		MRI used = mri("Usage/used");
		part.add(count);
		part.add(used);
		// Unchecking row 0 disables Count, which removes its series.
		check(chart(part).getTableViewer().getTable(), 0, false);
		assertNull(provider(part).getDataSeries(count));
		GraphSettingRegistry registry = chart(part).getGraphSettingsRegistry();
		// A multiplier of 10 on Usage/used (2) gives the 20.0 expected from the copy.
		registry.registerUndoableMultiplierChange(used, 10.0);
		registry.registerUndoableColorChange(used, new Color(1, 2, 3));
		part.setProperty(AttributeVisualizerBuilder.TITLE, "Memory");
		part.setProperty(AttributeVisualizerBuilder.TITLE_AXIS_X, "Time");
		part.setProperty(AttributeVisualizerBuilder.TITLE_AXIS_Y, "Bytes");

		ChartSectionPart copy = newPart();
		copy.initializeFromXml(export(part));
		assertEquals(List.of(count, used), copy.getAttributeDescriptors());
		// The disabled state survives export and import: Count stays listed but has no series.
		assertNull(provider(copy).getDataSeries(count));
		Table table = chart(copy).getTableViewer().getTable();
		assertFalse(table.getItem(0).getChecked());
		assertTrue(table.getItem(1).getChecked());
		assertEquals("Memory", copy.getProperty(AttributeVisualizerBuilder.TITLE));
		assertEquals("Time", copy.getProperty(AttributeVisualizerBuilder.TITLE_AXIS_X));
		assertEquals("Bytes", copy.getProperty(AttributeVisualizerBuilder.TITLE_AXIS_Y));
		assertEquals(new Color(1, 2, 3), chart(copy).getGraphSettingsRegistry().getAWTColor(used));
		assertTrue(spinUntil(() -> lastValue(copy, used) != null, 5000));
		assertEquals(20.0, lastValue(copy, used));
	}

	@Test
	void logToHistoricalDataWritesValuesWhileOnAndBothChecksFollowTheModel() throws Exception {
		ChartSectionPart part = newPart();
		MRI count = mri("Count");
		part.add(count);
		IAction action = action(part, Messages.ChartSectionPart_LOG_CHECKBOX_TEXT);
		MenuItem popupCheck = menuItem(popup(part), Messages.AttributeSubscriptionChart_MENU_ITEM_LOG_TO_HISTORICAL_DATA_TEXT);
		File root = PersistentDataAggregator.getPersistenceFolder();
		// The folder is listed before logging so that the bundle created by logging can be found
		// as the difference.
		Set<File> before = bundles(root);

		action.setChecked(true);
		action.run();
		assertTrue(popupCheck.getSelection());
		Set<File> after = bundles(root);
		after.removeAll(before);
		// Turning logging on creates exactly one new bundle.
		assertEquals(1, after.size());
		File bundle = after.iterator().next();
		File values = PersistentDataAggregator.getValueFile(bundle, count);
		assertTrue(spinUntil(() -> values.length() > 0, 5000));
		// The first line holds a timestamp, a tab and the probe's 1500.
		assertTrue(Files.readAllLines(values.toPath()).get(0).matches("\\d+\t1500"));
		// an attribute added while logging goes to the same bundle, whose meta data names it
		MRI used = mri("Usage/used");
		part.add(used);
		assertTrue(Files.readString(new File(bundle, "bundle.xml").toPath()).contains(used.getQualifiedName()));
		File usedValues = PersistentDataAggregator.getValueFile(bundle, used);
		assertTrue(spinUntil(() -> usedValues.length() > 0, 5000));

		popupCheck.setSelection(false);
		popupCheck.notifyListeners(SWT.Selection, new Event());
		assertFalse(action.isChecked());
		// The first wait lets in-flight writes finish; the file must then stay the same length
		// over a further 600 ms.
		spinUntil(() -> false, 300);
		long length = values.length();
		spinUntil(() -> false, 600);
		assertEquals(length, values.length());

		// a folder that cannot be written shows the one dialog of its cause and leaves both checks off
		File aside = new File(root.getPath() + ".aside");
		// A plain file at the folder's path makes creating a bundle fail. The finally block
		// deletes that file and moves the folder back.
		assertTrue(root.renameTo(aside));
		try {
			assertTrue(root.createNewFile());
			// Each of the two entry points must fail on its own with one dialog.
			failsWithOneDialog(() -> {
				action.setChecked(true);
				action.run();
			});
			failsWithOneDialog(() -> {
				popupCheck.setSelection(true);
				popupCheck.notifyListeners(SWT.Selection, new Event());
			});
			assertFalse(action.isChecked());
			assertFalse(popupCheck.getSelection());
		} finally {
			root.delete();
			aside.renameTo(root);
		}
	}

	/**
	 * The step records the dialog's joined label texts, closes the dialog, then queues a check
	 * that records any second dialog with the same title. Only the I/O error message may be
	 * recorded within 300 ms.
	 */
	void failsWithOneDialog(Runnable toggle) {
		String title = Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT;
		List<String> messages = new ArrayList<String>();
		inNextDialog(title, dialog -> {
			messages.add(find(dialog, Label.class).stream().map(Label::getText).collect(Collectors.joining()));
			dialog.close();
			TestToolkit.display().asyncExec(() -> {
				Shell second = dialog(title);
				if (second != null) {
					messages.add("second dialog");
					second.close();
				}
			});
		});
		toggle.run();
		spinUntil(() -> false, 300);
		assertEquals(List.of(Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_IO_ERROR_MESSAGE), messages);
	}

	static Set<File> bundles(File root) {
		// listFiles answers null when root is missing or not a directory, and an empty set stands
		// in for it. The returned set is mutable, so removeAll works on it.
		File[] files = root.listFiles();
		return files == null ? new HashSet<File>() : new HashSet<File>(Arrays.asList(files));
	}
}

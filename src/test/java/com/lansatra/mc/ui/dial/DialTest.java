/*
 * Tests the dial widgets. A watermark needle and its information field hold the highest input
 * until cleared. DeviceDescriptionFactory picks the scale and formatting by value type and falls
 * back to scientific notation for unknown ids. RefreshController keeps calling refreshables that
 * answer true and drops any that answer false.
 */
package com.lansatra.mc.ui.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.ui.misc.MCColor;
import com.lansatra.mc.ui.model.fields.NumberField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.Test;

class DialTest {

	@Test
	void watermarkKeepsTheMaximumUntilCleared() {
		Shell shell = new Shell(TestToolkit.display());
		FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		try {
			Dial dial = new Dial();
			dial.createDialComposite(shell, toolkit);
			WatermarkDial needle = new WatermarkDial(new MCColor(255, 0, 0));
			dial.getDialViewer().addDialProvider("max", needle);
			dial.getDialViewer().addDialProvider("current", new MovingDial());
			NumberField max = new NumberField(0);
			max.setName("Max");
			WatermarkDialFieldInformation field = new WatermarkDialFieldInformation(max);
			dial.getDialInformationViewer().addDialInformationProvider("max", field);
			// After inputs 5 and 3, the max needle and its field still show 5, while the current
			// needle shows 3.
			dial.setInput(5);
			dial.setInput(3);
			assertEquals(5, needle.getValue());
			assertEquals("Max: 5", field.getText());
			assertEquals(3, dial.getDialViewer().getDialProvider("current").getValue());
			// Clearing resets both, so the next input, 2, becomes the new maximum.
			needle.clearWatermark();
			field.clearWatermark();
			dial.setInput(2);
			assertEquals(2, needle.getValue());
			assertEquals("Max: 2", field.getText());
		} finally {
			toolkit.dispose();
			shell.dispose();
		}
	}

	@Test
	void deviceDescriptionFollowsTheValueType() {
		List<IDeviceDescription> descriptions = new ArrayList<>(DeviceDescriptionFactory.getDeviceDescriptions());
		// A percentage scale never ends below 100 %; others end at a round value above the highest.
		assertEquals(1, DeviceDescriptionFactory.getDeviceDescription("percentage", descriptions).getScaleMax(0.3));
		// 300 << 20 is 300 MiB, and the bytes scale ends at the round value of 500 MiB.
		assertEquals(500 << 20, DeviceDescriptionFactory.getDeviceDescription("bytes", descriptions).getScaleMax(300 << 20));
		// An unknown type falls back to scientific notation, until its description is in the list.
		assertEquals(DeviceDescriptionFactory.SCIENTIFIC_NOTATION,
				DeviceDescriptionFactory.getDeviceDescription("ticks", descriptions).getId());
		// A time span description with factor 1e9 formats 1.5e9 ticks as the seconds description
		// formats 1.5.
		descriptions.add(DeviceDescriptionFactory.createTimeSpanBackground("ticks", 1e9, "Ticks"));
		IDeviceDescription ticks = DeviceDescriptionFactory.getDeviceDescription("ticks", descriptions);
		assertEquals("ticks", ticks.getId());
		assertEquals(DeviceDescriptionFactory.getDeviceDescription("time.span.s", descriptions).format(1.5),
				ticks.format(1.5e9));
	}

	@Test
	void refreshControllerDropsRefreshablesThatAnswerFalse() {
		RefreshController controller = new RefreshController(TestToolkit.display());
		int[] counts = new int[2];
		// The first refreshable always answers true and keeps being called. The second answers
		// false on its first call and is dropped, so its counter stays at 1.
		controller.add(() -> ++counts[0] > 0);
		controller.add(() -> ++counts[1] < 0);
		controller.start();
		controller.start();
		assertTrue(TestToolkit.spinUntil(() -> counts[0] >= 3, 5000));
		controller.stop();
		assertEquals(1, counts[1]);
	}
}

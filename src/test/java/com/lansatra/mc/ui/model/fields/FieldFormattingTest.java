/*
 * Tests the text formatting of the field types: plain numbers, bytes, percentages, scientific
 * notation, time spans, ticks and times. The default locale is US for the whole class and is
 * restored afterwards, so grouping and decimal marks are fixed.
 */
package com.lansatra.mc.ui.model.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FieldFormattingTest {
	private static Locale s_locale;

	@BeforeAll
	static void useUSLocale() {
		// Saves the default locale so restoreLocale can put it back for other test classes.
		s_locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(s_locale);
	}

	@Test
	void numbersBytesAndPercentages() {
		assertEquals("1,234,567", NumberField.formatNumber(1234567));
		// Large numbers get grouping separators, and 123.456 is rounded to two decimals, while the
		// small 0.0345 keeps all its digits.
		assertEquals("123.46", NumberField.formatNumber(123.456));
		assertEquals("0.0345", NumberField.formatNumber(0.0345));
		ByteField bytes = new ByteField(0);
		assertEquals("512 B", bytes.formatObject(512));
		// 1536 is 1.5 × 1024, so bytes use binary units. A value that is not a number is returned
		// as its text.
		assertEquals("1.5 KiB", bytes.formatObject(1536L));
		assertEquals("n/a", bytes.formatObject("n/a"));
		// Percentages take a fraction: 0.453 shows as 45.3%.
		assertEquals("45.3%", new PercentageField(0).formatObject(0.453));
		NormalizedScientificNotationField scientific = new NormalizedScientificNotationField(0, 1);
		assertEquals("1.2E4", scientific.formatObject(12345));
		assertEquals("5.0E-1", scientific.formatObject(0.5));
	}

	@Test
	void timeSpansSecondsAndTicks() {
		TimeSpanField span = new TimeSpanField(0);
		// Time spans take milliseconds: 12500 is 12.5 s, 200000 is 3 min 20 s, and (3 × 24 + 4) ×
		// 3600000 is 3 d 4 h.
		assertEquals("250 ms", span.formatObject(250));
		assertEquals("12.5 s", span.formatObject(12500));
		assertEquals("3 min 20 s", span.formatObject(200000L));
		assertEquals("3 d 4 h", span.formatObject((3 * 24 + 4) * 3600000L));
		assertEquals("-250 ms", span.formatObject(-250));
		TicksFields ticks = new TicksFields(0);
		// Without a tick rate, ticks show as a plain grouped number. At 1000 per second, 2000
		// ticks are 2 s. A rate of negative infinity is ignored and gives the plain number again.
		assertTrue(Double.isNaN(ticks.getTicksPerSecond()));
		assertEquals("2,000", ticks.formatObject(2000L));
		ticks.setTickPerSecond(1000);
		assertEquals("2 s", ticks.formatObject(2000L));
		ticks.setTickPerSecond(Double.NEGATIVE_INFINITY);
		assertEquals("2,000", ticks.formatObject(2000L));
	}

	@Test
	void timesShowTheDateUnlessToday() {
		TimeField time = new TimeField(0);
		Date now = new Date();
		// A time of today shows only the time, while a time on another day also shows the date.
		assertEquals(DateFormat.getTimeInstance(DateFormat.MEDIUM).format(now), time.formatObject(now.getTime()));
		Date past = new Date(1000000000000L);
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(past),
				time.formatObject(past));
	}
}

package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.rjmx.subscription.MRIValue;

import org.junit.jupiter.api.Test;

class ValueStatisticsTest {

	@Test
	void keepsLastAndMinimumMaximumAverageOfNumbersUntilReset() {
		ValueStatistics statistics = new ValueStatistics(null, 0);
		assertNull(statistics.getAverageValue());
		statistics.updateStatistics(Long.valueOf(10), 100);
		statistics.updateStatistics(Integer.valueOf(4), 200);
		statistics.updateStatistics(Double.valueOf(16.5), 300);
		statistics.updateStatistics(MRIValue.UNAVAILABLE_VALUE, 400);
		assertSame(MRIValue.UNAVAILABLE_VALUE, statistics.getLastValue());
		assertEquals(Integer.valueOf(4), statistics.getMinimumValue());
		assertEquals(200, statistics.getMinimumTimestamp());
		assertEquals(Double.valueOf(16.5), statistics.getMaximumValue());
		assertEquals(300, statistics.getMaximumTimestamp());
		assertEquals(30.5 / 3, statistics.getAverageValue(), 1e-9);
		statistics.updateStatistics(Long.valueOf(9), 500);
		statistics.resetStatistics();
		assertEquals(Long.valueOf(9), statistics.getMinimumValue());
		assertEquals(500, statistics.getMaximumTimestamp());
		assertEquals(9.0, statistics.getAverageValue(), 1e-9);
	}
}

package com.lansatra.mc.ui.model.fields;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A field showing a point in time, given as a Date or as milliseconds since 1970: the time of day
 * for today, else the date and the time.
 */
public class TimeField extends Field {
	public TimeField(int index) {
		super(index);
	}

	@Override
	public String formatObject(Object object) {
		Date date;
		if (object instanceof Date) {
			date = (Date) object;
		} else if (object instanceof Number) {
			date = new Date(((Number) object).longValue());
		} else {
			return defaultFormat(object);
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date);
		}
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
	}
}

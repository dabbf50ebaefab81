package com.albetia.hhbaseutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The date rules as the screens call them. */
public class DateUtilsTest {

	@Test
	public void todayInTheGivenPatternOrTheDefault() {
		String today = LocalDate.now().toString();
		assertEquals(today, DateUtils.getCurrentDate("yyyy-MM-dd"));
		assertEquals(today, DateUtils.getCurrentDate(""));
	}

	@Test
	public void parseAndFormatRoundTrip() {
		// The time list shows an "HH:mm" slot parsed and formatted again.
		assertEquals("09:00", DateUtils.formatDate(DateUtils.parseDate("09:00", "HH:mm"), "HH:mm"));
		// The order list reads the day of an appointment that carries a time.
		Date day = DateUtils.parseDate("2024-05-07 14:30", "yyyy-MM-dd");
		assertEquals("2024-05-07 00:00", DateUtils.formatDate(day, "yyyy-MM-dd HH:mm"));
		assertNull(DateUtils.parseDate("tomorrow", "yyyy-MM-dd"));
	}

	@Test
	public void calendarDaysWithoutPaddingCompareWithToday() {
		// The calendar builds "year-month-day" without zero padding and greys out days before today.
		Calendar now = Calendar.getInstance();
		Date today = DateUtils.convertToDate(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd");
		assertEquals(DateUtils.getCurrentDate(""), DateUtils.formatDate(today, "yyyy-MM-dd"));
		now.add(Calendar.DAY_OF_MONTH, -1);
		Date yesterday = DateUtils.convertToDate(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
				+ now.get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd");
		assertTrue(yesterday.before(today));
		assertFalse(today.before(today));
		assertEquals("2024-05-07", DateUtils.formatDate(DateUtils.convertToDate("2024-5-7", "yyyy-MM-dd"), "yyyy-MM-dd"));
	}
}

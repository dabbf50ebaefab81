// Stand-in for the calendar view library's date (com.sch.calendar.entity.CalendarDate; not served):
// a year and a month (0-based, as java.util.Calendar counts).
package com.sch.calendar.entity;

public class CalendarDate {
	private final int year;
	private final int month;

	public CalendarDate(int year, int month) {
		this.year = year;
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}
}

// Stand-in for the calendar view library's OnMonthChangedListener (not served): the month now shown.
package com.sch.calendar.listener;

import com.sch.calendar.entity.CalendarDate;

public interface OnMonthChangedListener {
	void onMonthChanged(CalendarDate date);
}

// Stand-in for the calendar view library's OnDateClickedListener (not served): a tapped day of the
// shown month (month 0-based).
package com.sch.calendar.listener;

import android.view.View;

public interface OnDateClickedListener {
	void onDateClicked(View dayView, int year, int month, int dayOfMonth);
}

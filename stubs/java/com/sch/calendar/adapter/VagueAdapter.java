// Stand-in for the calendar view library's VagueAdapter (not served): styles the day cells of the
// shown month. The calendar sets each cell's number, then calls bindDayView and decorateDay for it;
// recycleDayView comes before a cell is bound again.
package com.sch.calendar.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

import com.sch.calendar.entity.CalendarDate;

public abstract class VagueAdapter<T> {
	private final DataSetObservable observable = new DataSetObservable();
	private T data;

	public abstract void bindDayView(View dayView, int year, int month, int dayOfMonth);

	public abstract void decorateDay(View dayView, CalendarDate date);

	public abstract void recycleDayView(View dayView);

	public void setData(T data) {
		this.data = data;
	}

	public void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}
}

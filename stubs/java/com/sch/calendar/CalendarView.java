// Stand-in for the calendar view library's CalendarView (com.sch.calendar; not served): a month grid
// (weeks from Sunday, day cells from layout stub_calendar_day) under a bar with the month and the
// previous/next buttons. The buttons, or a horizontal fling while the button that way shows, change
// the month. The app's VagueAdapter styles the cells; a tap on a day of the month reaches the date
// listener. Dragging and pinching are not offered.
package com.sch.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sch.calendar.adapter.VagueAdapter;
import com.sch.calendar.entity.CalendarDate;
import com.sch.calendar.listener.OnDateClickedListener;
import com.sch.calendar.listener.OnMonthChangedListener;
import com.zenvirix.carguard.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class CalendarView extends LinearLayout {
	private final Calendar month = Calendar.getInstance();
	private final TextView title, lastButton, nextButton;
	private final LinearLayout[] weeks = new LinearLayout[6];
	private final View[] cells = new View[42];
	private final GestureDetector flingDetector;
	private VagueAdapter adapter;
	private boolean bound, showOverflowDate = true, canFling = true;
	private OnMonthChangedListener monthListener;
	private OnDateClickedListener dateListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		month.set(Calendar.DAY_OF_MONTH, 1);
		LinearLayout bar = new LinearLayout(context);
		lastButton = barText(bar, "<", 1, v -> changeMonth(-1));
		title = barText(bar, "", 5, null);
		nextButton = barText(bar, ">", 1, v -> changeMonth(1));
		addView(bar);
		LinearLayout names = new LinearLayout(context);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			barText(names, weekdays[i], 1, null);
		}
		addView(names);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < cells.length; i++) {
			if (i % 7 == 0) {
				weeks[i / 7] = new LinearLayout(context);
				addView(weeks[i / 7]);
			}
			cells[i] = inflater.inflate(R.layout.stub_calendar_day, weeks[i / 7], false);
			((LayoutParams) cells[i].getLayoutParams()).weight = 1;
			cells[i].setOnClickListener(v -> {
				int[] day = (int[]) v.getTag();
				if (day != null && dateListener != null) {
					dateListener.onDateClicked(v, day[0], day[1], day[2]);
				}
			});
			weeks[i / 7].addView(cells[i]);
		}
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!canFling || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				TextView button = velocityX < 0 ? nextButton : lastButton;
				if (button.getVisibility() == VISIBLE) {
					changeMonth(velocityX < 0 ? 1 : -1);
				}
				return true;
			}
		});
		showMonth();
	}

	private TextView barText(LinearLayout parent, String text, float weight, OnClickListener click) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		view.setOnClickListener(click);
		parent.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	private void changeMonth(int by) {
		month.add(Calendar.MONTH, by);
		showMonth();
		if (monthListener != null) {
			monthListener.onMonthChanged(new CalendarDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH)));
		}
	}

	private void showMonth() {
		title.setText(String.format(Locale.US, "%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		Calendar day = (Calendar) month.clone();
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < cells.length; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			View cell = cells[i];
			boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH), d = day.get(Calendar.DAY_OF_MONTH);
			if (adapter != null && bound) {
				adapter.recycleDayView(cell);
			}
			((TextView) cell.findViewById(R.id.tv_day_of_month)).setText(String.valueOf(d));
			cell.setTag(inMonth ? new int[]{y, m, d} : null);
			cell.setVisibility(inMonth || showOverflowDate ? VISIBLE : INVISIBLE);
			cell.setAlpha(inMonth ? 1f : 0.4f);
			if (i % 7 == 0) {
				weeks[i / 7].setVisibility(inMonth || i == 0 ? VISIBLE : GONE);
			}
			if (adapter != null && inMonth) {
				adapter.bindDayView(cell, y, m, d);
				adapter.decorateDay(cell, new CalendarDate(y, m));
			}
		}
		bound = adapter != null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		flingDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setVagueAdapter(VagueAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				showMonth();
			}
		});
		showMonth();
	}

	public void setOnMonthChangedListener(OnMonthChangedListener listener) {
		monthListener = listener;
	}

	public void setOnDateClickedListener(OnDateClickedListener listener) {
		dateListener = listener;
	}

	public void setShowOverflowDate(boolean show) {
		showOverflowDate = show;
		showMonth();
	}

	public void setCanFling(boolean canFling) {
		this.canFling = canFling;
	}

	public void setLastMonthButtonVisibility(int visibility) {
		lastButton.setVisibility(visibility == VISIBLE ? VISIBLE : INVISIBLE);
	}

	public void setNextMonthButtonVisibility(int visibility) {
		nextButton.setVisibility(visibility == VISIBLE ? VISIBLE : INVISIBLE);
	}

	public void setCanDrag(boolean canDrag) {
	}

	public void setScaleEnable(boolean scaleEnable) {
	}
}

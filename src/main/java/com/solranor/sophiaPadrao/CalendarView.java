package com.solranor.sophiaPadrao;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranor.sophia.core.LayoutManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month date picker built in code: a month title between previous and next buttons, a weekday
 * header and a six-week grid of days. A tap on a day reports it through OnDateSetListener.
 */
public class CalendarView extends LinearLayout {

	/**
	 * monthOfYear is 1-based, so March arrives as 3.
	 */
	public interface OnDateSetListener {
		void onDateSet(int dayOfMonth, int monthOfYear, int year);
	}

	private OnDateSetListener listener;
	private TextView monthTitle;
	private LinearLayout daysGrid;
	/**
	 * Always on day 1 of the month on screen.
	 */
	private Calendar shownMonth;
	/**
	 * The highlighted date; selectedMonth is 1-based like the listener's.
	 */
	private int selectedDay, selectedMonth, selectedYear;
	private int backgroundColor, fontColor;
	private String[] monthNames;
	private int cellHeight;

	public CalendarView(Context context, OnDateSetListener listener) {
		super(context);
		this.listener = listener;
		setOrientation(VERTICAL);
		// Fills the container's width when added without layout params.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		backgroundColor = LayoutManager.getColor(context, "CorArquivosFundoPicker");
		fontColor = LayoutManager.getColor(context, "CorArquivosFontePicker");
		setBackgroundColor(backgroundColor);
		// 40 dp per cell; for example 120 px at density 3.
		cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

		DateFormatSymbols symbols = new DateFormatSymbols(new Locale("pt", "BR"));
		monthNames = symbols.getMonths();

		// Month title with previous and next buttons
		LinearLayout header = new LinearLayout(context);
		TextView previous = newCell(header, "<");
		monthTitle = newCell(header, "");
		((LayoutParams) monthTitle.getLayoutParams()).weight = 5;
		TextView next = newCell(header, ">");
		previous.setTextSize(22);
		next.setTextSize(22);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// shownMonth stays on day 1, so moving by months never clips to a shorter month's
				// last day.
				shownMonth.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shownMonth.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		addView(header);

		// Weekday header, Sunday first
		LinearLayout weekdays = new LinearLayout(context);
		String[] shortWeekdays = symbols.getShortWeekdays();
		// getShortWeekdays is indexed by the Calendar constants, 1 to 7; index 0 is empty.
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			// Dots are removed and names cut to three letters, so each fits one cell.
			String name = shortWeekdays[i].replace(".", "");
			newCell(weekdays, name.length() > 3 ? name.substring(0, 3) : name);
		}
		addView(weekdays);

		daysGrid = new LinearLayout(context);
		daysGrid.setOrientation(VERTICAL);
		// 42 cells hold any month: a 31-day month starting on Saturday has offset 6, and 6 + 31 =
		// 37 needs six rows.
		for (int row = 0; row < 6; row++) {
			LinearLayout week = new LinearLayout(context);
			for (int col = 0; col < 7; col++) {
				newCell(week, "");
			}
			daysGrid.addView(week);
		}
		addView(daysGrid);

		Calendar today = Calendar.getInstance();
		// Calendar.MONTH is 0-based, so 1 is added to match this view's 1-based months.
		setSelectedDate(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
	}

	/**
	 * Highlights the date and shows its month; month is 1-based.
	 */
	public void setSelectedDate(int day, int month, int year) {
		selectedDay = day;
		selectedMonth = month;
		selectedYear = year;
		shownMonth = Calendar.getInstance();
		// clear() drops the time fields, so shownMonth is midnight on day 1.
		shownMonth.clear();
		shownMonth.set(year, month - 1, 1);
		showMonth();
	}

	private TextView newCell(LinearLayout row, String text) {
		TextView cell = new TextView(getContext());
		cell.setLayoutParams(new LayoutParams(0, cellHeight, 1));
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(fontColor);
		cell.setText(text);
		row.addView(cell);
		return cell;
	}

	private void showMonth() {
		final int month = shownMonth.get(Calendar.MONTH) + 1;
		final int year = shownMonth.get(Calendar.YEAR);
		String name = monthNames[month - 1];
		// The month name's first letter is upper-cased for the title.
		monthTitle.setText(name.substring(0, 1).toUpperCase() + name.substring(1) + " " + year);

		// Blank cells before day 1 line it up with its weekday column.
		int offset = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int daysInMonth = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			LinearLayout week = (LinearLayout) daysGrid.getChildAt(i / 7);
			// Weeks with no day of this month are hidden, so the grid has four to six rows.
			week.setVisibility(i / 7 * 7 < offset + daysInMonth ? View.VISIBLE : View.GONE);
			TextView cell = (TextView) week.getChildAt(i % 7);
			// Below 1 or above daysInMonth for the blank cells before and after the month.
			final int day = i - offset + 1;
			if (day < 1 || day > daysInMonth) {
				cell.setText("");
				cell.setBackgroundColor(Color.TRANSPARENT);
				cell.setOnClickListener(null);
				// setOnClickListener makes a view clickable even when given null, so clickable is
				// turned off afterwards.
				cell.setClickable(false);
				continue;
			}
			boolean selected = day == selectedDay && month == selectedMonth && year == selectedYear;
			cell.setText("" + day);
			// The selected day swaps the picker's font and background colours.
			cell.setBackgroundColor(selected ? fontColor : Color.TRANSPARENT);
			// The text colour is set on every cell, because cells are reused from month to month.
			cell.setTextColor(selected ? backgroundColor : fontColor);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The highlight is redrawn before the listener runs, so it has moved even if
					// the listener closes the picker.
					setSelectedDate(day, month, year);
					if (listener != null) {
						listener.onDateSet(day, month, year);
					}
				}
			});
		}
	}
}

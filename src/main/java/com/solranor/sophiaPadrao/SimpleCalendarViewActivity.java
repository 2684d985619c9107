/*
 * Draws a 42-cell month grid through GridCellAdapter, which computes every cell from the month,
 * year and selection fields at draw time, and colours the days that have an entry in AppSession's
 * calendar. onCreate draws the grid at once, then loadCalendar requests the student's calendar. On
 * success the grid is redrawn and the selected day's events are listed. Arrows only move the month
 * on screen, while tapping a cell also changes the selection. A failed load ends in a server
 * message, a retry prompt, or a return to Login. Every dialog is shown on host().
 */
package com.solranor.sophiaPadrao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.CalendarEventsAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar embedded by Calendario and XCalendario. It loads the selected student's calendar
 * once, marks the days that have events, and lists a tapped day's events below the grid.
 */
public class SimpleCalendarViewActivity extends Activity {

	private TextView currentMonth;
	private GridView calendarGrid;
	private ListView eventsList;
	/**
	 * The adapter reads month, year and the selection fields itself, so changing them and calling
	 * notifyDataSetChanged is enough to redraw.
	 */
	private GridCellAdapter adapter;
	/**
	 * The month on screen, 0-based as in Calendar.MONTH.
	 */
	private int month, year;
	/**
	 * The tapped day; selectedMonth is 0-based too. It starts on today.
	 */
	private int selectedDay, selectedMonth, selectedYear;
	private String[] monthNames;
	private ProgressDialog progressDialog;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_calendar_view);

		// Indexed by the 0-based month; showMonth upper-cases the first letter for the title.
		monthNames = new DateFormatSymbols(new Locale("pt", "BR")).getMonths();
		Calendar today = Calendar.getInstance();
		// The month on screen and the selection both start on today.
		month = selectedMonth = today.get(Calendar.MONTH);
		year = selectedYear = today.get(Calendar.YEAR);
		selectedDay = today.get(Calendar.DAY_OF_MONTH);

		findViewById(R.id.ll_fundo_calendario).setBackgroundColor(LayoutManager.getColor(this, "CorFundoCalendario"));
		currentMonth = (TextView) findViewById(R.id.tv_mes_atual);
		currentMonth.setTextColor(LayoutManager.getColor(this, "CorTextoAgendaTopoMes"));

		ImageButton prevMonth = (ImageButton) findViewById(R.id.bt_mes_anterior);
		LayoutManager.setImageButton(this, prevMonth, "seta_esq.png");
		// The arrows take the month title's colour, so they show on any calendar background.
		prevMonth.setColorFilter(currentMonth.getCurrentTextColor());
		prevMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		ImageButton nextMonth = (ImageButton) findViewById(R.id.bt_proximo_mes);
		LayoutManager.setImageButton(this, nextMonth, "seta_dir.png");
		nextMonth.setColorFilter(currentMonth.getCurrentTextColor());
		nextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});

		// Weekday header, Sunday first, as in the grid
		LinearLayout weekdays = (LinearLayout) findViewById(R.id.ll_dias_semana);
		String[] shortWeekdays = new DateFormatSymbols(new Locale("pt", "BR")).getShortWeekdays();
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			// Dots are dropped and longer names are cut to three characters, so every header cell
			// stays short.
			String name = shortWeekdays[i].replace(".", "");
			TextView weekday = new TextView(this);
			// Zero width with weight 1 gives each of the seven headers an equal share of the row.
			weekday.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			weekday.setGravity(Gravity.CENTER);
			weekday.setTextColor(LayoutManager.getColor(this, "CorTextoAgendaTopoDiaSemana"));
			weekday.setText(name.length() > 3 ? name.substring(0, 3) : name);
			weekdays.addView(weekday);
		}

		adapter = new GridCellAdapter();
		calendarGrid = (GridView) findViewById(R.id.gv_calendario);
		calendarGrid.setAdapter(adapter);
		calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A day of the next or previous month also moves the grid to that month.
				Calendar day = adapter.getDate(position);
				// If day 1 is a Tuesday, position 0 is the Sunday two days earlier, so month and
				// year roll back to the previous month here.
				selectedDay = day.get(Calendar.DAY_OF_MONTH);
				month = selectedMonth = day.get(Calendar.MONTH);
				year = selectedYear = day.get(Calendar.YEAR);
				// Redraws the grid first so the new selection is highlighted, then refreshes the
				// list.
				showMonth();
				showEvents();
			}
		});
		eventsList = (ListView) findViewById(R.id.lv_eventos_dia);

		// Drawn before any data arrives. findDay finds nothing then, so days show without event
		// colours until the load succeeds.
		showMonth();
		loadCalendar();
	}

	/**
	 * Dialogs need the hosting ActivityGroup's window, because an embedded activity has none of its
	 * own.
	 */
	private Activity host() {
		// getParent is null when the activity runs on its own, so it uses itself.
		return getParent() != null ? getParent() : this;
	}

	private void changeMonth(int delta) {
		Calendar shown = Calendar.getInstance();
		// Clearing drops the time fields so the date is exactly day 1. add rolls the year over, so
		// December (11) plus 1 gives month 0 of the next year.
		shown.clear();
		shown.set(year, month, 1);
		shown.add(Calendar.MONTH, delta);
		month = shown.get(Calendar.MONTH);
		year = shown.get(Calendar.YEAR);
		showMonth();
	}

	private void showMonth() {
		String name = monthNames[month];
		currentMonth.setText(name.substring(0, 1).toUpperCase() + name.substring(1) + " " + year);
		// Only the title and grid change. The event list keeps showing the selected day, even when
		// that day is in another month.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lists the selected day's events; a day without events empties the list.
	 */
	private void showEvents() {
		// selectedMonth is 0-based, while findDay and the session data use 1-based months, hence
		// the +1.
		DadosCalendario day = findDay(selectedDay, selectedMonth + 1, selectedYear);
		ArrayList<DadosEventoCalendario> events = new ArrayList<DadosEventoCalendario>();
		if (day != null && day.getEventos() != null) {
			events = day.getEventos();
		}
		eventsList.setAdapter(new CalendarEventsAdapter(this, events));
	}

	/**
	 * Returns the session's entry for the date (1-based month), or null when it has no events.
	 */
	private DadosCalendario findDay(int day, int month, int year) {
		// Null before any successful load. The scan is linear and runs for each of the 42 cells on
		// every redraw.
		ArrayList<DadosCalendario> calendar = AppSession.getInstance().getCalendario();
		if (calendar != null) {
			for (DadosCalendario c : calendar) {
				// The first matching entry wins if a date appears twice.
				if (c.getDia() == day && c.getMes() == month && c.getAno() == year) {
					return c;
				}
			}
		}
		return null;
	}

	private void loadCalendar() {
		// The student is the one at the session's selected tab, as on the other screens.
		DadosAlunos student = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab());
		// The student's internal code is passed as the "codigo" query parameter.
		url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_calendario) + "?codigo=" + student.getCodigoInterno();

		// Every path in the listener below dismisses this dialog before showing anything else.
		showProgress(true);

		VolleyConnection connection = new VolleyConnection(this);
		connection.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onSuccess(String response) {
				// trata a mensagem de erro que o servidor retorna
				if (response.indexOf("\"ExceptionDetail\":") > -1) {
					showProgress(false);
					showServerError(response);
					return;
				}

				// On success the redraw below reads the calendar from AppSession. On failure,
				// isAllowAccess decides between a retry prompt and logging out.
				boolean success = JsonParser.parseCalendar(response);
				showProgress(false);

				if (success) {
					showMonth();
					showEvents();
				} else if (AppSession.getInstance().isAllowAccess()) {
					showRetryDialog();
				} else {
					// The session was refused: the saved login is cleared and the host goes back to Login.
					new FileStorage().saveText("", AppConfig.getLoginFileName(), SimpleCalendarViewActivity.this);
					// Login is started from the host and the host is finished, with no transition
					// animation, so the whole tabbed screen closes.
					host().startActivity(new Intent(host(), Login.class));
					host().finish();
					host().overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onStart() {}

			@Override
			public void onError(int errorNum, VolleyError error) {
				String stringData = "";
				//captura a msg de retorno do servidor
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						// The body is decoded with the charset from the response headers. A
						// decoding failure leaves stringData empty, which leads to the retry
						// dialog.
						stringData = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) { }
				}

				showProgress(false);
				// A timeout or missing network has no response body, so it also reaches the retry
				// dialog.
				if (stringData.indexOf("\"ExceptionDetail\":") > -1) {
					showServerError(stringData);
				} else {
					showRetryDialog();
				}
				Log.v(AppConfig.getAppName(), error.getMessage() + " ");
			}
		});

		connection.getJson(url);
	}

	private void showServerError(String response) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(host());
		// The text shown is what JsonParser.parseLoginError takes from the server's fault body.
		dialog.setMessage(JsonParser.parseLoginError(response, this));
		dialog.setNegativeButton(getString(R.string.bt_ok), null).show();
	}

	public void showRetryDialog() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Yes reloads from scratch, showing the progress dialog again. No leaves the
					// grid as it is.
					loadCalendar();
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(host());
		builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener).setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}

	public void showProgress(boolean show) {
		// Each call with true creates a new dialog and each call with false dismisses the latest
		// one, so every show must be paired with exactly one hide.
		if (show)
			progressDialog = ProgressDialog.show(host(), "", getString(R.string.dialog_carregando));
		else
			progressDialog.dismiss();
	}

	/**
	 * Six weeks of day cells starting on the Sunday on or before day 1 of the month on screen.
	 */
	private class GridCellAdapter extends BaseAdapter {

		/**
		 * 40 dp in pixels; at a density of 2.0 this is 80 px.
		 */
		private int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);

		public Calendar getDate(int position) {
			Calendar date = Calendar.getInstance();
			date.clear();
			date.set(year, month, 1);
			// Moves back to the Sunday on or before day 1, then forward by position. If day 1 is a
			// Tuesday (DAY_OF_WEEK 3), position 0 is two days earlier and position 2 is day 1.
			date.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - date.get(Calendar.DAY_OF_WEEK) + position);
			return date;
		}

		@Override
		public int getCount() {
			// Six weeks fit any month. The worst case is 31 days starting on a Saturday: 6 leading
			// cells plus 31 days is 37 cells, which spans six rows.
			return 42;
		}

		@Override
		public Object getItem(int position) {
			return getDate(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its layout. Text and colours are set again below on every
			// call.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(SimpleCalendarViewActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
				cell.setGravity(Gravity.CENTER);
			}
			Calendar date = getDate(position);
			int day = date.get(Calendar.DAY_OF_MONTH);
			int cellMonth = date.get(Calendar.MONTH);
			int cellYear = date.get(Calendar.YEAR);
			// The cell's own month, which may be the previous or next month, is converted to
			// 1-based for the lookup.
			DadosCalendario dayData = findDay(day, cellMonth + 1, cellYear);
			cell.setText("" + day);

			int background = LayoutManager.getColor(SimpleCalendarViewActivity.this, "CorAgendaFundoDataVazio");
			// Days outside the month take the outside text colour even when they have events,
			// though their background still follows the event colour.
			if (cellMonth != month) {
				cell.setTextColor(LayoutManager.getColor(SimpleCalendarViewActivity.this, "CorTextoAgendaForaMes"));
			} else if (dayData != null) {
				cell.setTextColor(LayoutManager.getColor(SimpleCalendarViewActivity.this, "CorTextoAgendaDiaComEvento"));
			} else {
				cell.setTextColor(LayoutManager.getColor(SimpleCalendarViewActivity.this, "CorTextoAgendaDiaNormal"));
			}
			// A day with events takes its own colour, sent without "#"; an invalid one keeps the default.
			if (dayData != null && dayData.getCor() != null && !dayData.getCor().equals("")) {
				try {
					background = Color.parseColor("#" + dayData.getCor());
				} catch (IllegalArgumentException e) { }
			}
			// Both sides compare 0-based months. The selection colour overrides any event colour.
			if (day == selectedDay && cellMonth == selectedMonth && cellYear == selectedYear) {
				background = LayoutManager.getColor(SimpleCalendarViewActivity.this, "CorFundoDiaSelecionado");
			}
			cell.setBackgroundColor(background);
			return cell;
		}
	}
}

/*
 * Activity screen where the user picks a class, a subject and a start and end date, then asks the
 * server for matching files and opens ArquivosLista when any are found. onCreate builds the views,
 * sets the range to the last seven days and calls loadDisciplinas. On success that request fills
 * the class and subject lists in AppSession, and fillTurmas and fillDisciplinas load them into the
 * spinners. The spinner listeners keep codTurma and codigoQC in step with the selection. The
 * embedded CalendarView edits whichever date dateTarget points at and reports back through
 * onDateSet. searchArquivos builds its query from those fields, and the searching flag tells the
 * retry dialog in showLoadError which of the two requests to repeat.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosArquivosDisciplina;
import com.solranor.sophia.beans.DadosArquivosTurma;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Arquivos extends BaseActivity implements CalendarView.OnDateSetListener {

	/**
	 * Which date the open calendar is editing: 1 for the start date, 2 for the end date, 0 once a
	 * pick has been applied. With 0, onDateSet hides the calendar but changes neither date.
	 */
	private int dateTarget;
	private TextView dataInicioText, dataFimText;
	/**
	 * Both calendars are kept at midnight, so the before() check in searchArquivos compares whole
	 * days only.
	 */
	private Calendar dataInicio, dataFim;
	private SimpleDateFormat dateFormat;
	private LinearLayout calendarLayout;
	private LinearLayout infoLayout;
	private CalendarView calendarView;
	private Spinner turmaSpinner, disciplinaSpinner;
	private Button searchButton;
	/**
	 * The name lists back the spinner adapters directly, and the listeners index them by spinner
	 * position, so their order must match what the adapters show. The file lists are recreated on
	 * every search.
	 */
	private ArrayList<String> turmaNames, disciplinaNames, arquivoNames;
	private ArrayList<String> arquivoUrls;
	/**
	 * Server codes of the selected class and subject, sent as the Turma and Qc query parameters;
	 * both stay 0 until the lists load.
	 */
	private int codTurma = 0, codigoQC = 0;
	/**
	 * True after searchArquivos starts a request and false after loadDisciplinas does;
	 * showLoadError reads it to decide which request to retry.
	 */
	private boolean searching;
	/**
	 * Shared by both requests and rebuilt from scratch by each one before it is sent.
	 */
	private String requestUrl;
	/**
	 * showProgress(false) dismisses whatever dialog this field holds, so every showProgress(true)
	 * must be followed by exactly one showProgress(false).
	 */
	private ProgressDialog progressDialog;
	private MenuController sideMenu;
	private LinearLayout menuLayout;
	private ImageButton menuButton, refreshButton;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The BaseActivity setup has to run before setContentView replaces the content with the
		// files layout.
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.arquivos);

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		// Tablets are locked to landscape and show the main menu built into the layout; phones get
		// a sliding side menu opened by the bt_menu button.
		if (AppConfig.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Cria o menu principal
			menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
			new MainMenuView(menuLayout, this);
		} else {
			sideMenu = new MenuController(this);
			menuButton = (ImageButton) findViewById(R.id.bt_menu);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sideMenu.toggleMenu();
				}
			});
		}

		// Created before the spinner listeners and the first load can touch them.
		turmaNames = new ArrayList<String>();
		disciplinaNames = new ArrayList<String>();
		dataInicioText = (TextView) findViewById(R.id.txt_dataInicio);
		dataFimText = (TextView) findViewById(R.id.txt_dataFim);
		dataInicioText.setTextColor(LayoutManager.getColor(this, "CorArquivoTexto"));
		dataFimText.setTextColor(LayoutManager.getColor(this, "CorArquivoTexto"));
		
		// The tablet layout can carry extra search bar and empty-notice views. Each one is
		// null-checked because findViewById returns null when the inflated layout lacks that id.
		// The four titles are coloured in both branches.
		if (AppConfig.isTablet(this)) {
	
			if (!AppConfig.isTablet(this)) {
				TextView labelTopBar = (TextView) findViewById(R.id.textView1);
				LayoutParams params = (LayoutParams) labelTopBar.getLayoutParams();
				params.setMargins(430, 0, 0, 0);
				labelTopBar.setLayoutParams(params);
			}
	
			LinearLayout topSpace_xlarge = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
			if (topSpace_xlarge != null) {
				topSpace_xlarge.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
			}
	
			// Barra de pesquisa
			LinearLayout bkg_search = (LinearLayout) findViewById(R.id.ll_bkg_search);
			if (bkg_search != null) {
				bkg_search.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
			}
			RelativeLayout rlPesquisa = (RelativeLayout) findViewById(R.id.rl_pesquisa);
			if (rlPesquisa != null) {
				rlPesquisa.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
			}
			EditText etPesquisa = (EditText) findViewById(R.id.et_pesquisa);
			if (etPesquisa != null) {
				etPesquisa.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
				etPesquisa.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
			}
	
			LinearLayout space_searchbar = (LinearLayout) findViewById(R.id.space_searchbar);
			if (space_searchbar != null) {
				space_searchbar.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
			}
	
			// Aviso de nenhum item
			LinearLayout ll_sem_info = (LinearLayout) findViewById(R.id.ll_sem_info);
			if (ll_sem_info != null) {
				ll_sem_info.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
			}
	
			TextView tv_sem_info = (TextView) findViewById(R.id.tv_sem_info);
			if (tv_sem_info != null) {
				tv_sem_info.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
			}
			
			TextView titulodataInicio = (TextView) findViewById(R.id.txt_titulodataInicio);
			titulodataInicio.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView titulodataFim = (TextView) findViewById(R.id.txt_titulodatafim);
			titulodataFim.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView tituloTurma = (TextView) findViewById(R.id.txt_tituloturma);
			tituloTurma.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView tituloDisciplina = (TextView) findViewById(R.id.txt_titulodisciplina);
			tituloDisciplina.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
		} else {
			TextView titulodataInicio = (TextView) findViewById(R.id.txt_titulodataInicio);
			titulodataInicio.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView titulodataFim = (TextView) findViewById(R.id.txt_titulodatafim);
			titulodataFim.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView tituloTurma = (TextView) findViewById(R.id.txt_tituloturma);
			tituloTurma.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
	
			TextView tituloDisciplina = (TextView) findViewById(R.id.txt_titulodisciplina);
			tituloDisciplina.setTextColor(LayoutManager.getColor(this, "CorArquivoTitulo"));
		}
		
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshing repeats the first load, and through fillTurmas this resets both
				// spinner selections and codes.
				loadDisciplinas();
			}
		});

		disciplinaSpinner = (Spinner) findViewById(R.id.spinnerDisciplina);

		disciplinaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
				// Maps the shown name back to a code by taking the first subject in AppSession
				// with that exact name. If two subjects share a name, the first one's code is
				// used; if none matches, codigoQC keeps its previous value.
				String disciplinaSelected = disciplinaNames.get(posicao);
				for (DadosArquivosDisciplina dad : AppSession.getInstance().getArquivosDisciplina()) {
					if (dad.getDisciplina().equals(disciplinaSelected)) {
						codigoQC = dad.getCodigoQC();
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.v("Sophia", "Nenhum selecionado");
			}
		});

		turmaSpinner = (Spinner) findViewById(R.id.spinnerTurma);

		turmaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
				// A matching class updates codTurma and refills the subject spinner for it. If no
				// name matches, both the code and the subject list stay as they were.
				String turmaSelected = turmaNames.get(posicao);
				for (DadosArquivosTurma dat : AppSession.getInstance().getArquivosTurma()) {
					if (dat.getTurma().equals(turmaSelected)) {
						codTurma = dat.getCodTurma();
						fillDisciplinas();
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.v("Sophia", "Nenhum selecionado");
			}
		});

		infoLayout = (LinearLayout) findViewById(R.id.ll_info);
		// Hidden until the lists load; fillTurmas shows it again.
		infoLayout.setVisibility(View.GONE);

		calendarLayout = (LinearLayout) findViewById(R.id.ll_calendario);
		calendarLayout.setBackgroundColor(LayoutManager.getColor(this, "CorArquivosFundoCalendario"));
		// This one pattern is used for the labels, the query parameters and for parsing the text
		// built in onDateSet, so all three must agree.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		calendarView = new CalendarView(this, this);
		// The calendar is drawn at 90% of its size on both axes.
		final float widthScale = (float) 0.9;
		final float heightScale = (float) 0.9;
		calendarView.setScaleX(widthScale);
		calendarView.setScaleY(heightScale);
		calendarLayout.addView(calendarView);
		// Setting even a null listener makes the layout clickable, so taps on the calendar overlay
		// are consumed instead of reaching the views beneath.
		calendarLayout.setOnClickListener(null);

		// The start date is today at midnight minus seven days; for example, if today is the 15th,
		// the start is the 8th.
		dataInicio = Calendar.getInstance();
		dataInicio.setTime(new Date());
		dataInicio.set(Calendar.MILLISECOND, 0);
		dataInicio.set(Calendar.SECOND, 0);
		dataInicio.set(Calendar.MINUTE, 0);
		dataInicio.set(Calendar.HOUR_OF_DAY, 0);
		dataInicio.add(Calendar.DAY_OF_YEAR, -7);
		dataInicioText.setText(dateFormat.format(dataInicio.getTime()));

		// The end date is today at midnight, so the default range covers eight calendar days
		// counting both ends.
		dataFim = Calendar.getInstance();
		dataFim.setTime(new Date());
		dataFim.set(Calendar.MILLISECOND, 0);
		dataFim.set(Calendar.SECOND, 0);
		dataFim.set(Calendar.MINUTE, 0);
		dataFim.set(Calendar.HOUR_OF_DAY, 0);
		dataFimText.setText(dateFormat.format(dataFim.getTime()));

		LinearLayout dataInicioLayout = (LinearLayout) findViewById(R.id.ll_data_inicio);
		dataInicioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the calendar swaps it in for the form. One is added to the month because
				// Calendar.MONTH counts from zero, while the picker and onDateSet use months 1 to
				// 12.
				calendarLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
				dateTarget = 1;
				calendarView.setSelectedDate(dataInicio.get(Calendar.DAY_OF_MONTH), dataInicio.get(Calendar.MONTH) + 1, dataInicio.get(Calendar.YEAR));
			}
		});

		LinearLayout dataFimLayout = (LinearLayout) findViewById(R.id.ll_data_fim);
		dataFimLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarLayout.setVisibility(View.VISIBLE);
				infoLayout.setVisibility(View.GONE);
				dateTarget = 2;
				calendarView.setSelectedDate(dataFim.get(Calendar.DAY_OF_MONTH), dataFim.get(Calendar.MONTH) + 1, dataFim.get(Calendar.YEAR));
			}
		});

		searchButton = (Button) findViewById(R.id.bt_buscar);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchArquivos();
			}
		});

		// On tablets the first load waits 500 ms on a Timer thread, then moves back to the UI
		// thread because the progress dialog and the request listeners touch views.
		if (AppConfig.isTablet(this)) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadDisciplinas();
						}
					});
				}
			};

			Timer t = new Timer();
			t.schedule(task, 500);
		} else {
			loadDisciplinas();
		}

		// The top bar, title, content and dividers take their colours from LayoutManager by key
		// name.
		LinearLayout topBarArquivos = (LinearLayout) findViewById(R.id.ll_topBar);
		topBarArquivos.setBackgroundColor(LayoutManager.getColor(this, "CorArquivos"));
		TextView tituloArquivos = (TextView) findViewById(R.id.textView1);
		tituloArquivos.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));

		infoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		LinearLayout separatorLL = (LinearLayout) findViewById(R.id.ll_separator);
		separatorLL.setBackgroundColor(LayoutManager.getColor(this, "CorDivisorias"));
		LinearLayout separatorLL2 = (LinearLayout) findViewById(R.id.ll_separator2);
		separatorLL2.setBackgroundColor(LayoutManager.getColor(this, "CorDivisorias"));
		LinearLayout separatorLL3 = (LinearLayout) findViewById(R.id.ll_separator3);
		separatorLL3.setBackgroundColor(LayoutManager.getColor(this, "CorDivisorias"));
		LinearLayout separatorLL4 = (LinearLayout) findViewById(R.id.ll_separator4);
		separatorLL4.setBackgroundColor(LayoutManager.getColor(this, "CorDivisorias"));

		LayoutManager.setButtonBackground(this, searchButton, "bt_padrao.png");
		TopBarHelper topBar = new TopBarHelper(this);
		topBar.showMenuButton();
		topBar.showRefreshButton();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open calendar without changing either date and brings the form back;
		// otherwise it leaves the screen.
		if (calendarLayout.getVisibility() == View.VISIBLE) {
			calendarLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	@Override
	public void onDateSet(int dayOfMonth, int monthOfYear, int year) {
		calendarLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		String dateText;
		if (dayOfMonth < 10) {
			dateText = "0" + dayOfMonth;
		} else {
			dateText = "" + dayOfMonth;
		}
		if (monthOfYear < 10) {
			dateText += "/0" + monthOfYear + "/" + year;
		} else {
			dateText += "/" + monthOfYear + "/" + year;
		}

		try {
			if (dateTarget == 1) {
				dataInicioText.setText(dateText);
				// Parsing an date-only pattern already gives midnight; clearing the time fields
				// again keeps the midnight rule explicit.
				dataInicio.setTime(dateFormat.parse(dateText));
				dataInicio.set(Calendar.MILLISECOND, 0);
				dataInicio.set(Calendar.SECOND, 0);
				dataInicio.set(Calendar.MINUTE, 0);
				dataInicio.set(Calendar.HOUR_OF_DAY, 0);
			} else if (dateTarget == 2) {
				dataFimText.setText(dateText);
				dataFim.setTime(dateFormat.parse(dateText));
				dataFim.set(Calendar.MILLISECOND, 0);
				dataFim.set(Calendar.SECOND, 0);
				dataFim.set(Calendar.MINUTE, 0);
				dataFim.set(Calendar.HOUR_OF_DAY, 0);
			}
		} catch (Exception ex) {
			// A parse failure is only logged; the target date may then differ from its label.
			Log.v("Sophia", ex.toString());
		}
		// Resetting to 0 means a later pick that was not opened through either date row changes
		// nothing.
		dateTarget = 0;
	}

	//GETs
	private void loadDisciplinas() {
		// The URL is the session base URL plus the filter path, queried with the internal code of
		// the student on the selected tab.
		requestUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_disciplinas_filtro);
		requestUrl += "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
		showProgress(true);
		// Marks this as the current request, so the Yes button of a failure dialog reloads the
		// lists rather than searching.
		searching = false;
		VolleyConnection volley = new VolleyConnection(this);

		volley.setListener(new VolleyConnection.ConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				Log.i("Sophia", "RESPOSTA: " + response);
				// The server can report an error inside a successful response. It is detected by
				// the "ExceptionDetail" key and shown in a dialog with the message extracted by
				// parseLoginError.
				if (response.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMessage = JsonParser.parseLoginError(response, Arquivos.this);
					AlertDialog.Builder alerta = new AlertDialog.Builder(Arquivos.this);
					alerta.setMessage(errorMessage).setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					showProgress(false);
				} else {
					// On success the parser fills the class and subject lists in AppSession that
					// fillTurmas reads; if it returns false, the user is offered a retry.
					boolean sucesso = JsonParser.parseAttachmentSubjects(response);
					showProgress(false);
					if (sucesso) {
						fillTurmas();
					} else {
						showLoadError();
					}
				}
			}

			@Override
			public void onError(int retorno, VolleyError error) {
				// The error body is decoded with the charset named in its headers. It stays empty
				// when there is no body or the charset is unsupported, and an empty message falls
				// through to the generic retry dialog.
				String retornoMensagem = "";
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						retornoMensagem = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
						// a mensagem fica vazia
					}
				}
				if (retornoMensagem.indexOf("\"ExceptionDetail\":") > -1) {
					String errorMessage = JsonParser.parseLoginError(retornoMensagem, Arquivos.this);
					AlertDialog.Builder alerta = new AlertDialog.Builder(Arquivos.this);
					alerta.setMessage(errorMessage).setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					showProgress(false);
				} else {
					showProgress(false);
					showLoadError();
					Log.v(AppConfig.getAppName(), error.getMessage() + " ");
				}
			}

		});

		volley.getJson(requestUrl);
	}

	/**
	 * Shows a blocking loading dialog with an empty title, or dismisses the current one.
	 */
	public void showProgress(boolean show) {
		if (show) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Yes repeats whichever request ran last, as recorded by searching; No just closes the dialog.
	 */
	public void showLoadError() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					if (searching) {
						searchArquivos();
					} else {
						loadDisciplinas();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
				.setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
	}

	/**
	 * Este método faz a busca dos arquivos e dispara a tela com a lista.
	 */
	private void searchArquivos() {

		// before() is strict, so equal start and end dates are accepted as a one-day range.
		if (dataFim.before(dataInicio)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.setMessage(getString(R.string.error_dt_comparacao)).show();
			return;
		}

		// The query carries the student code, both dates as dd/MM/yyyy and the selected codes; for
		// example, codigoQC 12 and codTurma 4 end it with "&Qc=12&Turma=4".
		requestUrl = "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
		requestUrl += "&dataInicial=" + dateFormat.format(dataInicio.getTime());
		requestUrl += "&dataFinal=" + dateFormat.format(dataFim.getTime());
		requestUrl += "&Qc=" + codigoQC + "&Turma=" + codTurma;

		// The base URL and list path are prepended after the query string is complete.
		requestUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_arquivos_lista) + requestUrl;

		arquivoNames = new ArrayList<String>();
		arquivoUrls = new ArrayList<String>();

		showProgress(true);
		// Makes a failed search offer a retry of the search, not of the list load.
		searching = true;
		VolleyConnection volley = new VolleyConnection(this);

		volley.setListener(new VolleyConnection.ConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String response) {
				Log.i(AppConfig.getAppName(), "RESPOSTA: " + response);
				// The parser stores its results in AppSession; an empty header list there means
				// the period has no files.
				boolean sucesso = JsonParser.parseAttachments(response, getApplicationContext());
				showProgress(false);
				if (sucesso) {
					if (AppSession.getInstance().getArquivosHeader().size() == 0) {
						// Sem arquivos neste periodo
						AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
						builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						builder.setMessage(getString(R.string.error_nenhum_arquivo)).show();
					} else {
						// Abre nova tela
						Intent it = new Intent(Arquivos.this, ArquivosLista.class);
						startActivity(it);
						// Tablets close this screen once the list screen opens; phones keep it on
						// the back stack so Back returns to the filters.
						if (AppConfig.isTablet(Arquivos.this)) {
							finish();
						}
					}
				} else {
					showLoadError();
				}
			}

			@Override
			public void onError(int retorno, VolleyError error) {
				String retornoMensagem = "";
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						retornoMensagem = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
						// a mensagem fica vazia
					}
				}
				// For this request a server "ExceptionDetail" body is shown as the "no files"
				// message, not as the server's own text.
				if (retornoMensagem.indexOf("\"ExceptionDetail\":") > -1) {
					showProgress(false);
					AlertDialog.Builder builder = new AlertDialog.Builder(Arquivos.this);
					builder.setNeutralButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					builder.setMessage(getString(R.string.error_nenhum_arquivo)).show();
				} else {
					showProgress(false);
					showLoadError();
					Log.v(AppConfig.getAppName(), error.getMessage() + " ");
				}
			}

		});

		volley.getJson(requestUrl);
	}

	/**
	 * Runs after a successful list load. It shows the form, clears both codes and takes the first
	 * class's code to match the spinner's initial position 0. An empty class list leaves codTurma
	 * at 0.
	 */
	private void fillTurmas() {
		infoLayout.setVisibility(View.VISIBLE);
		codTurma = 0;
		codigoQC = 0;
		int contador = 0;

		// Turmas
		turmaNames.clear();
		for (DadosArquivosTurma dat : AppSession.getInstance().getArquivosTurma()) {
			if (contador == 0) {
				codTurma = dat.getCodTurma();
			}
			turmaNames.add(dat.getTurma());
			contador++;
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, turmaNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		turmaSpinner.setAdapter(dataAdapter);

		// Fills the subject spinner for the default class chosen above.
		fillDisciplinas();
	}

	/**
	 * Carrega a lista de disciplina com base na turma selecionada.
	 */
	private void fillDisciplinas() {
		// Keeps subjects whose class code equals codTurma or is 0, so code 0 subjects appear under
		// every class. With codTurma 4, subjects coded 4 or 0 are listed and one coded 7 is not.
		// codigoQC is not reset here and changes only through the subject spinner listener.
		disciplinaNames.clear();
		for (DadosArquivosDisciplina dad : AppSession.getInstance().getArquivosDisciplina()) {
			if (dad.getCodigoTurma() == codTurma || dad.getCodigoTurma() == 0) {
				disciplinaNames.add(dad.getDisciplina());
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, disciplinaNames);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		disciplinaSpinner.setAdapter(dataAdapter);
	}
	
}

/*
 * Shows the selected student's occurrence list. On creation and on refresh it builds a request URL
 * and fetches JSON over Volley behind a progress dialog, then filters the records held in
 * AppSession into the list view by the search text. A server error body shows its message. A
 * failed parse either offers a retry or, when AppSession disallows access, clears the saved login
 * and returns to the login screen. When the session's screen type calls for it, the list scrolls
 * once to a matching record.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.OcorrenciasAdapter2;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MainMenuView;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class XOcorrencias extends BaseActivity {

	private ProgressDialog progressDialog;
	private LinearLayout menuLayout;
	private ImageButton refreshButton;
	private ImageButton searchButton;
	private RelativeLayout searchLayout;
	private EditText searchField;	

	private ListView occurrenceList;
	/**
	 * Filtered copy that the list view shows. The full set is read from AppSession and rebuilt by
	 * filterOccurrences on every change.
	 */
	private ArrayList<DadosOcorrencias> occurrences;
	private String requestUrl;
	private LinearLayout emptyLayout;
	
	/**
	 * Index in the filtered list of the record that matched the notification id, read later by the
	 * delayed scroll.
	 */
	private int scrollPosition = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Runs the framework onCreate through the base class, which also registers this screen in
		// the session with type 1.
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.ocorrencias);
		
		Log.v("Sophia", "Abrindo tela Ocorrencias ");
		
		// getInstance throws IllegalStateException unless initialize has run first; initialize
		// only creates the instance once, so calling it on every screen is harmless.
		AnalyticsTrackers.initialize(getApplicationContext());
		
		// Enable automatic activity tracking
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

		occurrences = new ArrayList<DadosOcorrencias>();
		
		searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_sem_info);		

		new MainMenuView(menuLayout, this);

		occurrenceList = (ListView) findViewById(R.id.lv_ocorrencias);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Disabled until a response arrives, so repeated taps can't start overlapping
				// loads. Every success and error path turns it back on.
				refreshButton.setEnabled(false);

				// Closes the search bar and clears its text. Clearing fires afterTextChanged,
				// which refilters the current data before the reload replaces it.
				searchLayout.setVisibility(View.GONE);
				searchField.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				loadOccurrences();
			}
		});
		
		

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Toggles the search bar. Hiding it also clears the filter and closes the
				// keyboard; showing it focuses the field and forces the keyboard open.
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					searchField.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				} else {
					searchLayout.setVisibility(View.VISIBLE);
					searchField.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refilters the whole session list, so matches are recomputed from
				// scratch rather than narrowed.
				filterOccurrences();

			}
		});

		
		LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
		topSpace.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
		
		LinearLayout topbar = (LinearLayout) findViewById(R.id.ll_topBar);
		topbar.setBackgroundColor(LayoutManager.getColor(this, "CorOcorrencias"));

		TextView topbar_text = (TextView) findViewById(R.id.textView1);
		topbar_text.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
		
		LinearLayout background = (LinearLayout) findViewById(R.id.bkg_content);
		background.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.rl_pesquisa);
		layout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		
		searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		
		LinearLayout top_space_searchbar = (LinearLayout) findViewById(R.id.space_searchbar);
		top_space_searchbar.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
		
		emptyLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

		TextView text_empty_layout = (TextView) findViewById(R.id.tv_sem_info);
		text_empty_layout.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		
		occurrenceList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		
		TopBarHelper helper = new TopBarHelper(this);
		helper.showSearchButton();
		helper.showRefreshButton();
				
		loadOccurrences();
	}

	private void buildUrl() {
		// Resets requestUrl on each load. This matters because appendStudentCode appends with +=;
		// without the reset a second query string would stack onto the old URL.
		requestUrl = AppSession.getInstance().getSophiaUrl() + this.getString(R.string.url_ocorrencias);
	}

	private void appendStudentCode() {
		// The session's selected tab is used as an index into the logged-in user's student list.
		// That student's internal code becomes the codigo query parameter.
		requestUrl += "?codigo=" + AppSession.getInstance().getLogin().getAlunos()
				.get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();		
	}

	private void loadOccurrences() {
		// Order matters: the URL is rebuilt, then extended, then the progress dialog is shown,
		// because each success and error path below dismisses it.
		buildUrl();
		appendStudentCode();
		setLoading(true);

		VolleyConnection connection = new VolleyConnection(this);
		connection.setListener(new VolleyConnection.ConnectionListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String json) {
				setLoading(false);
				
				// A body containing an "ExceptionDetail" key is treated as a server error even on
				// HTTP success. Its message is shown and no records are parsed.
				if (json.indexOf("\"ExceptionDetail\":") > -1) {																
					String error = JsonParser.parseLoginError(json, XOcorrencias.this);
					new AlertDialog.Builder(XOcorrencias.this)
							.setMessage(error)
							.setNegativeButton(
									XOcorrencias.this.getString(R.string.bt_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();

					// This is a second dismiss on the same dialog, since the call at the top of
					// onSuccess already dismissed it.
					setLoading(false);
					refreshButton.setEnabled(true);
				} else {					
					
					// filterOccurrences reads the records from AppSession, not from this call's
					// result. A false return takes the failure branch.
					boolean loadOK = JsonParser.parseOccurrences(json);
	
					refreshButton.setEnabled(true);
					
					if (loadOK) {
						filterOccurrences();
					} else {
						// Clearing firstRun here stops a later successful load from running the
						// notification scroll in filterOccurrences.
						AppSession.getInstance().setFirstRun(false);
						if (AppSession.getInstance().isAllowAccess()) {
							showLoadErrorDialog();
						} else {
							// Without access, the saved login file is overwritten with empty text.
							// Then the login screen opens, this screen finishes and the transition
							// animation is suppressed.
							FileStorage fileStorage = new FileStorage();
							fileStorage.saveText("", AppConfig.getLoginFileName(), XOcorrencias.this);
							Intent intent = new Intent(XOcorrencias.this, Login.class);
							XOcorrencias.this.startActivity(intent);
							XOcorrencias.this.finish();
							XOcorrencias.this.overridePendingTransition(0, 0);
						}
					}
				}
			}

			@Override
			public void onError(int code, VolleyError error) {
				String json = "";
				// The error body, if there is one, is decoded with the charset from the response
				// headers. If decoding fails, json stays empty and the generic error path runs.
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						json = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {}
				}
				
				if (json.indexOf("\"ExceptionDetail\":") > -1) {											
					String message = JsonParser.parseLoginError(json, XOcorrencias.this);
					new AlertDialog.Builder(XOcorrencias.this)
							.setMessage(message).setNegativeButton(XOcorrencias.this.getString(R.string.bt_ok),
									new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
									}).show();

					setLoading(false);
					refreshButton.setEnabled(true);
				} else {
					setLoading(false);					
					AppSession.getInstance().setFirstRun(false);
					
					refreshButton.setEnabled(true);
					showLoadErrorDialog();
								
					Log.v(AppConfig.getAppName(), error.getMessage() + " ");				
				}

				
			}
		});

		connection.getJson(requestUrl);

	}	

	private void filterOccurrences() {
		
		// Returns before touching anything when no data has been loaded yet, so the visible list
		// and the empty view keep their previous state.
		if (AppSession.getInstance().getOcorrencias() == null) return;
		occurrences.clear();

		for (DadosOcorrencias ocorrencia : AppSession.getInstance().getOcorrencias()) {
			// Case-insensitive substring match on the occurrence text, and an empty search matches
			// every record. Example: the search "fal" keeps "Falta", since "FALTA" contains "FAL".
			if (ocorrencia.getOcorrencia().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
				occurrences.add(ocorrencia);
			}
		}

		// The empty-state view appears only when nothing matched and the search is empty, that is,
		// when there are no records at all. A search with no hits shows just an empty list.
		if (occurrences.size() == 0 && searchField.getEditableText().toString().equals("")) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

		OcorrenciasAdapter2 adapter = new OcorrenciasAdapter2(this, occurrences);
		occurrenceList.setAdapter(adapter);
		
		//Scroll para ocorrencia da notificacao
		
		Log.v("Sophia", "Monta Lista Ocorrencia = " + AppSession.getInstance().isFirstRun() + " " + AppSession.getInstance().getScreenType());
		// Runs only while the session's firstRun flag is set and its screen type is 3 or 4. The
		// flag is cleared at once, so later filter passes and refreshes skip this block.
		if (AppSession.getInstance().isFirstRun() && (AppSession.getInstance().getScreenType() == 3 || AppSession.getInstance().getScreenType() == 4)) {
			Log.v("Sophia", "DEntro Notificacao Ocorrencia 1");
			AppSession.getInstance().setFirstRun(false);
			
			int codigoMensagem = AppSession.getInstance().getNotificationId();
			// Maps the screen type to a record type: 3 gives tipo 0 and 4 gives tipo 1. The record
			// must match both this type and the notification id.
			int tipo = (AppSession.getInstance().getScreenType()-3); //(3 aviso ou 4 ocorrencia)
			
			Log.v("Sophia", "DEntro Notificacao Ocorrencia 2");
			
			int auxregistro = 0;
			
			// The index is counted over the filtered list, the one the list view shows.
			for (DadosOcorrencias ocorrencia : occurrences) {
				if ((ocorrencia.getCodigo() == codigoMensagem) && (ocorrencia.getTipo() == tipo)) {
					
					Log.v("Sophia", "DEntro Notificacao Ocorrencia 3"); 	
					scrollPosition = auxregistro;
					
					// The scroll is posted to this thread's looper to run half a second later,
					// after the new adapter has been set.
					new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {				
			            	 Log.v("Sophia", "Rock and Roll " + scrollPosition);
			                 occurrenceList.smoothScrollToPositionFromTop(scrollPosition, 0);				            	
			            }
			        }, 500);					
					
					Log.d("Sophia", "list got updated, do what ever u want");
					// Returns at the first match, so duplicate code/type pairs scroll to the
					// earliest one and the not-found dialog is skipped.
					return;
				}
				auxregistro++;
			}
			
			// Ocorrencia nao foi encontrada nos sistemas
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(this.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
	               .setCancelable(false)
	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.cancel();														
		           }
	       });
	        AlertDialog alert = builder.create();
	        alert.show();
	      }        		
	}

	public void showLoadErrorDialog() {
		// Yes retries the whole load with a fresh URL and progress dialog. No just closes the
		// dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					loadOccurrences();
					break;
				case DialogInterface.BUTTON_NEGATIVE:					
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_falha_carregar))
				.setPositiveButton(getString(R.string.bt_sim), listener)
				.setNegativeButton(getString(R.string.bt_nao), listener).show();
	}

	/**
	 * Each true call creates a new ProgressDialog and stores it in the field. A false call
	 * dismisses whichever dialog was stored last, so calls are expected to alternate true and
	 * false.
	 */
	public void setLoading(boolean status) {
		if (status) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		} else {
			progressDialog.dismiss();
		}
	}
	
}

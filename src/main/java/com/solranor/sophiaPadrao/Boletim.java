/*
 * Shows the report cards of the student picked in the session's selected tab, with a live text
 * filter. onCreate themes the views, wires the menu, refresh, search and row-click handlers, and
 * then calls loadBoletins. loadBoletins builds requestUrl and fetches JSON through
 * VolleyConnection. On a good reply, JsonParser.parseBulletins runs, and filterBoletins then
 * copies the matching entries from AppSession into the static boletins list. Detail screens read
 * that list by the row position they receive, so its order must match the adapter rows.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.BulletinAdapter;
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.MenuController;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Boletim extends BaseActivity {
	private EditText searchField;
	private ListView boletimList;

	/**
	 * Holds the filtered entries on screen, in row order. It is static so other screens can index
	 * it with a row position; each call to filterBoletins refills it.
	 */
	public static ArrayList<DadosBoletim> boletins;

	private MenuController menuHelper;
	private ImageButton menuButton;
	private ImageButton refreshButton;
	/**
	 * Created by setLoading(true) and dismissed by setLoading(false), so every response path that
	 * began with a true call ends with a false one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Rebuilt on every load, first by buildBaseUrl and then by appendStudentCode, which appends to
	 * it, so the two must run in that order.
	 */
	private String requestUrl;

	private LinearLayout emptyInfoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupActivity(savedInstanceState, 1);
		setContentView(R.layout.boletim);

		AnalyticsTrackers.initialize(getApplicationContext());
		AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);


		// Recreated on each onCreate, which replaces whatever list an earlier instance left in the
		// static field.
		boletins = new ArrayList<DadosBoletim>();

		emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
		boletimList = (ListView) findViewById(R.id.lv_boletim);
		searchField = (EditText) findViewById(R.id.et_pesquisa);
		menuHelper = new MenuController(this);
		((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorBoletim"));
		((TextView) findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(
				this, "CorTextoMenu"));
		((LinearLayout)findViewById(R.id.bkg_content)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
		searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		emptyInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
		((TextView)findViewById(R.id.tv_sem_info)).setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
		boletimList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));


		TopBarHelper helper = new TopBarHelper(this);
		helper.showMenuButton();
		helper.showRefreshButton();

		menuButton = (ImageButton) findViewById(R.id.bt_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read before toggleMenu, so rows are disabled when the menu is about
				// to open and enabled again when it closes.
				if (!menuHelper.isMenuOpen()) {
					AppConfig.setChildrenEnabled(boletimList, false);
				} else {
					AppConfig.setChildrenEnabled(boletimList, true);
				}

				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Closes any keyboard the search field opened before the menu moves.
				imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

				menuHelper.toggleMenu();
			}
		});
		refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBoletins();
			}
		});
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refilters after every edit, so the list follows the search text as it is typed.
				filterBoletins();
			}
		});

		boletimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(Boletim.this, DetalheBoletim.class);

				// The row position is also the index into the static boletins list, because the
				// adapter is built from that same list.
				i.putExtra("posicao", position);

				startActivity(i);
			}
		});

		// First load. The refresh button and the retry dialog call the same method again.
		loadBoletins();
	}

	private void buildBaseUrl() {
		// Assigns rather than appends, so repeated loads never stack query strings.
		requestUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_boletim);
	}

	private void appendStudentCode() {
		// Uses the student at the selected tab's index; for example, tab 1 picks the second
		// student on the login.
		requestUrl += "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(
				AppSession.getInstance().getSelectedTab()).getCodigoInterno();
	}

	private void loadBoletins() {
		buildBaseUrl();
		appendStudentCode();

		// Shown before the request starts; each success and error branch below dismisses it.
		setLoading(true);

		VolleyConnection client = new VolleyConnection(this);
		client.setListener(new VolleyConnection.ConnectionListener() {

			@Override
			public void onSuccess(String result) {
				Log.v(AppConfig.getAppName(), result);
				String errorMessage;
				// A body containing the "ExceptionDetail" key counts as a server error even on
				// success. Its message goes into an OK dialog and the body is never parsed.
				if (result.indexOf("\"ExceptionDetail\":") > -1) {
					errorMessage = JsonParser.parseLoginError(result, Boletim.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(Boletim.this);
					builder.setMessage(errorMessage);
					builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

					setLoading(false);
					return;
				}

				// The returned flag says whether bulletins came back. false leads either to a
				// retry offer or to logout.
				boolean newData = JsonParser.parseBulletins(result);
				setLoading(false);

				if (newData) {
					filterBoletins();
				} else {
					// If the session still allows access, a retry is offered. Otherwise the stored
					// login file is overwritten with empty text, and the Login screen replaces
					// this one with no transition.
					if (AppSession.getInstance().isAllowAccess()) {
						showRetryDialog();
					} else {
						FileStorage storage = new FileStorage();
						storage.saveText("", AppConfig.getLoginFileName(),
								Boletim.this);

						Intent i = new Intent(Boletim.this, Login.class);
						startActivity(i);
						Boletim.this.finish();
						overridePendingTransition(0, 0);
					}
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onError(int errorCode, VolleyError error) {
				// Read the server's response body, if any, to look for an error detail
				String errorString = "";
				// Without a network response, errorString stays empty, so the code skips the
				// detail check and goes straight to the retry dialog.
				if (error.networkResponse != null && error.networkResponse.data != null) {
					try {
						// Decodes the body with the charset named in the response headers.
						errorString = new String(error.networkResponse.data,
								HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {
					}
				}
				String errorMessage;
				// Same "ExceptionDetail" check as on success: the server's message is shown
				// instead of the retry offer.
				if (errorString.indexOf("\"ExceptionDetail\":") > -1) {
					errorMessage = JsonParser.parseLoginError(errorString, Boletim.this);

					AlertDialog.Builder builder = new AlertDialog.Builder(Boletim.this);
					builder.setMessage(errorMessage);
					builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

					setLoading(false);
					return;
				}
				setLoading(false);

				// For any other failure, such as a timeout or an HTTP error with no detail, the
				// user can retry.
				showRetryDialog();

				Log.v(AppConfig.getAppName(), error.getMessage() + " ");
			}
		});

		client.getJson(requestUrl);
	}

	private void filterBoletins() {
		// Returns with the list unchanged when the session holds no bulletins yet.
		if (AppSession.getInstance().getBoletins() == null) return;
		boletins.clear();

		DadosBoletim b;
		for (int i = 0; i < AppSession.getInstance().getBoletins().size(); i++) {
			b = AppSession.getInstance().getBoletins().get(i);

			// Case-insensitive substring match on the description, so an empty search keeps every
			// entry; "mat" matches "Matemática".
			if (b.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
				boletins.add(b);
			}
		}

		// The empty-info panel appears only when nothing is loaded and the search is empty. A
		// search with no hits just shows an empty list.
		if (boletins.size() == 0 && searchField.getEditableText().toString().equals("")) {
			emptyInfoLayout.setVisibility(View.VISIBLE);
		} else {
			emptyInfoLayout.setVisibility(View.GONE);
		}

		// A new adapter is made on each filter and wraps the shared static list.
		BulletinAdapter adapter = new BulletinAdapter(this, boletins);

		boletimList.setAdapter(adapter);
	}

	public void showRetryDialog() {
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button reloads; the negative one just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					loadBoletins();
				}
			}
		};
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.dialog_falha_carregar))
		.setPositiveButton(getString(R.string.bt_sim), l)
		.setNegativeButton(getString(R.string.bt_nao), l).show();
	}

	/**
	 * A true call closes the dialog shown before, if any, and replaces the stored reference.
	 */
	public void setLoading(boolean state) {
		if (state) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
		} else {
			// Dismisses the dialog stored by the last true call.
			progressDialog.dismiss();
		}
	}
}

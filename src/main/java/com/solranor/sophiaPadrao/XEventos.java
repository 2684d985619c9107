/*
 * Downloads the selected student's calendar events and lists them, filtered live by the text in
 * the search bar. onCreate wires the refresh and search buttons, a text watcher and the theme
 * colours, then calls loadEventos. loadEventos builds the request URL, shows a progress dialog and
 * sends a Volley GET. On success the reply goes to JsonParser.parseCalendarEvents, and
 * filterEventos then reads the events back from AppSession rather than from the reply. So the list
 * only ever shows data that is held in the session.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.CalendarEventAdapter;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosEventoCalendario;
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

public class XEventos extends BaseActivity {

    private ListView eventsList;
    private LinearLayout menuLayout;
    private RelativeLayout searchBarLayout;
    private EditText searchField;
    private ImageButton searchButton;
    private ImageButton refreshButton;
    private ProgressDialog progressDialog;
    /**
     * Days kept by the last filter pass; a fresh list is built on each pass and handed to a new
     * adapter.
     */
    private ArrayList<DadosCalendario> calendarEvents;
    /**
     * Rebuilt on every load: buildEventosUrl resets it before appendStudentCode adds the query, so
     * the student code is appended once per request.
     */
    private String eventsUrl;
    private LinearLayout emptyInfoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.eventos);
        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        calendarEvents = new ArrayList<DadosCalendario>();
        eventsList = (ListView) findViewById(R.id.lv_eventos);
        searchBarLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);

        new MainMenuView(menuLayout, this);
        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);

        // Hides and clears the search bar before reloading. Clearing the text fires
        // afterTextChanged, so the list first redraws from the old session data unfiltered, then
        // loadEventos fetches fresh data.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchBarLayout.setVisibility(View.GONE);
                searchField.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                loadEventos();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the search bar. Closing it clears the text, which restores the full list
                // through the watcher. Opening it focuses the field and forces the soft keyboard
                // up.
                if (searchBarLayout.getVisibility() == View.VISIBLE){
                    searchBarLayout.setVisibility(View.GONE);
                    searchField.setText("");
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                } else {
                    searchBarLayout.setVisibility(View.VISIBLE);
                    searchField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            // Every edit re-runs the filter over the whole session list, so typing "abc" filters
            // three times.
            @Override
            public void afterTextChanged(Editable s) {
                filterEventos();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Each background and text colour is looked up by key from LayoutManager, so the theme
        // comes from configuration rather than the layout file.
        LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
        topSpace.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorEventos"));
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
        LinearLayout bkgContent = (LinearLayout) findViewById(R.id.bkg_content);
        bkgContent.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
        searchLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
        searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
        LinearLayout spaceSearch = (LinearLayout) findViewById(R.id.space_searchbar);
        spaceSearch.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));
        emptyInfoLayout.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        TextView emptyInfoText = (TextView) findViewById(R.id.tv_sem_info);
        emptyInfoText.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
        eventsList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        TopBarHelper topBarHelper = new TopBarHelper(XEventos.this);
        topBarHelper.showSearchButton();
        topBarHelper.showRefreshButton();

        // First fetch runs as soon as the views are wired, so the watcher and buttons are ready
        // before any reply arrives.
        loadEventos();
    }

    private void buildEventosUrl() {
        eventsUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_eventos);
    }

    private void appendStudentCode() {
        // Takes the student at index getSelectedTab in the login's student list and adds its
        // internal code as the codigo query parameter, giving base URL + path + "?codigo=" + code.
        eventsUrl = eventsUrl + "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
    }

    private void loadEventos() {
        buildEventosUrl();
        appendStudentCode();
        // Shown before the request; each branch of the listener below dismisses it before showing
        // any dialog of its own.
        showProgress(true);

        VolleyConnection connection = new VolleyConnection(this);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            public void onStart() {
            }

            public void onSuccess(String response) {
                // A reply can carry a server fault inside a successful response, detected by the
                // "ExceptionDetail" key. The parsed message is shown with an OK button that only
                // closes the dialog, and no retry is offered.
                if(response.indexOf("\"ExceptionDetail\":") > -1){
                    String message = JsonParser.parseLoginError(response, XEventos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(XEventos.this);
                    builder.setMessage(message);

                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                    showProgress(false);
                    return;
                }

                // The parser's result decides the branch; on success filterEventos redraws from
                // the data now held in the session.
                boolean success = JsonParser.parseCalendarEvents(response);
                showProgress(false);

                if(success){
                    filterEventos();
                }else{
                    // A failed parse offers a retry while the session still allows access.
                    // Otherwise the stored login file is overwritten with empty text, Login is
                    // opened, and this screen finishes with no transition animation.
                    if (AppSession.getInstance().isAllowAccess()) {
                        showRetryDialog();
                    } else {
                        FileStorage archiveManager = new FileStorage();
                        archiveManager.saveText("", AppConfig.getLoginFileName(), XEventos.this);
                        Intent intentLogin = new Intent(XEventos.this, Login.class);
                        startActivity(intentLogin);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }

            public void onError(int errorCode, VolleyError error) {
                // The error body is decoded with the charset named in the response headers. If
                // there is no body, or decoding throws, jsonError stays empty and the generic
                // retry path below is taken.
                String jsonError = "";

                if(error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        jsonError = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                // Same fault check as in onSuccess, applied to the error body.
                if (jsonError.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(jsonError, XEventos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(XEventos.this);
                    builder.setMessage(message);

                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                    showProgress(false);
                    return;
                }

                showProgress(false);
                showRetryDialog();

                // The message is concatenated with " ", so a null message logs as "null " instead
                // of failing.
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
            }
        });
        connection.getJson(eventsUrl);
    }

    private void filterEventos() {
        // Leaves the list untouched until the session holds parsed events.
        if (AppSession.getInstance().getCalendarioEvents() == null) return;
        calendarEvents = new ArrayList<DadosCalendario>();
        // A day is kept if any of its events' descriptions contains the query, compared in upper
        // case. For example, "eet" matches "Meeting" because "MEETING" contains "EET". An empty
        // query matches every description, so every day with at least one event is kept.
        for (DadosCalendario evento : AppSession.getInstance().getCalendarioEvents()) {
            boolean temEvento = false;
            for (DadosEventoCalendario eventoCal : evento.getEventos()) {
                if (eventoCal.getDescricao().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                    temEvento = true;
                    break;
                }
            }

            if (temEvento) {
                calendarEvents.add(evento);
            }
        }

        // Verifica se algum evento foi encontrado
        if (calendarEvents.size()==0 && searchField.getEditableText().toString().equals("")) {
            // The empty-info view appears only when nothing matched and the query is empty,
            // meaning the student has no events at all. A search with no hits shows an empty list
            // instead.
            emptyInfoLayout.setVisibility(View.VISIBLE);
        } else {
            emptyInfoLayout.setVisibility(View.GONE);
        }

        // A new adapter is built on every pass and also receives the current query text.
        CalendarEventAdapter calendarEventsAdapter = new CalendarEventAdapter(this, calendarEvents, searchField.getEditableText().toString());
        eventsList.setAdapter(calendarEventsAdapter);
    }

    /**
     * Both buttons share one listener, but only the positive button reloads; the negative one just
     * closes the dialog.
     */
    public void showRetryDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    loadEventos();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), onClickListener).setNegativeButton(getString(R.string.bt_nao), onClickListener).show();
    }

    /**
     * Passing true first dismisses any dialog still showing, so repeated loads never stack
     * spinners. Passing false needs an earlier true call, because progressDialog is null until
     * then.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            progressDialog.dismiss();
        }
    }
}

/*
 * Downloads the selected student's grades, stores them in AppSession through
 * JsonParser.parseGrades, and lists them via filterNotas, which re-runs on every search edit. The
 * refresh button is disabled on click, and each reply branch re-enables it. filterNotas also
 * handles the notification jump: on the first run with screen type 2, it finds the grade whose
 * code equals the stored notification id and scrolls to it after a delay. The first-run flag is
 * cleared on that jump and on every failed load, so the jump can happen at most once and never on
 * a later retry or search.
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
import com.solranor.sophia.adapters.NotasAdapter;
import com.solranor.sophia.beans.DadosNotas;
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

/**
 * Screen that lists grades from the session, filtered by a case-insensitive match on the subject
 * name. When opened from a notification, it scrolls to the grade whose code is stored as the
 * notification id.
 */
public class XNotas extends BaseActivity {

    private ListView notasList;
    private LinearLayout menuLayout;
    private RelativeLayout searchBarLayout;
    private EditText searchField;
    private ImageButton searchButton;
    private ImageButton refreshButton;
    private ProgressDialog progressDialog;
    /**
     * A single instance, cleared and refilled in place by each filter pass before a new adapter is
     * attached.
     */
    private ArrayList<DadosNotas> notas;
    private String notasUrl;
    private LinearLayout emptyInfoLayout;
    /**
     * Index of the notified grade, written just before the delayed scroll is posted and read when
     * it runs.
     */
    private int scrollPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, 1);
        setContentView(R.layout.notas);
        Log.v("Sophia", "Abrindo Notas");

        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        notas = new ArrayList<DadosNotas>();
        searchBarLayout = (RelativeLayout) findViewById(R.id.rl_pesquisa);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
        searchButton = (ImageButton) findViewById(R.id.bt_pesquisar);
        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);

        new MainMenuView(menuLayout, this);
        notasList = (ListView) findViewById(R.id.lv_notas);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh stays disabled until the request ends, whatever the reply.
                refreshButton.setEnabled(false);
                searchBarLayout.setVisibility(View.GONE);
                searchField.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                // Clearing the text above fires the watcher, so the list redraws from old session
                // data before the new request starts.
                loadNotas();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the bar clears the query, which restores the full list through the
                // watcher; opening it focuses the field and forces the keyboard.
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

            @Override
            public void afterTextChanged(Editable s) {
                // Runs the full filter, and possibly the notification jump, on every text change.
                filterNotas();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Colours come from LayoutManager keys, so the theme is set by configuration.
        LinearLayout topSpace = (LinearLayout) findViewById(R.id.ll_topspace_xlarge);
        topSpace.setBackgroundColor(LayoutManager.getColor(this, "CorEspacoSuperiorXLarge"));
        LinearLayout topBar = (LinearLayout) findViewById(R.id.ll_topBar);
        topBar.setBackgroundColor(LayoutManager.getColor(this, "CorNotas"));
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
        notasList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));

        TopBarHelper topBarHelper = new TopBarHelper(XNotas.this);
        topBarHelper.showSearchButton();
        topBarHelper.showRefreshButton();

        // First fetch happens once all listeners are attached.
        loadNotas();
    }

    private void buildNotasUrl() {
        notasUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_notas);
    }

    private void appendStudentCode() {
        // Appends the internal code of the student at index getSelectedTab as the codigo query
        // parameter; buildNotasUrl must run first, since it resets the string.
        notasUrl = notasUrl + "?codigo=" + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno();
    }

    private void loadNotas() {
        buildNotasUrl();
        appendStudentCode();
        // Progress is shown before the request, and every listener branch dismisses it.
        showProgress(true);

        VolleyConnection connection = new VolleyConnection(this);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            public void onStart() {
            }

            public void onSuccess(String response) {
                // The spinner is dismissed before the reply is inspected, so any dialog below
                // appears without it.
                showProgress(false);

                // A server fault can arrive in a successful response under the "ExceptionDetail"
                // key. Its message is shown with a plain OK button, refresh is re-enabled, and no
                // retry is offered.
                if(response.indexOf("\"ExceptionDetail\":") > -1){
                    String message = JsonParser.parseLoginError(response, XNotas.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(XNotas.this);
                    builder.setMessage(message);
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                    showProgress(false);
                    refreshButton.setEnabled(true);
                    return;
                }

                boolean success = JsonParser.parseGrades(response);
                // Refresh is re-enabled before the branch, so every path after parsing leaves it
                // usable.
                refreshButton.setEnabled(true);

                if(success){
                    filterNotas();
                } else {
                    // Clearing first-run here means a later successful retry will not jump to a
                    // notified grade.
                    AppSession.getInstance().setFirstRun(false);
                    if (AppSession.getInstance().isAllowAccess()) {
                        showRetryDialog();
                    } else {
                        // When access is no longer allowed, the stored login file is overwritten
                        // with empty text and the user is sent to Login, with this screen finished
                        // and no transition animation.
                        FileStorage archiveManager = new FileStorage();
                        archiveManager.saveText("", AppConfig.getLoginFileName(), XNotas.this);
                        Intent intentLogin = new Intent(XNotas.this, Login.class);
                        startActivity(intentLogin);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }

            public void onError(int errorCode, VolleyError error) {
                String jsonError = "";

                // The error body is decoded with the charset from its headers. It stays empty if
                // there is no body or decoding fails, which leads to the generic retry dialog.
                if(error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        jsonError = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                // Same fault detection as in onSuccess, applied to the error body.
                if (jsonError.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(jsonError, XNotas.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(XNotas.this);
                    builder.setMessage(message);
                    builder.setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.show();
                    showProgress(false);
                    refreshButton.setEnabled(true);
                    return;
                }

                // A network failure also clears first-run, re-enables refresh and offers a retry;
                // the error message is logged last.
                AppSession.getInstance().setFirstRun(false);
                showProgress(false);
                refreshButton.setEnabled(true);
                showRetryDialog();

                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
            }
        });
        connection.getJson(notasUrl);
    }

    private void filterNotas() {
        Log.v("Sophia", "MontaLista Notas = " + AppSession.getInstance().isFirstRun() + " " + AppSession.getInstance().getScreenType());

        // Nothing is drawn until the session holds parsed grades.
        if (AppSession.getInstance().getNotas() == null) return;
        notas.clear();
        for (DadosNotas nota : AppSession.getInstance().getNotas()) {
            // Keeps a grade when its subject name contains the query in upper case; for example,
            // "mat" keeps "Matematica". An empty query keeps every grade in session order.
            if (nota.getDisciplina().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                notas.add(nota);
            }
        }

        Log.v("Sophia", "DEntro Notificacao Notas 1");

        // Verifica se alguma nota foi encontrada
        if (notas.size()==0 && searchField.getEditableText().toString().equals("")) {
            // Shown only when the student has no grades at all; a search with no hits leaves an
            // empty list instead.
            emptyInfoLayout.setVisibility(View.VISIBLE);
        } else {
            emptyInfoLayout.setVisibility(View.GONE);
        }

        Log.v("Sophia", "DEntro Notificacao Notas 2");
        // A new adapter is attached on every pass over the refilled list.
        final NotasAdapter adapter = new NotasAdapter(this, notas);
        notasList.setAdapter(adapter);

        // The jump runs only on the first run with screen type 2. The flag is cleared before
        // searching, so the jump can run once at most.
        if (AppSession.getInstance().isFirstRun() && AppSession.getInstance().getScreenType() == 2) {
            Log.v("Sophia", "DEntro Notificacao Notas 3");
            AppSession.getInstance().setFirstRun(false);
            int notificationId = AppSession.getInstance().getNotificationId();
            Log.v("Sophia", "DEntro Notificacao Notas 4");
            // i counts positions in the full session list. That matches the displayed row when the
            // query is empty, since every grade is then kept in the same order.
            int i = 0;
            for (DadosNotas nota : AppSession.getInstance().getNotas()) {
                if (nota.getCodigo() == notificationId) {
                    Log.v("Sophia", "DEntro Notificacao Notas 5");
                    scrollPosition = i;
                    // The scroll is posted with a 500 ms delay on a Handler for the current thread
                    // and reads scrollPosition when it runs; for example, a match at index 3
                    // scrolls row 3 to the top.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Log.v("Sophia", "Rock and Roll " + scrollPosition);
                            notasList.smoothScrollToPositionFromTop(scrollPosition, 0);
                        }
                    }, 500);
                    Log.d("Sophia","list got updated, do what ever u want");
                    adapter.notifyDataSetChanged();
                    // Stops at the first grade with a matching code, so a later duplicate code is
                    // never chosen.
                    return;
                }
                i++;
            }
            // If no grade has the notified code, a non-cancelable dialog with a single OK button
            // reports it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * One listener serves both buttons; only the positive one reloads.
     */
    public void showRetryDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    loadNotas();
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar)).setPositiveButton(getString(R.string.bt_sim), onClickListener).setNegativeButton(getString(R.string.bt_nao), onClickListener).show();
    }

    /**
     * Each true call creates a new dialog, and false dismisses the one from the most recent true
     * call. A true call must come first, because the field starts out null.
     */
    public void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            progressDialog.dismiss();
        }
    }
}

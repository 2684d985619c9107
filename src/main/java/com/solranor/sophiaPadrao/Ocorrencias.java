/*
 * Loads the occurrence records of the student chosen in the session from a server and shows them
 * in a list that can be narrowed with a search field. onCreate wires the menu, refresh, search and
 * item-click handlers, applies the configured colors, then calls loadOcorrencias. That method
 * builds the request URL, shows a progress dialog and requests JSON. A parsed response leads to
 * filterOcorrencias, which rebuilds the shared static list and its adapter from the session's
 * occurrences. On first run it also opens the detail screen for a notified occurrence, while
 * failed requests offer a retry or send the user back to Login.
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
import com.solranor.sophia.adapters.OcorrenciasAdapter2;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.DadosOcorrencias;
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

public class Ocorrencias extends BaseActivity {

    /**
     * Rebuilt on every load: buildRequestUrl must run before appendStudentCode, because the second
     * call concatenates onto whatever is stored and would stack a second query string onto an old
     * URL.
     */
    private String requestUrl;
    private ProgressDialog progressDialog;

    private LinearLayout emptyInfoLayout;
    private ListView occurrencesList;
    private EditText searchField;
    private ImageButton menuButton;
    private ImageButton refreshButton;
    private MenuController menuController;

    /**
     * Public and static, so the same instance is visible outside this activity; onCreate replaces
     * it, and filterOcorrencias clears and refills it in place before handing it to a new adapter.
     */
    public static ArrayList<DadosOcorrencias> occurrences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.setupActivity(savedInstanceState, 1);

        setContentView(R.layout.ocorrencias);

        AnalyticsTrackers.initialize(getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP).enableAutoActivityTracking(true);

        occurrences = new ArrayList<>();

        emptyInfoLayout = (LinearLayout) findViewById(R.id.ll_sem_info);
        occurrencesList = (ListView) findViewById(R.id.lv_ocorrencias);
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        menuController = new MenuController(this);
        menuButton = (ImageButton) findViewById(R.id.bt_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu state is read before toggleMenu flips it, so a closed menu here means
                // it is about to open; search and list items are disabled while it covers them and
                // enabled again when it closes.
                if (!menuController.isMenuOpen()) {
                    searchField.setEnabled(false);
                    AppConfig.setChildrenEnabled(occurrencesList, false);
                } else {
                    searchField.setEnabled(true);
                    AppConfig.setChildrenEnabled(occurrencesList, true);
                }

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                menuController.toggleMenu();
            }
        });
        refreshButton = (ImageButton) findViewById(R.id.bt_atualizar);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the whole load again with the current student, replacing any earlier
                // progress dialog.
                loadOcorrencias();
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from the session data and builds a fresh adapter; no
                // request is made.
                filterOcorrencias();

            }
        });
        occurrencesList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes the filtered static list, not the full session list, so
                        // it is only valid while the search text is unchanged.
                        Intent i = new Intent(Ocorrencias.this, DetalheOcorrencia.class);
                        i.putExtra("posicao", position);
                        startActivity(i);
                    }
                });

        // CORES PERSONALIZAVEIS

        // BARRA SUPERIOR
        (findViewById(R.id.ll_topBar)).setBackgroundColor(
                LayoutManager.getColor(this, "CorOcorrencias")
        );

        // TITULO DA TELA
        ((TextView) findViewById(R.id.textView1)).setTextColor(
                LayoutManager.getColor(this, "CorTextoMenu")
        );

        // FUNDO DO CONTEUDO
        (findViewById(R.id.bkg_content)).setBackgroundColor(
                LayoutManager.getColor(this, "CorFundoConteudo")
        );

        // FUNDO E TEXTO DA PESQUISA
        (findViewById(R.id.RelativeLayout1)).setBackgroundColor(
                LayoutManager.getColor(this, "CorFundoPesquisa")
        );

        this.searchField.setBackgroundColor(
                LayoutManager.getColor(this, "CorFundoPesquisa")
        );

        this.searchField.setTextColor(
                LayoutManager.getColor(this, "CorTextoPesquisa")
        );

        // BARRA DE DIVISAO SUPERIOR DE PESQUISA
        (findViewById(R.id.space_searchbar)).setBackgroundColor(
                LayoutManager.getColor(this, "CorEspacoBarraPesquisa")
        );

        //SEM INFORMACOES
        this.emptyInfoLayout.setBackgroundColor(
                LayoutManager.getColor(this, "CorFundoConteudo")
        );

        ((TextView) findViewById(R.id.tv_sem_info)).setTextColor(
                LayoutManager.getColor(this, "CorTextoPesquisa")
        );

        this.occurrencesList.setBackgroundColor(
                LayoutManager.getColor(this, "CorFundoConteudo")
        );

        TopBarHelper topBarHelper = new TopBarHelper(this);
        topBarHelper.showMenuButton();
        topBarHelper.showRefreshButton();

        // The first load starts as soon as the screen is built; until its callback arrives the
        // list stays empty.
        loadOcorrencias();
    }

    private void buildRequestUrl() {
        this.requestUrl = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_ocorrencias);
    }

    private void appendStudentCode() {
        // The selected tab is used directly as an index into the logged-in student list, so a tab
        // outside that range throws here.
        DadosAlunos student = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab());
        // With a base URL B, the resource path P and an internal code of 42, the request goes to B
        // + P + "?codigo=42".
        this.requestUrl = this.requestUrl.concat("?codigo=" + student.getCodigoInterno());
    }

    private void loadOcorrencias() {
        buildRequestUrl();
        appendStudentCode();

        // Each branch of both callbacks below ends with setLoading(false), which dismisses this
        // dialog.
        setLoading(true);
        VolleyConnection conn = new VolleyConnection(this);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onSuccess(String response) {
                // An error body is recognised by the presence of the "ExceptionDetail" key even
                // when the request itself succeeded; its message is shown with an OK button that
                // only closes the dialog, and no retry is offered.
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(response, Ocorrencias.this);

                    AlertDialog.Builder loginAlert = new AlertDialog.Builder(Ocorrencias.this);
                    loginAlert.setMessage(message).setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    setLoading(false);

                } else if (JsonParser.parseOccurrences(response)) {
                    // The dialog is hidden before filtering, so any detail screen or not-found
                    // dialog from the first-run check appears over the loaded list.
                    setLoading(false);
                    filterOcorrencias();
                } else {
                    setLoading(false);
                    // Clearing the first-run flag here means a later successful load will not try
                    // to jump to a notified occurrence.
                    AppSession.getInstance().setFirstRun(false);
                    if (AppSession.getInstance().isAllowAccess())
                        showRetryDialog();
                    else {
                        FileStorage fileStorage = new FileStorage();
                        // Overwriting the stored login file with empty text before opening Login
                        // keeps the old credentials from being reused; finish removes this screen
                        // and the zero transition avoids an animation.
                        fileStorage.saveText("", AppConfig.getLoginFileName(), Ocorrencias.this);

                        Intent i = new Intent(Ocorrencias.this, Login.class);
                        startActivity(i);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Starts empty so the key check below works when there is no network response or
                // the bytes cannot be decoded.
                String responseBody = "";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The charset comes from the response headers through Volley's parser; on
                        // an unsupported encoding the body stays empty and the retry branch runs.
                        responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                    }
                }
                if (responseBody.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(responseBody, Ocorrencias.this);
                    AlertDialog.Builder loginAlert = new AlertDialog.Builder(Ocorrencias.this);
                    loginAlert.setMessage(message).setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    setLoading(false);
                } else {
                    setLoading(false);
                    showRetryDialog();
                    // Here the first-run flag is cleared after the retry dialog is shown, with the
                    // same effect as in the parse-failure branch.
                    AppSession.getInstance().setFirstRun(false);
                    // The trailing space turns a null message into the text "null " instead of
                    // passing null to the log.
                    Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                }
            }

            @Override
            public void onStart() {

            }
        });

        // The request is asynchronous; all UI changes happen in the callbacks above, which run
        // after this method has returned.
        conn.getJson(this.requestUrl);
    }

    private void filterOcorrencias() {
        // Before any successful parse there is nothing to filter, and the list, empty view and
        // first-run check are left untouched.
        if (AppSession.getInstance().getOcorrencias() == null) return;
        occurrences.clear();
        for (DadosOcorrencias data : AppSession.getInstance().getOcorrencias()) {
            // Matching is a case-insensitive substring test on the occurrence text, so "atraso"
            // keeps an entry reading "ATRASO NA ENTRADA" and an empty search keeps every entry.
            if (data.getOcorrencia().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase()))
                occurrences.add(data);
        }
        // The empty-info panel appears only when there is no data at all; a search that matches
        // nothing shows an empty list with the panel hidden.
        if (occurrences.size() == 0 && searchField.getEditableText().toString().equals("")) {
            emptyInfoLayout.setVisibility(View.VISIBLE);
        } else {
            emptyInfoLayout.setVisibility(View.GONE);
        }
        OcorrenciasAdapter2 adapter = new OcorrenciasAdapter2(this, occurrences);
        occurrencesList.setAdapter(adapter);

        // tela padréo
        if (AppSession.getInstance().isFirstRun()) {
            // The flag is cleared before searching so that later refilters, such as typing in the
            // search field, never repeat the jump or the dialog.
            AppSession.getInstance().setFirstRun(false);
            int notificationId = AppSession.getInstance().getNotificationId();
            int screenType = AppSession.getInstance().getScreenType();
            int i = 0;
            for (DadosOcorrencias dado : occurrences) {
                // Opens the detail screen for the occurrence matching the stored notification id,
                // but only when the code matches and the type equals the screen type minus 3, so
                // screen type 5 matches occurrence type 2. The index passed is the position in the
                // filtered list, which the detail screen reads.
                if (dado.getCodigo() == notificationId && dado.getTipo() == screenType - 3) {
                    // Because the search text is normally empty on first run, the index i is
                    // usually also the item's position in the session list.
                    Intent intent = new Intent(this, DetalheOcorrencia.class);
                    intent.putExtra("posicao", i);
                    startActivity(intent);
                    return;
                }
                i++;
            }

            // Reached only when no item in the filtered list matched both the code and the derived
            // type; the dialog cannot be cancelled by tapping outside it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado))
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

    /**
     * The positive button reloads through loadOcorrencias, which can lead back here if it fails
     * again; the negative button closes the dialog and leaves the screen as it is.
     */
    public void showRetryDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    loadOcorrencias();
                }

            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_falha_carregar))
                .setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();

    }

    /**
     * Showing closes the dialog shown before, if any, and replaces the stored reference; hiding
     * dismisses the last one shown, so a hide before any show would fail on the null field.
     */
    public void setLoading(boolean is_loading) {
        if (is_loading) {
            if (progressDialog != null) progressDialog.dismiss();
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else
            progressDialog.dismiss();
    }

}

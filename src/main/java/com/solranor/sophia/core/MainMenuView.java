/*
 * Builds the side navigation menu of a screen and handles its clicks, reading all state from the
 * AppSession singleton. The constructor inflates the menu layout into the given container, and
 * only then wires the entries, because setupViews looks them up inside that inflated layout.
 * setupViews writes the greeting, shows only the entries the selected student's resources enable,
 * colors every entry through LayoutManager and highlights the entry of the current screen. onClick
 * opens the chosen screen and finishes the current one. Logoff clears the stored login and token,
 * posts a logoff request, and finishes every activity in the session stack two seconds later.
 */
package com.solranor.sophia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.ArquivosLista;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XBoletim;
import com.solranor.sophiaPadrao.XCalendario;
import com.solranor.sophiaPadrao.XDetalheAvaliacoes;
import com.solranor.sophiaPadrao.XDetalheBoletim;
import com.solranor.sophiaPadrao.XEventos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;
import com.solranor.sophiaPadrao.XSobre;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A single listener serves all twelve entries; onClick tells them apart by view id, so each
 * entry's id must match a case there.
 */
public class MainMenuView implements View.OnClickListener {
    private Activity activity;
    private LinearLayout menuContainer;
    /**
     * Filled only on logoff, as a copy of the session's activity stack, so the delayed runnable
     * finishes exactly the activities that were open at click time.
     */
    private ArrayList<Activity> openActivities;

    private LinearLayout avisosMenu;
    private LinearLayout boletimMenu;
    private LinearLayout calendarioMenu;
    private LinearLayout notasMenu;
    private LinearLayout ocorrenciasMenu;
    private LinearLayout eventosMenu;
    private LinearLayout arquivosMenu;
    private LinearLayout sobreMenu;
    private LinearLayout logoffMenu;
    private LinearLayout fsfMenu;
    private LinearLayout escolherFilhoMenu;
    private LinearLayout fichaFinanceiraMenu;
    private TextView studentNameText;

    /**
     * Expects AppSession to hold a login whose student list has an entry at getSelectedTab();
     * setupViews reads that entry several times and has no guard for a missing one.
     */
    public MainMenuView(LinearLayout menuContainer, Activity activity) {
        this.menuContainer = menuContainer;
        this.activity = activity;

        inflateMenu();
        setupViews();
    }

    /**
     * Passing menuContainer as the root attaches the inflated views to it, which is what lets
     * setupViews find the entries through menuContainer.
     */
    private void inflateMenu() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.layout_menu, menuContainer);
    }

    private void setupViews() {
        // Aluno info
        studentNameText = activity.findViewById(R.id.tv_aluno);
        // Only the first space-separated word of the login name is used; for the name "Maria
        // Silva", split(" ")[0] gives "Maria", so the text becomes the menu_Hello string, a space,
        // then "Maria.".
        String welcome = activity.getString(R.string.menu_Hello) + " " + AppSession.getInstance().getLogin().getNome().split(" ")[0] + ".";
        // The student line is added only when the selected student's name is not blank after
        // trimming, so an empty name leaves a one-line greeting.
        if (!AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getNome().trim().equals("")) {
            welcome += "\nAluno: " + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getNome();
        }
        studentNameText.setText(welcome);

        // Buttons
        avisosMenu = menuContainer.findViewById(R.id.menu_avisos);
        boletimMenu = menuContainer.findViewById(R.id.menu_boletim);
        calendarioMenu = menuContainer.findViewById(R.id.menu_calendario);
        notasMenu = menuContainer.findViewById(R.id.menu_notas);
        ocorrenciasMenu = menuContainer.findViewById(R.id.menu_ocorrencias);
        eventosMenu = menuContainer.findViewById(R.id.menu_eventos);
        fichaFinanceiraMenu = menuContainer.findViewById(R.id.menu_fichafinanceira);
        arquivosMenu = menuContainer.findViewById(R.id.menu_arquivos);
        sobreMenu = menuContainer.findViewById(R.id.menu_sobre);
        logoffMenu = menuContainer.findViewById(R.id.menu_logoff);
        fsfMenu = menuContainer.findViewById(R.id.menu_fsf);
        escolherFilhoMenu = menuContainer.findViewById(R.id.menu_escolher_filho);

        avisosMenu.setOnClickListener(this);
        boletimMenu.setOnClickListener(this);
        calendarioMenu.setOnClickListener(this);
        notasMenu.setOnClickListener(this);
        ocorrenciasMenu.setOnClickListener(this);
        fichaFinanceiraMenu.setOnClickListener(this);
        eventosMenu.setOnClickListener(this);
        arquivosMenu.setOnClickListener(this);
        sobreMenu.setOnClickListener(this);
        logoffMenu.setOnClickListener(this);
        fsfMenu.setOnClickListener(this);
        escolherFilhoMenu.setOnClickListener(this);

        // The boleto flag and the eight feature entries are reset before the resource loop, so a
        // student without a resource never inherits an entry or flag from an earlier state; about,
        // logoff, FSF and choose-student are not reset here.
        AppSession.getInstance().setBoletoEnabled(false);
        avisosMenu.setVisibility(View.GONE);
        boletimMenu.setVisibility(View.GONE);
        calendarioMenu.setVisibility(View.GONE);
        notasMenu.setVisibility(View.GONE);
        ocorrenciasMenu.setVisibility(View.GONE);
        eventosMenu.setVisibility(View.GONE);
        fichaFinanceiraMenu.setVisibility(View.GONE);
        arquivosMenu.setVisibility(View.GONE);
        // Only the features enabled for the selected student are shown
        boolean filhoEmFila = false;
        // Matches are exact and case-sensitive; unknown resource strings are ignored and repeated
        // ones are harmless. "boleto" shows no entry and only sets the session flag, and
        // "filhosemfila" counts only while the session reports isWaiting().
        for (String recurso : AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getRecursos()) {
            if (recurso.equals("avisos")) avisosMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("boletim")) boletimMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("calendario")) calendarioMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("notasrecentes")) notasMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("ocorrencias")) ocorrenciasMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("proximoseventos")) eventosMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("fichafinanceira")) fichaFinanceiraMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("boleto")) AppSession.getInstance().setBoletoEnabled(true);
            if (recurso.equals("arquivos")) arquivosMenu.setVisibility(View.VISIBLE);
            if (recurso.equals("filhosemfila") && AppSession.getInstance().isWaiting()) filhoEmFila = true;
        }

        // The choose-student entry appears only when the student count is at least 2.
        if (AppSession.getInstance().getStudentCount() > 1) {
            escolherFilhoMenu.setVisibility(View.VISIBLE);
        } else {
            escolherFilhoMenu.setVisibility(View.GONE);
        }

        LinearLayout mainLayout = activity.findViewById(R.id.bkg_menu);
        // Each color comes from LayoutManager.getColor by key name; the menu background key is
        // applied to both the outer layout and the scroll view so they match.
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorFundoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_menu);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorFundoMenu"));
        studentNameText.setTextColor(LayoutManager.getColor(activity, "CorTextoMenuNomeAluno"));
        ScrollView sv = activity.findViewById(R.id.scrollView1);
        sv.setBackgroundColor(LayoutManager.getColor(activity, "CorFundoMenu"));

        // Each entry gets the same treatment: its background layout, found through the activity,
        // takes the entry's own color key, and its title, found inside the entry, takes the shared
        // CorTextoMenu text color.
        mainLayout = activity.findViewById(R.id.bkg_menu_avisos);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorAvisos"));
        TextView tv = avisosMenu.findViewById(R.id.titulo_avisos);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_boletim);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorBoletim"));
        tv = boletimMenu.findViewById(R.id.titulo_boletim);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_calendario);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorCalendario"));
        tv = calendarioMenu.findViewById(R.id.titulo_calendario);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_notas);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorNotas"));
        tv = notasMenu.findViewById(R.id.titulo_notas);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_ocorrencias);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorOcorrencias"));
        tv = ocorrenciasMenu.findViewById(R.id.titulo_ocorrencias);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_eventos);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorEventos"));
        tv = eventosMenu.findViewById(R.id.titulo_eventos);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_ficha_financeira);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorFichaFinanceira"));
        tv = fichaFinanceiraMenu.findViewById(R.id.titulo_fichafinanceira);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_arquivos);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorArquivos"));
        tv = arquivosMenu.findViewById(R.id.titulo_arquivos);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_sobre);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorSobre"));
        tv = sobreMenu.findViewById(R.id.titulo_sobre);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_escolher_aluno);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorEscolherAluno"));
        tv = escolherFilhoMenu.findViewById(R.id.tituloescolherfilho);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_logoff);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorLogoff"));
        tv = logoffMenu.findViewById(R.id.titulo_logoff);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));
        mainLayout = activity.findViewById(R.id.bkg_fsf);
        mainLayout.setBackgroundColor(LayoutManager.getColor(activity, "CorFSF"));
        tv = fsfMenu.findViewById(R.id.titulo_fsf);
        tv.setTextColor(LayoutManager.getColor(activity, "CorTextoMenu"));

        // Highlight the entry of the screen currently shown
        if (activity instanceof XAvisos) {
            tv = avisosMenu.findViewById(R.id.titulo_avisos);
            tv.setAlpha(1);
            avisosMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_avisos_transp_on));
        } else if (activity instanceof XBoletim || activity instanceof XDetalheBoletim || activity instanceof XDetalheAvaliacoes) {
            tv = boletimMenu.findViewById(R.id.titulo_boletim);
            tv.setAlpha(1);
            boletimMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_boletim_transp_on));
        } else if (activity instanceof XCalendario) {
            tv = calendarioMenu.findViewById(R.id.titulo_calendario);
            tv.setAlpha(1);
            calendarioMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_calendario_transp_on));
        } else if (activity instanceof XSobre) {
            tv = sobreMenu.findViewById(R.id.titulo_sobre);
            tv.setAlpha(1);
            sobreMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_sobre_transp_on));
        } else if (activity instanceof XNotas) {
            tv = notasMenu.findViewById(R.id.titulo_notas);
            tv.setAlpha(1);
            notasMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_notas_transp_on));
        } else if (activity instanceof XEventos) {
            tv = eventosMenu.findViewById(R.id.titulo_eventos);
            tv.setAlpha(1);
            eventosMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_eventos_transp_on));
        } else if (activity instanceof FichaFinanceira) {
            tv = fichaFinanceiraMenu.findViewById(R.id.titulo_fichafinanceira);
            tv.setAlpha(1);
            fichaFinanceiraMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_fichafinanceira_transp_on));
        } else if (activity instanceof Arquivos || activity instanceof ArquivosLista) {
            tv = arquivosMenu.findViewById(R.id.titulo_arquivos);
            tv.setAlpha(1);
            arquivosMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_arquivo_transp_on));
        } else if (activity instanceof XOcorrencias) {
            tv = ocorrenciasMenu.findViewById(R.id.titulo_ocorrencias);
            tv.setAlpha(1);
            ocorrenciasMenu.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_ocorrencias_transp_on));
        }

        // FSF needs both conditions: the session is offline and the loop above found
        // "filhosemfila" while the session was waiting.
        if (AppSession.getInstance().isOffline() && filhoEmFila) {
            fsfMenu.setVisibility(View.VISIBLE);
        } else {
            fsfMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the FSF entry, which starts its own view intent, so the current screen is
        // not finished in that case.
        Intent intent = null;
        switch (v.getId()) {
            // The cases reached for the feature entries, about and choose-student only pick a
            // target class; starting it and finishing the current screen happen together after the
            // switch.
            case R.id.menu_avisos:
                intent = new Intent(activity, XAvisos.class);
                break;
            case R.id.menu_boletim:
                intent = new Intent(activity, XBoletim.class);
                break;
            case R.id.menu_calendario:
                intent = new Intent(activity, XCalendario.class);
                break;
            case R.id.menu_notas:
                Log.v("Sophia", "Notas - Menu");
                intent = new Intent(activity, XNotas.class);
                break;
            case R.id.menu_eventos:
                intent = new Intent(activity, XEventos.class);
                break;
            case R.id.menu_fichafinanceira:
                intent = new Intent(activity, FichaFinanceira.class);
                break;
            case R.id.menu_ocorrencias:
                intent = new Intent(activity, XOcorrencias.class);
                break;
            case R.id.menu_arquivos:
                intent = new Intent(activity, Arquivos.class);
                break;
            case R.id.menu_sobre:
                intent = new Intent(activity, XSobre.class);
                break;
            // Order matters here: the flags are set, the stored login file is emptied and the
            // saved token blanked, and then performLogoff still reads tokenValidacao from the
            // session login to send it. Only after that is the Login screen chosen and the
            // session's open activities scheduled to finish.
            case R.id.menu_logoff:
                AppSession.getInstance().setSubscribed(true);
                AppSession.getInstance().setHasUpdate(false);
                FileStorage fileStorage = new FileStorage();
                fileStorage.saveText("", AppConfig.getLoginFileName(), activity);
                // commit() writes the blank token synchronously, so it is already saved before the
                // logoff request and the navigation start.
                SharedPreferences sharedPreferencesToken = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorToken = sharedPreferencesToken.edit();
                editorToken.putString("token", "");
                editorToken.commit();
                performLogoff();
                intent = new Intent(activity, Login.class);
                finishOpenActivities();
                break;
            // Goes back to the Login screen to pick another student, leaving the stored login file
            // and token untouched, unlike logoff.
            case R.id.menu_escolher_filho:
                AppSession.getInstance().setHasUpdate(false);
                AppSession.getInstance().setRunning(true);
                intent = new Intent(activity, Login.class);
                break;
            case R.id.menu_fsf:
                SharedPreferences prefs = activity.getSharedPreferences(
                        "tokenSophiaPrefs", Context.MODE_PRIVATE);
                // The school code defaults to an empty string when it was never saved, giving URLs
                // such as "<scheme>://1//<token>".
                String codigoAcesso = prefs.getString("codigoEscola", "");

                String url = "";
                Uri webpage = null;
                // Opens the FSF app via its URL scheme, or its download page when that fails
                try {
                    String token = AppSession.getInstance().getLogin().getTokenValidacao();
                    webpage = Uri.parse(activity.getString(R.string.urlScheme) + "://1/" + codigoAcesso + "/" + token);

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    activity.startActivity(myIntent);
                    break;
                } catch (Exception e) {
                    url = activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + codigoAcesso;
                    webpage = Uri.parse(url);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    activity.startActivity(myIntent);
                    break;
                }
        }
        // Navigation replaces the current screen rather than stacking on it;
        // overridePendingTransition(0, 0) turns off the switch animation.
        if (intent != null) {
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * The stack is copied before the delay, so later changes to the session's list do not alter
     * which activities get finished. The no-argument Handler posts to the current thread's looper;
     * onClick calls this on the UI thread, so finish() runs there two seconds after the Login
     * screen has been started.
     */
    private void finishOpenActivities() {
        openActivities = new ArrayList<Activity>();
        for (Activity a : AppSession.getInstance().getActivityStack()) {
            openActivities.add(a);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Iterator iterator = openActivities.iterator(); iterator.hasNext();) {
                    Activity a = (Activity) iterator.next();
                    a.finish();
                }
            }
        }, 2000);
    }

    /**
     * Clears the session cookie, then posts the validation token as one key/value pair; the keys
     * and values lists are paired by index, so they must grow together.
     */
    private void performLogoff() {
        AppSession.getInstance().setCookie("");
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<String> keys = new ArrayList<String>();

        keys.add("tokenValidacao");
        values.add(AppSession.getInstance().getLogin().getTokenValidacao());

        // The endpoint is the session's server URL with the url_logoff string appended.
        String url = AppSession.getInstance().getSophiaUrl() + activity.getString(R.string.url_logoff);
        VolleyConnection conn = new VolleyConnection(activity);
        conn.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onSuccess(String response) {

                // Every reply is logged first, whether or not it turns out to be an error.
                Log.v(AppConfig.getAppName(), "Do LogOff = " + response);
                // A reply containing "ExceptionDetail" is shown to the user in a dialog whose OK
                // button only dismisses it, unless this screen is already finishing (onClick
                // finishes it on logoff). Any other reply is only logged.
                int posIni = response.indexOf("\"ExceptionDetail\":");
                if (posIni > -1 && !activity.isFinishing()) {
                    String resultado = JsonParser.parseLoginError(response, activity);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(resultado);
                    dialog.setNegativeButton(activity.getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                Log.v(AppConfig.getAppName(), "Do LogOff = " + "Connection Error ");
            }

            @Override
            public void onStart() {
            }
        });
        // The reply is handled only through the listener set above; performLogoff itself returns
        // nothing and does not change navigation.
        conn.postJsonWithAuth(url, values, keys, true);
    }
}

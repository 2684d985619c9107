/*
 * Drives a slide-out side menu that is shared by the app's screens. The constructor inflates the
 * menu into the activity's menu container, and populateMenu fills it from AppSession. That step
 * builds the greeting, shows only the entries whose resource strings the selected student has,
 * applies LayoutManager colours and highlights the current screen. A tap sets nextIntent and
 * pendingNavigation, then toggleMenu slides the app layout by 76% of its width. onAnimationEnd
 * flips menuOpen, moves the real layout to the stored bounds and, if navigation is pending, starts
 * the next screen and finishes this one.
 */
package com.solranor.sophia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.Sobre;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class MenuController
        implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Holds the target rectangle for appLayout after the current slide; toggleMenu fills it and
     * layoutApp applies it once the animation ends.
     */
    private MenuBounds bounds = new MenuBounds();
    /**
     * True while the menu is shown. It is flipped only in onAnimationEnd, so during an animation
     * it still holds the state the slide started from.
     */
    private boolean menuOpen;
    /**
     * Set by onClick so that the next animation end starts nextIntent and finishes this activity
     * instead of just leaving the menu.
     */
    private boolean pendingNavigation;
    private Intent nextIntent;
    private LinearLayout menuLayout;
    private LinearLayout appLayout;
    private View menuView;
    private TextView tvStudentName;
    private Activity activity;

    static class MenuBounds {
        void set(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        int left;
        int top;
        int right;
        int bottom;
    }

    private LinearLayout menuAvisos;
    private LinearLayout menuBoletim;
    private LinearLayout menuCalendario;
    private LinearLayout menuNotas;
    private LinearLayout menuOcorrencias;
    private LinearLayout menuEventos;
    private LinearLayout menuArquivos;
    private LinearLayout menuSobre;
    private LinearLayout menuLogoff;
    private LinearLayout menuFsf;
    private LinearLayout llFsf;
    private LinearLayout menuEscolherFilho;
    private LinearLayout menuFichaFinanceira;

    /**
     * Expects the activity layout to contain views with ids app, menu and bt_menu. The menu starts
     * hidden and closed, and populateMenu runs last because it looks up views inside the inflated
     * menu.
     */
    public MenuController(Activity activity) {
        this.activity = activity;
        appLayout = (LinearLayout) activity.findViewById(R.id.app);
        menuLayout = (LinearLayout) activity.findViewById(R.id.menu);
        menuLayout.setVisibility(View.GONE);
        menuOpen = false;
        pendingNavigation = false;
        menuView = activity.getLayoutInflater().inflate(R.layout.layout_menu, null);
        menuLayout.addView(menuView);
        populateMenu();
    }

    private void populateMenu() {

        //========================MANIPULANDO TEXTOS=============================
        this.tvStudentName = (TextView) activity.findViewById(R.id.tv_aluno);

        // A first name longer than 28 characters keeps its first 25 characters plus "..."; for
        // example, a 30-character name becomes 28 characters.
        int limiteNomeLogin = 28;
        // Only the first space-separated word of the login name is shown.
        String nomeUsuarioLogado = AppSession.getInstance().getLogin().getNome().split(" ")[0];
        if (nomeUsuarioLogado.length() > limiteNomeLogin) {
            nomeUsuarioLogado = nomeUsuarioLogado.substring(0, (limiteNomeLogin - 3)) + "...";
        }

        // Student names longer than 25 characters become their first 22 characters plus "...", so
        // they never exceed 25 characters.
        int limiteNomeAluno = 25;
        // AppSession's selected tab is used as an index into the login's student list to pick the
        // student.
        String nomeAlunoLogado = AppSession.getInstance().getLogin()
                .getAlunos().get(AppSession.getInstance().getSelectedTab()).getNome();

        if (nomeAlunoLogado.length() > limiteNomeAluno) {
            nomeAlunoLogado = nomeAlunoLogado.substring(0, (limiteNomeAluno - 3)) + "...";
        }

        String txOla = this.activity.getString(R.string.menu_Hello);
        txOla += " " + nomeUsuarioLogado;


        // The check uses the untruncated name; a blank or whitespace-only name leaves the greeting
        // without the student part.
        if (!AppSession.getInstance().getLogin()
                .getAlunos().get(AppSession.getInstance().getSelectedTab()).getNome().trim()
                .equals("")) {
            txOla += this.activity.getString(R.string.menu_Aluno) + " " + nomeAlunoLogado;
        }
        this.tvStudentName.setText(txOla);

        //=========================MANIPULANDO BOTOES============================
        menuAvisos = (LinearLayout) menuView.findViewById(R.id.menu_avisos);
        menuBoletim = (LinearLayout) menuView.findViewById(R.id.menu_boletim);
        menuCalendario = (LinearLayout) menuView.findViewById(R.id.menu_calendario);
        menuNotas = (LinearLayout) menuView.findViewById(R.id.menu_notas);
        menuOcorrencias = (LinearLayout) menuView.findViewById(R.id.menu_ocorrencias);
        menuEventos = (LinearLayout) menuView.findViewById(R.id.menu_eventos);
        menuFichaFinanceira = (LinearLayout) menuView.findViewById(R.id.menu_fichafinanceira);
        menuArquivos = (LinearLayout) menuView.findViewById(R.id.menu_arquivos);
        menuSobre = (LinearLayout) menuView.findViewById(R.id.menu_sobre);
        menuLogoff = (LinearLayout) menuView.findViewById(R.id.menu_logoff);
        menuFsf = (LinearLayout) menuView.findViewById(R.id.menu_fsf);
        menuEscolherFilho = (LinearLayout) menuView.findViewById(R.id.menu_escolher_filho);

        menuAvisos.setOnClickListener(this);
        menuBoletim.setOnClickListener(this);
        menuCalendario.setOnClickListener(this);
        menuNotas.setOnClickListener(this);
        menuOcorrencias.setOnClickListener(this);
        menuEventos.setOnClickListener(this);
        menuFichaFinanceira.setOnClickListener(this);
        menuArquivos.setOnClickListener(this);
        menuSobre.setOnClickListener(this);
        menuLogoff.setOnClickListener(this);
        menuFsf.setOnClickListener(this);
        menuEscolherFilho.setOnClickListener(this);
        // Reset before the loop so the flag ends up true only when the selected student's
        // resources include "boleto".
        AppSession.getInstance().setBoletoEnabled(false);

        // Feature entries start hidden, and the loop below reveals each entry whose resource
        // string appears; the about, logoff and FSF entries are not hidden here.
        menuAvisos.setVisibility(View.GONE);
        menuBoletim.setVisibility(View.GONE);
        menuCalendario.setVisibility(View.GONE);
        menuNotas.setVisibility(View.GONE);
        menuOcorrencias.setVisibility(View.GONE);
        menuEventos.setVisibility(View.GONE);
        menuFichaFinanceira.setVisibility(View.GONE);
        menuArquivos.setVisibility(View.GONE);
        // usesFsf becomes true only when the student has the "filhosemfila" resource while
        // AppSession reports isWaiting; it later decides whether the ll_fsf block is shown.
        boolean usesFsf = false;

        // Arvore de recursos
        for (String recurso : AppSession.getInstance().getLogin()
                .getAlunos().get(AppSession.getInstance().getSelectedTab()).getRecursos()) {

            //==========exibindo botões de acordo com os recursos do aluno===========
            if (recurso.equals("avisos"))
                menuAvisos.setVisibility(View.VISIBLE);

            if (recurso.equals("boletim"))
                menuBoletim.setVisibility(View.VISIBLE);

            if (recurso.equals("calendario"))
                menuCalendario.setVisibility(View.VISIBLE);

            if (recurso.equals("notasrecentes"))
                menuNotas.setVisibility(View.VISIBLE);

            if (recurso.equals("ocorrencias"))
                menuOcorrencias.setVisibility(View.VISIBLE);

            if (recurso.equals("proximoseventos"))
                menuEventos.setVisibility(View.VISIBLE);

            if (recurso.equals("fichafinanceira"))
                menuFichaFinanceira.setVisibility(View.VISIBLE);

            if (recurso.equals("boleto"))
                AppSession.getInstance().setBoletoEnabled(true);

            if (recurso.equals("arquivos"))
                menuArquivos.setVisibility(View.VISIBLE);

            // FSF
            if (recurso.equals("filhosemfila") && AppSession.getInstance().isWaiting())
                usesFsf = true;
        }

        // The choose-student entry appears only when the session holds more than one student.
        if (AppSession.getInstance().getStudentCount() > 1) {
            menuEscolherFilho.setVisibility(View.VISIBLE);
        } else {
            menuEscolherFilho.setVisibility(View.GONE);
        }

        // ===================== TROCANDO IMAGENS LOCAIS ======================
        // logo
        ImageView logo = (ImageView) activity.findViewById(R.id.imageView2);
        // The logo and all colours come from LayoutManager by key name, so each entry's background
        // and title colour can be themed without changing the layout.
        LayoutManager.setImage(this.activity, logo, "logo_menu.png");
        LinearLayout bkg = (LinearLayout) activity.findViewById(R.id.bkg_menu);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorFundoMenu"));
        this.tvStudentName.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenuNomeAluno"));
        ScrollView scrollView = (ScrollView) activity.findViewById(R.id.scrollView1);
        scrollView.setBackgroundColor(LayoutManager.getColor(this.activity, "CorFundoMenu"));

        //==========Alterando atributos===========
        //==========Avisos===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_menu_avisos);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorAvisos"));
        TextView titulo = (TextView) activity.findViewById(R.id.titulo_avisos);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Boletim===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_boletim);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorBoletim"));
        titulo = (TextView) activity.findViewById(R.id.titulo_boletim);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Calendario===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_calendario);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorCalendario"));
        titulo = (TextView) activity.findViewById(R.id.titulo_calendario);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Notas===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_notas);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorNotas"));
        titulo = (TextView) activity.findViewById(R.id.titulo_notas);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Ocorrencias===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_ocorrencias);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorOcorrencias"));
        titulo = (TextView) activity.findViewById(R.id.titulo_ocorrencias);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Eventos===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_eventos);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorEventos"));
        titulo = (TextView) activity.findViewById(R.id.titulo_eventos);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Ficha Financeira===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_ficha_financeira);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorFichaFinanceira"));
        titulo = (TextView) activity.findViewById(R.id.titulo_fichafinanceira);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Arquivos===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_arquivos);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorArquivos"));
        titulo = (TextView) activity.findViewById(R.id.titulo_arquivos);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Sobre===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_sobre);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorSobre"));
        titulo = (TextView) activity.findViewById(R.id.titulo_sobre);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Escolher aluno===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_escolher_aluno);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorEscolherAluno"));
        titulo = (TextView) activity.findViewById(R.id.tituloescolherfilho);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //==========Logoff===========
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_logoff);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorLogoff"));
        titulo = (TextView) activity.findViewById(R.id.titulo_logoff);
        titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        //============Fsf======================
        bkg = (LinearLayout) activity.findViewById(R.id.bkg_fsf);
        bkg.setBackgroundColor(LayoutManager.getColor(this.activity, "CorFSF"));
        titulo = (TextView) activity.findViewById(R.id.titulo_fsf);
        // titulo_fsf is the only title looked up with a null check, so the layout may leave it out
        // without a crash here.
        if (titulo != null) {
            titulo.setTextColor(LayoutManager.getColor(this.activity, "CorTextoMenu"));
        }

        //===========TROCA O IMAGES DO MENU CONFORME A TELA ATUAL=============

        if (this.activity instanceof Avisos) {
            ((TextView) this.menuAvisos.findViewById(R.id.titulo_avisos)).setAlpha(1);
            // The entry for the screen currently shown gets full title opacity and its "_on"
            // background. Only the first matching class applies, and screens outside this chain,
            // such as Login, highlight nothing.
            this.menuAvisos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_avisos_transp_on));
        } else if (this.activity instanceof Boletim) {
            ((TextView) this.menuBoletim.findViewById(R.id.titulo_boletim)).setAlpha(1);
            this.menuBoletim.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_boletim_transp_on));
        } else if (this.activity instanceof Calendario) {
            ((TextView) this.menuCalendario.findViewById(R.id.titulo_calendario)).setAlpha(1);
            this.menuCalendario.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_calendario_transp_on));
        } else if (this.activity instanceof Notas) {
            ((TextView) this.menuNotas.findViewById(R.id.titulo_notas)).setAlpha(1);
            this.menuNotas.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_notas_transp_on));
        } else if (this.activity instanceof Ocorrencias) {
            ((TextView) this.menuOcorrencias.findViewById(R.id.titulo_ocorrencias)).setAlpha(1);
            this.menuOcorrencias.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_ocorrencias_transp_on));
        } else if (this.activity instanceof Eventos) {
            ((TextView) this.menuEventos.findViewById(R.id.titulo_eventos)).setAlpha(1);
            this.menuEventos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_eventos_transp_on));
        } else if (this.activity instanceof FichaFinanceira) {
            ((TextView) this.menuFichaFinanceira.findViewById(R.id.titulo_fichafinanceira)).setAlpha(1);
            this.menuFichaFinanceira.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_fichafinanceira_transp_on));
        } else if (this.activity instanceof Arquivos) {
            ((TextView) this.menuArquivos.findViewById(R.id.titulo_arquivos)).setAlpha(1);
            this.menuArquivos.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_arquivo_transp_on));
        } else if (this.activity instanceof Sobre) {
            ((TextView) this.menuSobre.findViewById(R.id.titulo_sobre)).setAlpha(1);
            this.menuSobre.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.menu_sobre_transp_on));
        }
        // ll_fsf is shown only when the session is offline and the resource loop set usesFsf;
        // otherwise it stays gone.
        llFsf = (LinearLayout) this.activity.findViewById(R.id.ll_fsf);

        if (AppSession.getInstance().isOffline() && usesFsf) {
            llFsf.setVisibility(View.VISIBLE);
        } else {
            llFsf.setVisibility(View.GONE);
        }
    }

    public void toggleMenu() {
        // The menu button stays disabled until onAnimationEnd, so a second tap cannot start an
        // overlapping slide while menuOpen is still unchanged.
        this.activity.findViewById(R.id.bt_menu).setEnabled(false);

        int appLayoutWidth = appLayout.getMeasuredWidth();
        int appLayoutHeight = appLayout.getMeasuredHeight();
        // The menu takes 76% of the measured width; for a 1000 px wide layout, menuWidth is 760.
        int menuWidth = (int) (appLayout.getMeasuredWidth() * 0.76);

        TranslateAnimation animation;

        if (!this.menuOpen) {
            animation = new TranslateAnimation(0, menuWidth, 0, 0);
            menuLayout.setVisibility(View.VISIBLE);
            // The menu is made visible before the slide so it shows behind the moving app layout.
            // bounds records where the layout must end up, for example (760, 0, 1760, height) for
            // a width of 1000.
            bounds.set(menuWidth, 0, appLayoutWidth + menuWidth, appLayoutHeight);
        } else {
            // Closing translates by -menuWidth from the already shifted layout, bringing it back
            // to x = 0.
            animation = new TranslateAnimation(0, -menuWidth, 0, 0);
            bounds.set(0, 0, appLayoutWidth, appLayoutHeight);

        }

        animation.setDuration(200);
        animation.setAnimationListener(this);
        // FillAfter keeps the app layout drawn at its end position until layoutApp moves the real
        // view and clears the animation, which avoids a visible jump back.
        animation.setFillAfter(true);

        appLayout.startAnimation(animation);
    }

    /**
     * Moves appLayout to the bounds stored by toggleMenu and drops the finished animation, so the
     * view's real position matches what was drawn.
     */
    void layoutApp(boolean up) {
        appLayout.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        appLayout.clearAnimation();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.findViewById(R.id.bt_menu).setEnabled(true);

        // menuOpen still holds the state from before the slide, so true here means a close just
        // finished and the menu can be hidden.
        if (this.menuOpen)
            menuLayout.setVisibility(View.GONE);

        this.menuOpen = !this.menuOpen;
        layoutApp(this.menuOpen);

        // Navigation waits until the slide ends. finish() removes this screen so screens replace
        // one another rather than stacking, and the override sets a fade transition.
        if (this.pendingNavigation) {
            this.activity.startActivity(nextIntent);
            this.activity.finish();
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // Each case only chooses nextIntent; the screen is actually started in onAnimationEnd
        // after toggleMenu below closes the menu.
        switch (v.getId()) {
            case R.id.menu_avisos:
                this.nextIntent = new Intent(activity, Avisos.class);
                break;
            case R.id.menu_boletim:
                this.nextIntent = new Intent(activity, Boletim.class);
                break;
            case R.id.menu_calendario:
                this.nextIntent = new Intent(activity, Calendario.class);
                break;
            case R.id.menu_notas:
                this.nextIntent = new Intent(activity, Notas.class);
                break;
            case R.id.menu_ocorrencias:
                this.nextIntent = new Intent(activity, Ocorrencias.class);
                break;
            case R.id.menu_eventos:
                this.nextIntent = new Intent(activity, Eventos.class);
                break;
            case R.id.menu_fichafinanceira:
                this.nextIntent = new Intent(activity, FichaFinanceira.class);
                break;
            case R.id.menu_arquivos:
                this.nextIntent = new Intent(activity, Arquivos.class);
                break;
            case R.id.menu_sobre:
                this.nextIntent = new Intent(activity, Sobre.class);
                break;
            case R.id.menu_fsf:
                // The stored school code and the session's validation token form a URI under the
                // app's own scheme, with the literal segment 1 between the scheme and the code. An
                // empty code is used when none is stored.
                SharedPreferences prefs = activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                String codEscola = prefs.getString("codigoEscola", "");
                try {
                    String token = AppSession.getInstance().getLogin().getTokenValidacao();
                    Uri uri = Uri.parse(this.activity.getString(R.string.urlScheme) + "://" + "1" + "/" + codEscola + "/" + token);
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);

                    activity.startActivity(in);

                } catch (Exception e) {
                    // If the link cannot be opened, for example because startActivity finds no
                    // installed app for the scheme, the download page for this school code is
                    // opened instead.
                    Log.v(AppConfig.getAppName(), " Error openning " + e.toString());
                    Uri uri = Uri.parse(activity.getString(R.string.url_FSFMiddlewareDownload) + "?codEscola=" + codEscola);
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(in);
                }
                // Returns without setting pendingNavigation or toggling, so the menu stays open
                // and this screen stays alive.
                return;
            case R.id.menu_escolher_filho:
                this.nextIntent = new Intent(activity, Login.class);
                break;
            case R.id.menu_logoff:
                // Logoff clears the saved login file and the stored token before logOff posts to
                // the server, so later reads of either find empty values.
                AppSession.getInstance().setSubscribed(true);

                // Limpando o arquivo de login
                FileStorage fs = new FileStorage();
                fs.saveText("", AppConfig.getLoginFileName(), this.activity);

                // Limpando o token
                SharedPreferences preferences = this.activity.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("token", "");
                editor.commit();

                this.nextIntent = new Intent(activity, Login.class);
                // logOff reads the token from AppSession's login rather than from preferences, so
                // it still has the value that was just cleared on disk.
                this.logOff();
                break;
        }

        // Every case that breaks out of the switch ends here: the menu closes, and onAnimationEnd
        // then opens nextIntent.
        this.pendingNavigation = true;
        toggleMenu();
    }

    /**
     * Clears the session cookie, then posts the session's validation token to the logoff URL built
     * from the session's base URL. fieldsNames and fieldsValues are index-aligned pairs. The
     * request runs asynchronously through VolleyConnection, and its outcome never blocks the
     * navigation already under way.
     */
    private void logOff() {
        AppSession.getInstance().setCookie("");

        ArrayList<String> fieldsNames = new ArrayList<>();
        ArrayList<String> fieldsValues = new ArrayList<>();
        fieldsNames.add("tokenValidacao");
        fieldsValues.add(AppSession.getInstance().getLogin().getTokenValidacao());

        String url = AppSession.getInstance().getSophiaUrl() + this.activity.getString(R.string.url_logoff);

        // Executa o Post
        VolleyConnection con = new VolleyConnection(this.activity);
        con.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onError(int codigoErro, VolleyError error) {
                // Errors are only logged; the user still moves on to Login.
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                Log.v(AppConfig.getAppName(), "Do LogOff = Connection Error ");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                Log.v(AppConfig.getAppName(), "Do LogOff = " + response);
                // A reply containing "ExceptionDetail" is treated as a server error and shown in a
                // dialog, unless the screen has already finished. Any other reply is only logged.
                if (response.indexOf("\"ExceptionDetail\":") > -1 && !MenuController.this.activity.isFinishing()) {
                    // Mostra o Erro
                    String ErrorTxt = JsonParser.parseLoginError(response, MenuController.this.activity);
                    // The parsed message is shown in a dialog whose OK button only dismisses it.
                    AlertDialog.Builder popup = new AlertDialog.Builder(MenuController.this.activity);
                    popup.setMessage(ErrorTxt);
                    popup.setNegativeButton(MenuController.this.activity.getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
            }
        });
        con.postJsonWithAuth(url, fieldsValues, fieldsNames, true);
    }

    /**
     * Reports the settled state; during a slide it still returns the state from before the slide.
     */
    public boolean isMenuOpen() {
        return this.menuOpen;
    }
}

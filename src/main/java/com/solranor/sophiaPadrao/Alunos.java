/*
 * Lists the logged-in account's students in a searchable list and, once one is chosen, records it
 * in the shared AppSession and opens the next screen. A choice runs through selectStudent and then
 * proceedToHome. When the session is offline, an FsfRequester callback decides the outcome and
 * openNextScreen opens the first screen that the student's resources allow, for phone or tablet.
 * On first run a notification's student id can select a student before the list is built. Logoff
 * clears the stored login and token, posts a logoff request and returns to Login.
 */
package com.solranor.sophiaPadrao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.adapters.StudentsAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.FsfRequester;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophiaPadrao.View.Login;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Alunos extends BaseActivity {
    /**
     * Names currently shown in the list. filterStudents rebuilds it on every search edit.
     */
    private ArrayList<String> studentNames;
    /**
     * Full unfiltered names in session order. Index i here is the same student as index i in
     * getAlunos(), which the click handler uses to map a filtered row back to the session index.
     */
    private ArrayList<String> allStudentNames;
    private ListView studentList;
    private Button logoffButton;
    private ProgressDialog progressDialog;
    private EditText searchField;
    /**
     * Passed to openNextScreen from the FsfRequester callbacks. It is set true at the end of
     * selectStudent and false by logoff.
     */
    private boolean studentSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupActivity(savedInstanceState, -2);
        setContentView(R.layout.seleciona_filho);

        studentList = (ListView) findViewById(R.id.lv_filhos);
        logoffButton = (Button) findViewById(R.id.bt_logoff);

        // Both lists are filled in the same loop and the same order, so at start they hold
        // identical contents.
        studentNames = new ArrayList<>();
        allStudentNames = new ArrayList<>();

        // Preencher listas com nomes dos alunos
        for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
            studentNames.add(aluno.getNome());
            allStudentNames.add(aluno.getNome());
        }

        // Seleção inicial de aluno (firstRun)
        if (AppSession.getInstance().isFirstRun()) {
            // On first run the notified student's id is compared as text against each student's
            // internal code, e.g. id 42 matches a code of "42".
            int studentId = AppSession.getInstance().getNotificationStudentId();
            // Counts along with the loop so that the matching student's index in getAlunos() can
            // be passed to selectStudent.
            int i = 0;

            for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
                if (aluno.getCodigoInterno().equals("" + studentId)) {
                    // Selecionar o aluno encontrado e encerrar a configuração da tela
                    selectStudent(i);
                    // Returning skips building the adapter, the listeners and the colors, because
                    // selectStudent already navigates away. The first-run flag is still true here,
                    // so navigation later goes to getScreenClass.
                    return;
                }
                i++;
            }

            // No student matched the notification. First run is cleared so that later navigation
            // uses resource-based routing, and setup continues so the user can pick a student by
            // hand.
            AppSession.getInstance().setFirstRun(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado)).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Configurar adapter e listeners
        StudentsAdapter studentsAdapter = new StudentsAdapter(Alunos.this, studentNames);
        studentList.setAdapter(studentsAdapter);

        searchField = (EditText) findViewById(R.id.et_pesquisa);

        // Listener para seleção de aluno na lista
        studentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a search is active, position refers to the filtered list, so it is
                // remapped by name. Example: students Ana, Bruno and Carla with search "car" shows
                // only Carla; clicking row 0 gives indexOf = 2. With duplicate names, indexOf
                // returns the first student bearing that name.
                if (!searchField.getText().toString().equals("")) {
                    // Se houver uma busca ativa, identificar o item correto
                    String selectedName = ((TextView) view).getText().toString();
                    if (allStudentNames.contains(selectedName)) {
                        position = allStudentNames.indexOf(selectedName); // Mapear para a posição original
                    }
                }
                selectStudent(position);
            }
        });

        // Configurar logoff
        logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the session's selection and access state so the next login starts fresh.
                studentSelected = false;
                AppSession.getInstance().setSelectedTab(0);
                AppSession.getInstance().setAllowAccess(false);
                AppSession.getInstance().setSubscribed(true);

                // With show false, this only schedules the delayed dismiss. That dismiss is
                // wrapped in a catch, so it runs without error even if no dialog was ever shown.
                setLoading(false, false);

                FileStorage fileStorage = new FileStorage();
                // Overwrites the stored login file with empty text, so no saved login remains.
                fileStorage.saveText("", AppConfig.getLoginFileName(), getApplicationContext());

                // commit writes the cleared token synchronously, before the Login screen starts.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE).edit();
                editor.putString("token", "");
                editor.commit();
                // Runs before finish(); its response dialogs are shown only while this activity is
                // not finishing.
                logOff();

                Intent intent = new Intent(getApplicationContext(), Login.class);
                startActivity(intent);
                finish();
            }
        });

        // Configurar filtro de pesquisa
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the list always reflects the full current text of the
                // search field.
                filterStudents();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Configurar cores e layout personalizado
        ((LinearLayout) findViewById(R.id.app)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoCalendario"));
        // Each view takes its color from a named theme key, looked up by LayoutManager.getColor.
        logoffButton.setTextColor(LayoutManager.getColor(this, "CorTextoMenuNomeAluno"));
        ((LinearLayout) findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorEscolherAluno"));
        ((TextView) findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
        ((LinearLayout) findViewById(R.id.bkg_content)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
        ((RelativeLayout) findViewById(R.id.RelativeLayout1)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
        searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
        ((LinearLayout) findViewById(R.id.space_searchbar)).setBackgroundColor(LayoutManager.getColor(this, "CorEspacoBarraPesquisa"));

        // Shows the logoff button in the top bar.
        new TopBarHelper(this).showLogoffButton();
        studentList.setBackgroundColor(LayoutManager.getColor(this, "CorFundoConteudo"));
    }


    /**
     * Stores the chosen index as the session's selected tab, which openNextScreen later uses to
     * index getAlunos(). It then clears the update flag, shows the loading dialog and hands off to
     * proceedToHome. position must be a valid index into the session's student list.
     */
    public void selectStudent(int position) {
        AppSession.getInstance().setSelectedTab(position);
        AppSession.getInstance().setHasUpdate(false);

        FsfRequester.updateFsfPermission(position);

        setLoading(true, false);
        proceedToHome();
        studentSelected = true;
    }

    /**
     * On first run this opens the session's configured screen class. Otherwise it opens the first
     * screen the selected student's resources allow, checked in a fixed priority: avisos, boletim,
     * calendario, notasrecentes, ocorrencias, proximoseventos, arquivos, fichafinanceira. Example:
     * resources ["calendario","boletim"] open Boletim, because boletim is checked before
     * calendario whatever the list order. Tablets use the X-prefixed screens for the first six
     * resources.
     */
    public void openNextScreen(boolean selectedStudent, boolean isOffline) {
        if (AppSession.getInstance().isFirstRun()) {
            Intent intent = new Intent(Alunos.this, AppSession.getInstance().getScreenClass(AppConfig.isTablet(Alunos.this)));
            startActivity(intent);
            AppSession.getInstance().setAllowAccess(true);
            finish();
        } else {
            Intent intent = null;

            // Read through getSelectedTab, which must still hold a valid student index at this
            // point.
            ArrayList<String> resources = AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getRecursos();

            if (isOffline) {
                // The search stops at the first "filhosemfila" entry.
                boolean hasFsf = false;

                for (String item : AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getRecursos()) {
                    if (item.equals("filhosemfila")) {
                        hasFsf = true;
                        break;
                    }
                }

                // Offline mode is kept only when a student was selected and has that resource.
                // Example: selectedStudent true but no "filhosemfila" gives offline false.
                if (selectedStudent && hasFsf) {
                    AppSession.getInstance().setOffline(true);
                } else {
                    AppSession.getInstance().setOffline(false);
                }

                if (AppConfig.isTablet(Alunos.this)) {
                    // TABLET
                    AppSession.getInstance().setAllowAccess(true);

                    if (resources.contains("avisos")) {
                        intent = new Intent(Alunos.this, XAvisos.class);
                    } else if (resources.contains("boletim")) {
                        intent = new Intent(Alunos.this, XBoletim.class);
                    } else if (resources.contains("calendario")) {
                        intent = new Intent(Alunos.this, XCalendario.class);
                    } else if (resources.contains("notasrecentes")) {
                        Log.v("Sophia", "Notas - Alunos");
                        intent = new Intent(Alunos.this, XNotas.class);
                    } else if (resources.contains("ocorrencias")) {
                        intent = new Intent(Alunos.this, XOcorrencias.class);
                    } else if (resources.contains("proximoseventos")) {
                        intent = new Intent(Alunos.this, XEventos.class);
                    } else if (resources.contains("arquivos")) {
                        intent = new Intent(Alunos.this, Arquivos.class);
                    } else if (resources.contains("fichafinanceira")) {
                        intent = new Intent(Alunos.this, FichaFinanceira.class);
                    }

                    // intent stays null when no resource matches. Then nothing is started, but
                    // finish below still closes this screen.
                    if (intent != null) startActivity(intent);

                } else {
                    // PHONE
                    AppSession.getInstance().setAllowAccess(true);

                    if (resources.contains("avisos")) {
                        intent = new Intent(Alunos.this, Avisos.class);
                    } else if (resources.contains("boletim")) {
                        intent = new Intent(Alunos.this, Boletim.class);
                    } else if (resources.contains("calendario")) {
                        intent = new Intent(Alunos.this, Calendario.class);
                    } else if (resources.contains("notasrecentes")) {
                        intent = new Intent(Alunos.this, Notas.class);
                    } else if (resources.contains("ocorrencias")) {
                        intent = new Intent(Alunos.this, Ocorrencias.class);
                    } else if (resources.contains("proximoseventos")) {
                        intent = new Intent(Alunos.this, Eventos.class);
                    } else if (resources.contains("arquivos")) {
                        intent = new Intent(Alunos.this, Arquivos.class);
                    } else if (resources.contains("fichafinanceira")) {
                        intent = new Intent(Alunos.this, FichaFinanceira.class);
                    }

                    if (intent != null) startActivity(intent);
                }

                // Closes this screen whether or not a new screen was started.
                finish();
            } else {
                // NOT OFFLINE
                if (AppConfig.isTablet(Alunos.this)) {
                    // TABLET
                    AppSession.getInstance().setAllowAccess(true);

                    if (resources.contains("avisos")) {
                        intent = new Intent(Alunos.this, XAvisos.class);
                    } else if (resources.contains("boletim")) {
                        intent = new Intent(Alunos.this, XBoletim.class);
                    } else if (resources.contains("calendario")) {
                        intent = new Intent(Alunos.this, XCalendario.class);
                    } else if (resources.contains("notasrecentes")) {
                        Log.v("Sophia", "Notas - Screen Alunos 2");
                        intent = new Intent(Alunos.this, XNotas.class);
                    } else if (resources.contains("ocorrencias")) {
                        intent = new Intent(Alunos.this, XOcorrencias.class);
                    } else if (resources.contains("proximoseventos")) {
                        intent = new Intent(Alunos.this, XEventos.class);
                    } else if (resources.contains("arquivos")) {
                        intent = new Intent(Alunos.this, Arquivos.class);
                    } else if (resources.contains("fichafinanceira")) {
                        intent = new Intent(Alunos.this, FichaFinanceira.class);
                    }

                    if (intent != null) startActivity(intent);

                } else {
                    // PHONE
                    AppSession.getInstance().setAllowAccess(true);

                    if (resources.contains("avisos")) {
                        intent = new Intent(Alunos.this, Avisos.class);
                    } else if (resources.contains("boletim")) {
                        intent = new Intent(Alunos.this, Boletim.class);
                    } else if (resources.contains("calendario")) {
                        intent = new Intent(Alunos.this, Calendario.class);
                    } else if (resources.contains("notasrecentes")) {
                        intent = new Intent(Alunos.this, Notas.class);
                    } else if (resources.contains("ocorrencias")) {
                        intent = new Intent(Alunos.this, Ocorrencias.class);
                    } else if (resources.contains("proximoseventos")) {
                        intent = new Intent(Alunos.this, Eventos.class);
                    } else if (resources.contains("arquivos")) {
                        intent = new Intent(Alunos.this, Arquivos.class);
                    } else if (resources.contains("fichafinanceira")) {
                        intent = new Intent(Alunos.this, FichaFinanceira.class);
                    }

                    if (intent != null) startActivity(intent);
                }

                // Closes this screen whether or not a resource matched.
                finish();
            }
        }
    }

    /**
     * Case-insensitive substring match, made by upper-casing both sides. An empty search matches
     * every name and restores the full list. A new adapter is set on each call rather than
     * refreshing the old one.
     */
    private void filterStudents() {
        studentNames.clear();

        // Filtrar alunos com base na pesquisa
        for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
            if (aluno.getNome().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                studentNames.add(aluno.getNome());
            }
        }

        // Atualizar lista exibida
        StudentsAdapter adapter = new StudentsAdapter(Alunos.this, studentNames);
        studentList.setAdapter(adapter);
    }

    /**
     * When offline, the outcome waits for the FsfRequester callback. A result sets the offline
     * flag to isFilaItem, and an error forces it to false; both then call openNextScreen. When not
     * offline, navigation happens at once.
     */
    private void proceedToHome() {
        if (AppSession.getInstance().isOffline()) {
            // Requisitar informações de filaSemFila

            FsfRequester requester = new FsfRequester(Alunos.this);
            requester.setCallback(new FsfRequester.Callback() {
                @Override
                public void onResult(boolean isFilaItem) {
                    // Hides the loading dialog before navigating, since this activity finishes
                    // afterwards.
                    setLoading(false, false);

                    AppSession.getInstance().setOffline(isFilaItem);

                    openNextScreen(studentSelected, isFilaItem);
                }

                @Override
                public void onError() {
                    setLoading(false, false);

                    AppSession.getInstance().setOffline(false);
                    openNextScreen(studentSelected, false);
                }
            });
            requester.sendRequest();

        } else {
            // Prosseguir para a Activity correspondente
            setLoading(false, false);
            AppSession.getInstance().setAllowAccess(true);

            Intent intent;
            // Except on first run, this path always opens the notices screen, without checking the
            // student's resources.
            if (AppSession.getInstance().isFirstRun()) {
                intent = new Intent(Alunos.this, AppSession.getInstance().getScreenClass(AppConfig.isTablet(Alunos.this)));
            } else if (AppConfig.isTablet(Alunos.this)) {
                intent = new Intent(Alunos.this, XAvisos.class);
            } else {
                intent = new Intent(Alunos.this, Avisos.class);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * Controla o estado do indicador de carregamento.
     *
     * @param show  Se TRUE, mostra o ProgressDialog; se FALSE, esconde-o.
     * @param dismissNow Se TRUE ao esconder, fecha o ProgressDialog imediatamente.
     */
    public void setLoading(boolean show, boolean dismissNow) {
        // Each show creates a new dialog and replaces the reference, so only the latest one is
        // reachable from here.
        if (show) {
            // Mostra o ProgressDialog
            this.progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else {
            // Dismisses without a null check, so calling with dismissNow true before any show
            // throws.
            if (dismissNow) {
                // Fecha imediatamente o ProgressDialog
                this.progressDialog.dismiss();
            }
            // Inicia um timer para fechar o ProgressDialog após 700ms
            new CountDownTimer(700, 100) {
                public void onTick(long l) {
                    // Não faz nada a cada tick
                }
                public void onFinish() {
                    // Fecha o ProgressDialog com segurança
                    try {
                        // Any exception, for example from an already dismissed or missing dialog,
                        // is swallowed so the timer never crashes the activity.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // Ignora exceções ao fechar o ProgressDialog
                    }
                }
            }.start();
        }
    }

    private void logOff() {
        // Clears the session cookie before the logoff request is built.
        AppSession.getInstance().setCookie("");

        ArrayList<String> params = new ArrayList<>();
        ArrayList<String> paramsValues = new ArrayList<>();

        // params and paramsValues are parallel lists, so the name at index 0 pairs with the value
        // at index 0. postJsonWithAuth takes the values first and the names second.
        params.add("tokenValidacao");
        paramsValues.add(AppSession.getInstance().getLogin().getTokenValidacao());

        String url = AppSession.getInstance().getSophiaUrl() + getString(R.string.url_logoff);

        VolleyConnection connection = new VolleyConnection(this);
        connection.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                // Não exibe diálogo de carregamento
            }

            @Override
            public void onSuccess(String response) {
                Log.v(AppConfig.getAppName(), "Do LogOff = " + response);

                // Verificar erros na resposta
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(response, Alunos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Alunos.this);
                    if (!isFinishing()) builder.setMessage(message)
                            .setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Não faz nada ao clicar no botão OK
                                }
                            }).show();
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Stays empty when there is no network response or body, so the check below fails
                // and the generic branch only logs.
                String responseBody = "";
                // Tenta capturar o corpo da resposta de erro
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // Decodes the body with the charset from the response headers. If that
                        // encoding is unsupported, the body stays empty.
                        responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        // Ignora exceção de codificação
                    }
                }

                // Verificar se há um erro específico na resposta JSON
                if (responseBody.indexOf("\"ExceptionDetail\":") > -1) {
                    String message = JsonParser.parseLoginError(responseBody, Alunos.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Alunos.this);
                    if (!isFinishing()) builder.setMessage(message)
                            .setNegativeButton(getString(R.string.bt_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Não faz nada ao clicar no botão OK
                                }
                            }).show();
                } else {
                    // Tratar erro genérico de conexão
                    Log.v(AppConfig.getAppName(), error.getMessage() + " Error Connection");
                    Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                    Log.v(AppConfig.getAppName(), "Do LogOff = Connection Error ");
                }
            }
        });
        connection.postJsonWithAuth(url, paramsValues, params, false);
    }
}

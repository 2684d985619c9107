/*
 * Runs the login screen: it collects credentials, hands them to a LoginFacade presenter, and
 * reacts to the presenter's callbacks by showing progress, alerts, a student picker or the home
 * screen. onCreate registers this activity as the presenter's listener, then picks one of three
 * starts: the picker when a session is already running, a token login, or the visible form.
 * attemptLogin checks the fields, then loads a school layout first or logs in directly, and the
 * presenter answers through onLoginStarted, onLoginResult, onLoginSuccess, onLoginError and
 * onLoginCancelled. The flags studentSelected, progressShowing and pendingLogin, plus the
 * AppSession singleton, carry state between these callbacks, the dialogs and the permission
 * result.
 */
package com.solranor.sophiaPadrao.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranor.sophia.adapters.StudentsAdapter;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.helpers.TopBarHelper;
import com.solranor.sophia.session.DownloadQueue;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.DialogBroadcast;
import com.solranor.sophiaPadrao.schools.LoginFacade;
import com.prima.colegioBrasilis.R;

import java.util.ArrayList;

public class Login extends Activity implements LoginFacade.LoginListener {
    /**
     * Created in onCreate before any click, editor or dialog handler that calls it can run.
     */
    LoginFacade loginPresenter;

    //campos de texto
    private EditText loginField, passwordField;
    //botao
    private Button enterButton, logoffButton, changeSchoolButton;
    //dialog seleçao filhos
    AlertDialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Reset by onLoginStarted and logoff and set once a student is chosen or none needs choosing;
     * onLoginSuccess and onLoginCancelled pass it to openHome.
     */
    private boolean studentSelected;
    private EditText searchField;
    /**
     * studentNames is the list the picker shows and is rebuilt by each search, while
     * allStudentNames keeps the full list in AppSession order so a name tapped in a filtered list
     * can be mapped back to its real index.
     */
    private ArrayList<String> studentNames, allStudentNames;
    private ListView studentList;
    /**
     * Guards toggleProgress so a second show request while a dialog is up does not open another
     * one.
     */
    private boolean progressShowing;

    /**
     * When the form holds exactly this user and password, attemptLogin ignores the typed values
     * and loads the layout for demoSerialNumber with demoUser and demoPassword.
     */
    private final String defaultUser = "demo";
    private final String defaultPassword = "PASSWORD_PLACEHOLDER";
    private final String demoUser = "20", demoPassword = "1004", demoSerialNumber = "6000";
    /**
     * Set when a login is requested without write permission; consumed by
     * onRequestPermissionsResult, which clears it whatever the grant result.
     */
    private boolean pendingLogin = false;

    /**
     * The presenter is built and given this listener first because every later step here
     * (getPreference, checkWritePermission, loginWithToken) calls into it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        loginPresenter = new LoginFacade(this);
        loginPresenter.setListener(this);
        loginPresenter.start();

        if (AppConfig.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        loginField = (EditText) findViewById(R.id.et_login);
        passwordField = (EditText) findViewById(R.id.et_senha);
        enterButton = (Button) findViewById(R.id.bt_entrar);
        changeSchoolButton = (Button) findViewById(R.id.bt_change_school);

        //usuario pre-carregado
        loginField.setText(loginPresenter.getPreference("usuario"));

        enterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps without write permission do not log in now; they only mark the request so a
                // later permission grant can replay it.
                if (loginPresenter.checkWritePermission()) {
                    attemptLogin();
                } else {
                    pendingLogin = true;
                }

            }


        });

        changeSchoolButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPresenter.changeSchool();
            }
        });

        // Starts false so the first toggleProgress(true, ...) call actually opens a dialog.
        progressShowing = false;

        ((LinearLayout) findViewById(R.id.background_login_screen)).setBackgroundColor(LayoutManager.getColor(this, "CorFundoLogin"));
        LayoutManager.setImage(this, (ImageView) findViewById(R.id.image_Logo), "logo_sophia_login.png");
        loginField.setTextColor(LayoutManager.getColor(this, "CorLoginCaixaTexto"));
        passwordField.setTextColor(LayoutManager.getColor(this, "CorLoginCaixaTexto"));
        enterButton.setTextColor(LayoutManager.getColor(this, "CorLoginTexto"));
        changeSchoolButton.setTextColor(LayoutManager.getColor(this, "CorLoginTexto"));

        //verifica a permissao de escrita; o resultado nao e usado aqui
        loginPresenter.checkWritePermission();
        // A running session hides the form and goes straight to the student picker. Otherwise a
        // token login hides the form while the presenter works, and only when loginWithToken
        // returns false is the form shown for manual entry.
        if (AppSession.getInstance().isRunning()) {
            loginField.setVisibility(View.INVISIBLE);
            passwordField.setVisibility(View.INVISIBLE);
            enterButton.setVisibility(View.INVISIBLE);
            changeSchoolButton.setVisibility(View.INVISIBLE);
            showStudentSelector();
        } else {
            if (loginPresenter.loginWithToken()) {
                loginField.setVisibility(View.INVISIBLE);
                passwordField.setVisibility(View.INVISIBLE);
                enterButton.setVisibility(View.INVISIBLE);
                changeSchoolButton.setVisibility(View.INVISIBLE);
            } else {
                loginField.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.VISIBLE);
                enterButton.setVisibility(View.VISIBLE);
                changeSchoolButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs after every branch above, so the school-change button ends invisible whichever
        // start path was taken.
        changeSchoolButton.setVisibility(View.INVISIBLE);

        // The keyboard action on the password field goes through the same permission gate as the
        // enter button; returning true marks the action as handled.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (loginPresenter.checkWritePermission()) {
                    attemptLogin();
                } else {
                    pendingLogin = true;
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with onPause. From API 33 the receiver is registered as not
        // exported, so only broadcasts sent from inside the app reach it.
        DownloadQueue.getInstance(this).register();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, new IntentFilter("RECEIVE_NOTIFICATION"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The download queue stays registered through a pause while downloads are still pending;
        // the notification receiver is always unregistered to balance onResume.
        if (!DownloadQueue.getInstance(this).hasPending()) {
            DownloadQueue.getInstance(this).unregister();
        }
        unregisterReceiver(notificationReceiver);
    }


    /**
     * With two buttons, "yes" retries: the token login is tried first, and only when it returns
     * false does attemptLogin run with the fields' current text; "no" clears the password and
     * shows the form again. With one button, only the negative-side OK is shown, so closing it
     * also clears the password and shows the form.
     */
    public void showOptionsDialog(String text, boolean showTwoButtons) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (!loginPresenter.loginWithToken()) {
                            attemptLogin();
                        }

                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        passwordField.setText("");
                        loginField.setVisibility(View.VISIBLE);
                        passwordField.setVisibility(View.VISIBLE);
                        enterButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        if (showTwoButtons) {
            builder.setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                    .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
        } else {
            builder.setNegativeButton(getString(R.string.bt_ok), dialogClickListener).show();
        }
    }

    /**
     * A hide request starts a 700 ms timer that clears the flag and dismisses when it finishes, so
     * a non-forced hide leaves the dialog up for at least 700 ms after the call. For example, a
     * hide sent 200 ms after the show keeps the dialog visible until about 900 ms. Force dismisses
     * at once, and the timer's later dismiss then has nothing left to close.
     */
    public void toggleProgress(boolean showing, boolean force) {
        try {
            // garante uma duraçao minima do progress dialog
            if (showing) {
                if (!progressShowing) {
                    progressShowing = true;
                    progressDialog = ProgressDialog.show(this, "",
                            getString(R.string.dialog_carregando));
                }
            } else {
                if (force) {
                    progressShowing = false;
                    progressDialog.dismiss();
                }
                // Built on the main thread, so onFinish runs there too. Its empty catch absorbs a
                // failed dismiss, for example when the activity is already gone.
                new CountDownTimer(700, 100) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            progressShowing = false;
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                }.start();
            }


        } catch (Exception ex) {
            Log.v("Sophia", ex.toString());
        }

    }

    /**
     * Single OK dialog whose only effect is to clear the password field, leaving the login text in
     * place for a retry.
     */
    public void showAlert(String text) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        passwordField.setText("");
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text)
                .setPositiveButton(getString(R.string.bt_ok), dialogClickListener).show();
    }


    /**
     * The default back handling finishes this activity. The saved login file and stored token are
     * then blanked so the next start does not log in again by itself. When AppSession reports an
     * update (set while the student picker is open), a fresh Login is started instead of just
     * finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppSession.getInstance().setSubscribed(true);
        new FileStorage().saveText("", AppConfig.getLoginFileName(), this);

        SharedPreferences settings = getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", "");
        editor.commit();

        if (AppSession.getInstance().hasUpdate()) {
            Intent intent = new Intent(getApplicationContext(), Login.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Blank checks use trimmed text and check the login field before the password. The demo match
     * compares the untrimmed text exactly. With no cached layout in AppSession, the school layout
     * is loaded first using the presenter's serial number; otherwise the login goes straight to
     * the presenter.
     */
    private void attemptLogin() {

        if (loginField.getEditableText().toString().trim().equals("")) {
            showAlert(getString(R.string.dialog_login_branco));
        } else if (passwordField.getEditableText().toString().trim().equals("")) {
            showAlert(getString(R.string.dialog_senha_branco));
        } else {
            if (loginField.getEditableText().toString().equals(defaultUser) && passwordField.getEditableText().toString().equals(defaultPassword)) {
                // Clearing the cached layout makes the demo school's layout load instead of
                // reusing the current school's.
                AppSession.getInstance().setLayoutInfo(null);
                loginPresenter.loadSchoolLayout(demoSerialNumber, demoUser, demoPassword);
            } else {
                if (AppSession.getInstance().getLayoutInfo() == null) {
                    loginPresenter.loadSchoolLayout(loginPresenter.getSerialNumber(), loginField.getEditableText().toString(), passwordField.getEditableText().toString());
                } else {
                    loginPresenter.login(loginField.getEditableText().toString(), passwordField.getEditableText().toString());
                }
            }
        }

    }

    /**
     * The progress dialog is hidden without force, so it stays up for the minimum time before the
     * retry-or-edit dialog takes over.
     */
    @Override
    public void onLoginError(String message, int code) {
        // mostrar mensagem de erro
        toggleProgress(false, false);
        showOptionsDialog(getString(R.string.dialog_falha_login), true);
    }

    /**
     * A new login starts with no student chosen, so openHome does not inherit a selection from an
     * earlier attempt.
     */
    @Override
    public void onLoginStarted() {
        studentSelected = false;
        toggleProgress(true, false);
    }

    /**
     * Result 1 asks the presenter what comes next: 1 opens the picker, 2 goes on without a picker
     * and marks a student as chosen, and 4 calls selectStudent(-1), which goes on without telling
     * the presenter an index. Results of -4 or lower force-hide the progress dialog; -4 and -6
     * show the generic failure, -5 says no student was found, and lower values, such as -7, only
     * hide progress. Results -1 to -3 show a message and show the form again. A result of 0 or
     * above 1 does nothing.
     */
    @Override
    public void onLoginResult(int result, String message) {
        if (result == 1) {
            int loginNotification = loginPresenter.resolveNotification();
            switch (loginNotification) {
                case 1:
                    showStudentSelector();
                    break;
                case 2:
                    proceedAfterLogin();
                    studentSelected = true;
                    break;
                case 4:
                    selectStudent(-1);
                    break;
            }
        } else if (result <= -4) {
            toggleProgress(false, true);
            if (result == -4) {
                showOptionsDialog(getString(R.string.dialog_falha_login), false);
            } else if (result == -5) {
                showOptionsDialog(getString(R.string.dialog_nenhum_aluno_encontrado), false);
            } else if (result == -6) {
                showOptionsDialog(getString(R.string.dialog_falha_login), false);
            }
        } else if (result <= -1 && result >= -3) {
            toggleProgress(false, true);
            if (result == -1) {
                showAlert(message);
            } else if (result == -2) {
                showOptionsDialog(message, false);
            } else if (result == -3) {
                showOptionsDialog(getString(R.string.dialog_falha_login), false);
            }
            loginField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            enterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When canCancel is true, OK just closes the dialog. Otherwise back and outside taps are
     * blocked, and only OK closes it, through cancel.
     */
    @Override
    public void showMessage(String message, boolean canCancel) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        if (canCancel) {
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setNegativeButton(getString(R.string.bt_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Hands both the student flag and the presenter's cache flag to openHome after a non-forced
     * progress hide.
     */
    @Override
    public void onLoginSuccess(boolean hasCache) {
        toggleProgress(false, false);
        loginPresenter.openHome(studentSelected, hasCache);
    }

    /**
     * Clears the offline flag before opening home with no cache, so home starts as an online
     * session.
     */
    @Override
    public void onLoginCancelled() {
        toggleProgress(false, false);
        AppSession.getInstance().setOffline(false);
        loginPresenter.openHome(studentSelected, false);
    }

    /**
     * Rebuilds studentNames from AppSession's students using a case-insensitive substring match on
     * the search text, so an empty search shows everyone. For example, "an" keeps "ANA" and
     * "Joana". A new adapter is set on each call instead of updating the old one.
     */
    private void filterStudents() {

        studentNames.clear();


        for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
            if (aluno.getNome().toUpperCase().contains(searchField.getEditableText().toString().toUpperCase())) {
                studentNames.add(aluno.getNome());
            }
        }

        StudentsAdapter adapter = new StudentsAdapter(this, studentNames);
        studentList.setAdapter(adapter);
    }

    //avalia se eh necessário acessar o status de cache ou inicia home
    private void proceedAfterLogin() {
        // In an offline session the presenter is asked for the cache status, and its callbacks
        // decide what opens next. Online sessions open home at once with no student flag and no
        // cache, then hide the progress dialog.
        if (AppSession.getInstance().isOffline()) {
            loginPresenter.checkStatus();
        } else {
            loginPresenter.openHome(false, false);
            toggleProgress(false, false);
        }
    }

    /**
     * The hasUpdate check keeps a second picker from opening: the flag is set right after the
     * dialog is shown, and only cancelling the picker clears it here. The running flag is cleared
     * so a later onCreate does not come back to this path.
     */
    private void showStudentSelector() {
        if (!AppSession.getInstance().hasUpdate()) {
            AppSession.getInstance().setRunning(false);

            View layout = getLayoutInflater().inflate(R.layout.seleciona_filho, null);
            ((LinearLayout) layout.findViewById(R.id.ll_topBar)).setBackgroundColor(LayoutManager.getColor(this, "CorEscolherAluno"));
            ((TextView) layout.findViewById(R.id.textView1)).setTextColor(LayoutManager.getColor(this, "CorTextoMenu"));
            studentList = (ListView) layout.findViewById(R.id.lv_filhos);
            logoffButton = (Button) layout.findViewById(R.id.bt_logoff);
            logoffButton.setTextColor(LayoutManager.getColor(this, "CorNavigationBar"));

            studentNames = new ArrayList<String>();
            allStudentNames =  new ArrayList<String>();

            for (DadosAlunos aluno : AppSession.getInstance().getLogin().getAlunos()) {
                studentNames.add(aluno.getNome());
                allStudentNames.add(aluno.getNome());
            }

            // top bar
            TopBarHelper topBar = new TopBarHelper(this, layout);
            topBar.setupTopBar();

            StudentsAdapter adapter = new StudentsAdapter(this, studentNames);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            studentList.setAdapter(adapter);

            builder.setView(layout);
            dialog = builder.create();
            dialog.setCancelable(true);
            // Cancelling the picker, by back or an outside tap, works as a full logout: the
            // session flags are reset, the saved login file and token are blanked, and Login
            // restarts from scratch.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Login.this.dialog.dismiss();
                    AppSession.getInstance().setHasUpdate(false);
                    AppSession.getInstance().setSubscribed(true);
                    AppSession.getInstance().setRunning(false);
                    new FileStorage().saveText("", AppConfig.getLoginFileName(), getApplicationContext());

                    SharedPreferences settings = getApplicationContext().getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("token", "");
                    editor.commit();

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Login.class);
                    startActivity(intent);
                }
            });
            dialog.show();
            AppSession.getInstance().setHasUpdate(true);
            searchField = (EditText) layout.findViewById(R.id.et_pesquisa);

            studentList.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position,
                                        long id) {

                    // A list position counts within the filtered list, so while the search has
                    // text the tapped name is looked up in the full list and the first match wins,
                    // which sends duplicate names to the earliest entry. For example, with full
                    // list [Ana, Bruno, Carla] and search "car", Carla sits at position 0 and maps
                    // to index 2.
                    int studentIndex = position;
                    if (!searchField.getText().toString().equals("")){
                        String selected = ((TextView) view).getText().toString();
                        if (allStudentNames.contains(selected)){
                            studentIndex = allStudentNames.indexOf(selected);
                        }
                    }

                    selectStudent(studentIndex);

                }
            });

            // Logging off clears the selection flag before handing control to the presenter.
            logoffButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    studentSelected = false;
                    loginPresenter.logoff();
                }
            });

            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    filterStudents();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });
        }

    }

    /**
     * A negative index skips telling the presenter which student was picked (the case-4 path) but
     * still shows progress, goes on to home or the cache check, and marks a student as chosen. The
     * picker is dismissed only if one was built.
     */
    private void selectStudent(int which) {
        if (which >= 0) {
            loginPresenter.selectStudent(which);
        }
        toggleProgress(true, false);
        proceedAfterLogin();
        studentSelected = true;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Active only between onResume and onPause. It reads the "msg" string and the "data" entry of
     * the "data" bundle extra, then hands both to DialogBroadcast to show over this activity.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DialogBroadcast db = new DialogBroadcast();
            String data = intent.getBundleExtra("data").getString("data");
            String message = intent.getStringExtra("msg");
            db.showDialog(Login.this, message, data);

        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Replays a pending login only when the first permission was granted and a login was
        // pending.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingLogin) {
            attemptLogin();
        }
        pendingLogin = false;
    }
}

/*
 * Runs the app's sign-in against the school's web service, then routes to a first screen. login
 * builds paired name and value lists, posts them, and turns the reply into a numeric status for
 * the listener. It also stores or clears the validation token in the "tokenSophiaPrefs"
 * preferences, and a stored token lets later launches log in without a user or password. Before
 * posting, login reloads a school layout that is over a week old, then calls itself again. The
 * shared AppSession singleton carries the login result, selected student and notification state
 * between methods; resolveNotification and openHome read the login that parsing left there.
 */
package com.solranor.sophiaPadrao.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.FsfRequester;
import com.solranor.sophia.core.GcmRegistration;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.VolleyConnection;
import com.solranor.sophia.e.permission.PermissionChecker;
import com.solranor.sophia.parser.JsonParser;
import com.solranor.sophia.session.FileStorage;
import com.solranor.sophiaPadrao.Alunos;
import com.solranor.sophiaPadrao.AnalyticsTrackers;
import com.solranor.sophiaPadrao.Arquivos;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Boletim;
import com.solranor.sophiaPadrao.Calendario;
import com.solranor.sophiaPadrao.Eventos;
import com.solranor.sophiaPadrao.FichaFinanceira;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.View.ChooseSchool;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XBoletim;
import com.solranor.sophiaPadrao.XCalendario;
import com.solranor.sophiaPadrao.XEventos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;
import com.prima.colegioBrasilis.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LoginManager {

    SharedPreferences.Editor editor;
    Context                   context;
    SharedPreferences         preferences;
    FileStorage               dataStore;
    /**
     * Empty until start reads it from string resources. It is sent in layout reloads and saved as
     * both "noSerie" and "codigoEscola" after a successful login.
     */
    String                    serialNumber = "";
    private final String appName         = "appuser";
    private final String authKey         = "<AUTH_KEY>";
    private final String apiVersion      = "20";
    private final String clientVersion   = "1004";
    private Activity     activity;
    /**
     * The two lists are paired by index: the value at position i is sent under the name at
     * position i, so buildLoginParams must build both together.
     */
    private ArrayList<String> loginParams;
    private ArrayList<String> loginParamNames;
    private LoginManagerListener listener;

    public LoginManager(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // The token, the user and the serial number live in this file.
        this.preferences = context.getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        this.dataStore = new FileStorage();
    }

    public void start() {
        AppSession.getInstance().setRequestCode(-1);
        AppSession.getInstance().setCurrentActivity(activity);

        AnalyticsTrackers.initialize(activity.getApplicationContext());
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP)
                .enableAutoActivityTracking(true);

        AppSession.getInstance().setHasUpdate(false);
        // An allowed, subscribed session with fewer than two students loses access here, e.g. a
        // login with one student. With two or more students, or when not subscribed, the flag is
        // left as it is. This reads the session's login whenever both flags are set.
        if (AppSession.getInstance().isAllowAccess()
                && AppSession.getInstance().isSubscribed()
                && AppSession.getInstance().getLogin().getAlunos().size() < 2) {
            AppSession.getInstance().setAllowAccess(false);
        }

        new GcmRegistration(getClass(), context).register();
        // Read here from string resources; getSerialNumber returns an empty string before start
        // runs.
        serialNumber = activity.getString(R.string.numSerie);
        Log.v(AppConfig.getAppName(), "No Serie = " + serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getPreference(String key) {
        return preferences.getString(key, "");
    }

    /**
     * A stored non-empty token decides the result. Before logging in, this reads the saved web
     * service data and last-response files.
     */
    public boolean loginWithToken() {
        String token = preferences.getString("token", "");
        if (token != null && !token.equals("")) {
            Log.i(AppSession.getAppName(), "Login por Token");
            dataStore.readText(AppConfig.getWebserviceDataFileName(), context);
            Log.i(AppSession.getAppName(), "Data Gravada ");
            dataStore.readText(AppConfig.getLastResponseFileName(), context);
            // With more than one student and a pending update, login is skipped. The method
            // still returns true.
            if (AppSession.getInstance().getStudentCount() > 1) {
                if (!AppSession.getInstance().hasUpdate()) {
                    login("", "");
                }
            } else {
                // With zero or one student, the token login always starts.
                login("", "");
            }
            return true;
        }
        Log.i(AppSession.getAppName(), "Login sem Token" + token);
        return false;
    }

    /**
     * Builds six values in the fixed name order: user, password, token, device token, then the
     * constants "1" and "7" for "so" and "versaoAPI". With a stored token, user and password are
     * sent empty and the token is sent. Without one, the given credentials are sent with the
     * constant "456" in the token slot.
     */
    private void buildLoginParams(String user, String password) {
        loginParams = new ArrayList<String>();
        loginParamNames = new ArrayList<String>();

        loginParamNames.add("usuario");
        loginParamNames.add("senha");
        loginParamNames.add("tokenValidacao");
        loginParamNames.add("deviceToken");
        loginParamNames.add("so");
        loginParamNames.add("versaoAPI");

        String token = preferences.getString("token", "");
        Log.i(AppSession.getAppName(), "Token = ");

        if (token != null && !token.equals("")) {
            loginParams.add("");
            loginParams.add("");
            loginParams.add(token);
        } else {
            loginParams.add(user);
            loginParams.add(password);
            loginParams.add("456");
        }

        loginParams.add(AppSession.getInstance().getDeviceToken());
        loginParams.add("1");
        loginParams.add("7");
    }

    /**
     * Status codes reach the listener through onStatus: 1 on success, -1 or -2 for error messages
     * from the server, and -4, -5 or -6 when the reply is not a valid login. Connection failures
     * go to onError with -99.
     */
    public void login(final String user, final String password) {
        if (listener != null) {
            listener.onStart();
        }
        Log.i(AppSession.getAppName(), "Conectar = ");

        // When the layout must be reloaded, this call stops, and loadSchoolLayout calls login
        // again with the same credentials once the layout arrives.
        if (updateLayoutIfStale(user, password)) {
            return;
        }

        String loginPath = AppSession.getInstance().getLayoutInfo().getInfo().getUrl().getSophiaURL() +
                activity.getString(R.string.url_login);
        buildLoginParams(user, password);

        VolleyConnection connection = new VolleyConnection(activity);
        connection.setListener(new VolleyConnection.ConnectionListener() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String response) {
                FileStorage store = new FileStorage();
                // handleErrorResponse has already reported a server error wrapped in a 200 reply.
                // The stored user and token are emptied so the next loginWithToken returns false.
                if (handleErrorResponse(200, response, true)) {
                    store.saveText("", AppConfig.getLoginFileName(), activity);
                    editor = preferences.edit();
                    editor.putString("token", "");
                    editor.commit();
                    return;
                }
                boolean valid = JsonParser.parseLogin(response);
                Log.v(AppSession.getAppName(), "Retorno Sophia " + response);
                // Invalid replies are told apart by what parsing left in the session: no login
                // gives -4, a login with no students gives -5, and any other invalid login gives
                // -6.
                if (!valid) {
                    if (AppSession.getInstance().getLogin() == null) {
                        if (listener != null) {
                            listener.onStatus(-4, "");
                        }
                    } else if (AppSession.getInstance().getLogin().getAlunos().size() == 0) {
                        if (listener != null) {
                            listener.onStatus(-5, "");
                        }
                    } else if (listener != null) {
                        listener.onStatus(-6, "");
                    }
                } else {
                    // A token login passes an empty user, so this also writes empty strings to the
                    // login file and the "usuario" preference.
                    store.saveText(user, AppConfig.getLoginFileName(), activity);
                    editor = preferences.edit();
                    // The new token is read from the session, which parseLogin above has filled.
                    editor.putString("token", AppSession.getInstance().getLogin().getTokenValidacao());
                    editor.putString("usuario", user);
                    editor.putString("noSerie", serialNumber);
                    editor.putString("codigoEscola", serialNumber);
                    editor.commit();
                    if (listener != null) {
                        listener.onStatus(1, "");
                    }
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                String response = "";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The error body is decoded with the charset from the response headers. If
                        // decoding fails, the body stays empty and counts as a plain connection
                        // error below.
                        response = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    } catch (UnsupportedEncodingException e) {
                        // Couldn't properly decode data to string
                    }
                }
                // The generic -99 error is skipped only for replies that handleErrorResponse
                // reported itself.
                if (!handleErrorResponse(statusCode, response, true)) {
                    if (listener != null) {
                        listener.onError("Connection error", -99);
                    }
                }
                Log.v(AppConfig.getAppName(), error.getMessage() + " Error Connection");
            }
        });

        connection.postJsonWithAuth(loginPath, loginParams, loginParamNames, false);
    }

    /**
     * Returns true when it has reported the error itself. That needs the text "ExceptionDetail" as
     * a JSON key and a status of 200, 500 or -4. The token is then cleared; a message containing
     * "inválido" gives -1, and any other non-empty message gives -2. An empty message returns
     * false when retry is set, with the token already cleared, leaving the reply to the caller;
     * without retry it reports -3. Any other status or reply returns false and changes nothing.
     */
    private boolean handleErrorResponse(int statusCode, String response, boolean retry) {
        if (response.indexOf("\"ExceptionDetail\":") > -1) {
            String errorMessage = JsonParser.parseLoginError(response, activity);
            if (statusCode == 200 || statusCode == 500 || statusCode == -4) {
                clearToken();
                if (errorMessage.indexOf("inv\u00e1lido") > -1) {
                    if (listener != null) {
                        listener.onStatus(-1, errorMessage);
                    }
                } else if (!errorMessage.equals("")) {
                    if (listener != null) {
                        listener.onStatus(-2, errorMessage);
                    }
                } else {
                    if (retry) {
                        return false;
                    }
                    if (listener != null) {
                        listener.onStatus(-3, errorMessage);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Empties both the saved login file and the stored token, so loginWithToken returns false
     * afterwards.
     */
    private void clearToken() {
        FileStorage store = new FileStorage();
        store.saveText("", AppConfig.getLoginFileName(), activity);
        editor = preferences.edit();
        editor.putString("token", "");
        editor.commit();
    }

    /**
     * Downloads the layout for the given serial number and, once it loads, runs login with the
     * same credentials. A failure is reported as the generic -99 connection error, without the
     * layout's own message.
     */
    public void loadSchoolLayout(String serialNumber, final String user, final String password) {
        if (listener != null) {
            listener.onStart();
        }
        LayoutManager layoutLoader = new LayoutManager();
        layoutLoader.setListener(new LayoutManager.LayoutListener() {

            @Override
            public void onLayoutLoaded(SchoolLayoutInfo layoutInfo) {
                login(user, password);
            }

            @Override
            public void onLayoutError(String message, int errorCode) {
                if (listener != null) {
                    listener.onError("Connection error", -99);
                }
            }
        });
        layoutLoader.downloadLayout(activity, serialNumber);
    }

    /**
     * Decides where to go after login and returns a code. It returns 2 with zero or one student,
     * after selecting the first. It returns 0 on a phone with several students, after opening the
     * student list and finishing this screen. On a tablet with several students it returns 4 when
     * a pending notification names a listed student, and 1 otherwise.
     */
    public int resolveNotification() {
        if (AppSession.getInstance().getStudentCount() > 1) {
            if (AppConfig.isTablet(activity)) {
                if (AppSession.getInstance().isFirstRun()) {
                    int studentId = AppSession.getInstance().getNotificationStudentId();
                    // Position counts students in list order and becomes the tab index passed to
                    // selectStudent; a match on the third student selects position 2.
                    int position = 0;
                    for (DadosAlunos student : AppSession.getInstance().getLogin().getAlunos()) {
                        // Student codes are compared as text against the notified student's id,
                        // e.g. 12 matches "12".
                        if (student.getCodigoInterno().equals("" + studentId)) {
                            selectStudent(position);
                            return 4;
                        }
                        position++;
                    }
                    if (AppConfig.isTablet(activity)) {
                        // After a one-second delay, the first-run flag is cleared and the
                        // not-found alert is sent to whichever listener is set at that time.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                AppSession.getInstance().setFirstRun(false);
                                if (listener != null) {
                                    listener.onAlert(activity.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado), false);
                                }
                            }
                        }, 1000);
                    } else if (listener != null) {
                        listener.onAlert(activity.getString(R.string.infoDialogNotificacaoAlunoNaoEncontrado), false);
                    }
                }
                return 1;
            }
            Intent studentsScreen = new Intent(activity.getApplicationContext(), Alunos.class);
            activity.startActivity(studentsScreen);
            activity.finish();
            return 0;
        }
        AppSession.getInstance().setSelectedTab(0);
        FsfRequester.updateFsfPermission(0);
        return 2;
    }

    /**
     * Sets the selected tab, which openHome and buildHomeIntent use as an index into the login's
     * student list, so position must fall within that list.
     */
    public void selectStudent(int position) {
        AppSession.getInstance().setSelectedTab(position);
        AppSession.getInstance().setHasUpdate(false);
        FsfRequester.updateFsfPermission(position);
    }

    /**
     * The result arrives later: a completed request passes its boolean to onCheckResult, while a
     * request error calls onDone with no value.
     */
    public void checkStatus() {
        FsfRequester requester = new FsfRequester(activity);
        requester.setCallback(new FsfRequester.Callback() {

            @Override
            public void onResult(boolean success) {
                if (listener != null) {
                    listener.onCheckResult(success);
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
        requester.sendRequest();
    }

    // Reloads the school layout first when the stored one is older than a week.
    private boolean updateLayoutIfStale(final String user, final String password) {
        SharedPreferences prefs = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the age equals the current time and a reload follows,
        // e.g. right after changeSchool resets it to 0.
        float dateUpdate = prefs.getLong("dateUpdate", 0);
        Log.v(AppConfig.getAppName(),
                "Check Update = " + System.currentTimeMillis() + " - " + dateUpdate + " ="
                        + (System.currentTimeMillis() - dateUpdate));
        if (System.currentTimeMillis() - dateUpdate > DateUtils.WEEK_IN_MILLIS) {
            loadSchoolLayout(serialNumber, user, password);
            return true;
        }
        return false;
    }

    public void openHome(boolean checkFsf, boolean allowQueue) {
        Intent screen;
        // A pending notification goes straight to the screen class the session returns for this
        // device type, skipping the resource-based choice below.
        if (AppSession.getInstance().isFirstRun()) {
            screen = new Intent(activity, AppSession.getInstance().getScreenClass(AppConfig.isTablet(activity)));
            activity.startActivity(screen);
            AppSession.getInstance().setAllowAccess(true);
            activity.finish();
            return;
        }
        if (allowQueue) {
            // Only the selected student's resources are scanned. Offline mode is set only when the
            // caller asked for the check and that student has "filhosemfila".
            boolean accessGranted = false;
            for (String resource : AppSession.getInstance().getLogin().getAlunos()
                    .get(AppSession.getInstance().getSelectedTab()).getRecursos()) {
                if (resource.equals("filhosemfila")) {
                    accessGranted = true;
                    break;
                }
            }
            if (checkFsf && accessGranted) {
                AppSession.getInstance().setOffline(true);
                AppSession.getInstance().setVisible(false);
                AppSession.getInstance().setAllowAccess(true);
            } else {
                AppSession.getInstance().setOffline(false);
            }
        }
        AppSession.getInstance().setAllowAccess(true);
        screen = buildHomeIntent(AppConfig.isTablet(activity));
        // A student with none of the listed resources gets a null intent, so no screen starts, yet
        // this one still finishes.
        if (screen != null) {
            activity.startActivity(screen);
        }
        activity.finish();
    }

    /**
     * Picks the first match in a fixed order of resources, from "avisos" to "fichafinanceira"; a
     * student with "notasrecentes" and "ocorrencias" opens Notas or XNotas. The tablet flag picks
     * the X-prefixed screens, while Arquivos and FichaFinanceira are used on both.
     */
    private Intent buildHomeIntent(boolean isTablet) {
        ArrayList<String> resources = AppSession.getInstance().getLogin().getAlunos()
                .get(AppSession.getInstance().getSelectedTab()).getRecursos();
        if (resources.contains("avisos")) {
            return new Intent(activity, isTablet ? XAvisos.class : Avisos.class);
        }
        if (resources.contains("boletim")) {
            return new Intent(activity, isTablet ? XBoletim.class : Boletim.class);
        }
        if (resources.contains("calendario")) {
            return new Intent(activity, isTablet ? XCalendario.class : Calendario.class);
        }
        if (resources.contains("notasrecentes")) {
            return new Intent(activity, isTablet ? XNotas.class : Notas.class);
        }
        if (resources.contains("ocorrencias")) {
            return new Intent(activity, isTablet ? XOcorrencias.class : Ocorrencias.class);
        }
        if (resources.contains("proximoseventos")) {
            return new Intent(activity, isTablet ? XEventos.class : Eventos.class);
        }
        if (resources.contains("arquivos")) {
            return new Intent(activity, Arquivos.class);
        }
        if (resources.contains("fichafinanceira")) {
            return new Intent(activity, FichaFinanceira.class);
        }
        return null;
    }

    /**
     * Clears local state first: the login file, the stored token and the cookie. It then posts the
     * session login's token to the logoff URL and opens the login screen without waiting for the
     * reply. The session login itself is not cleared, so the request still carries that token.
     */
    public void logoff() {
        AppSession.getInstance().setSelectedTab(0);
        AppSession.getInstance().setAllowAccess(false);
        AppSession.getInstance().setSubscribed(true);

        new FileStorage().saveText("", AppConfig.getLoginFileName(), activity.getApplicationContext());

        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("tokenSophiaPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("token", "");
        edit.commit();

        AppSession.getInstance().setCookie("");

        ArrayList<String> paramNames = new ArrayList<String>();
        ArrayList<String> paramValues = new ArrayList<String>();
        paramNames.add("tokenValidacao");
        paramValues.add(AppSession.getInstance().getLogin().getTokenValidacao());

        String path = AppSession.getInstance().getLayoutInfo().getInfo()
                .getUrl().getSophiaURL() + activity.getString(R.string.url_logoff);

        VolleyConnection connection = new VolleyConnection(activity);
        connection.setListener(new VolleyConnection.ConnectionListener() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.v(AppConfig.getAppName(), "Do LogOff = " + response);
                // A server error in the logoff reply only produces an alert; the login screen has
                // already been started.
                if (response.indexOf("\"ExceptionDetail\":") > -1) {
                    String errorMessage = JsonParser.parseLoginError(response, activity);
                    if (listener != null) {
                        listener.onAlert(errorMessage, false);
                    }
                }
                AppSession.getInstance().setCookie("");
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
                Log.v(AppConfig.getAppName(), "Do LogOff = Connection Error ");
            }
        });
        connection.postJsonWithAuth(path, paramValues, paramNames, true);

        Intent loginScreen = new Intent(activity.getApplicationContext(), Login.class);
        activity.startActivity(loginScreen);
        activity.finish();
    }

    /**
     * Empties the cached layout info and zeroes both update timestamps, so the next login treats
     * the layout as stale, then opens the school chooser.
     */
    public void changeSchool() {
        SharedPreferences prefs = activity.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("info", "");
        edit.putLong("dateUpdate", 0);
        edit.putLong("dateUpdateImage", 0);
        edit.commit();
        Intent schoolScreen = new Intent(activity, ChooseSchool.class);
        activity.startActivity(schoolScreen);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public boolean checkWritePermission() {
        return new PermissionChecker(activity).checkWritePermission();
    }

    public void setListener(LoginManagerListener listener) {
        this.listener = listener;
    }

    /**
     * onCheckResult and onDone come only from checkStatus; onAlert comes from resolveNotification
     * and the logoff reply.
     */
    public interface LoginManagerListener {

        void onStart();

        void onStatus(int code, String message);

        void onError(String message, int errorCode);

        void onAlert(String message, boolean canCancel);

        void onCheckResult(boolean allowed);

        void onDone();
    }
}

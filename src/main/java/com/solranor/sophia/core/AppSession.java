/*
 * Holds the app's shared runtime state in one lazily created instance that other classes reach
 * through getInstance(). The state covers the login, cached school data lists, the parsed school
 * layout, the session cookie, the activity stack, notification targeting and UI flags.
 * LayoutManager installs the layout here, and VolleyConnection reads and overwrites the cookie.
 * getScreenClass turns the stored screenType and a tablet flag into the activity class to open,
 * and getSophiaUrl reads its address from the installed layout. Most members are plain getters and
 * setters with no checks, so values read before being set are null, false or 0.
 */
package com.solranor.sophia.core;

import android.app.Activity;
import android.util.Log;

import com.solranor.sophia.beans.DadosArquivosDisciplina;
import com.solranor.sophia.beans.DadosArquivosHeader;
import com.solranor.sophia.beans.DadosArquivosTurma;
import com.solranor.sophia.beans.DadosAviso;
import com.solranor.sophia.beans.DadosBoletim;
import com.solranor.sophia.beans.DadosCalendario;
import com.solranor.sophia.beans.DadosFichaFinanceira;
import com.solranor.sophia.beans.DadosLogin;
import com.solranor.sophia.beans.DadosNotas;
import com.solranor.sophia.beans.DadosNotificacao;
import com.solranor.sophia.beans.DadosOcorrencias;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.Notas;
import com.solranor.sophiaPadrao.Ocorrencias;
import com.solranor.sophiaPadrao.XAvisos;
import com.solranor.sophiaPadrao.XNotas;
import com.solranor.sophiaPadrao.XOcorrencias;

import java.util.ArrayList;

/**
 * Singleton holding all global application state for the Sophia school client.
 * Stores login data, cached school information (avisos, notas, occurrences, etc.),
 * navigation state, notification state, and the session cookie.
 * Access via {@code AppSession.getInstance()} from anywhere.
 */
public class AppSession {

    /**
     * Stays null until the first getInstance() call creates it.
     */
    private static AppSession instance = null;

    public static String getAppName() {
        return "Sophia";
    }

    public static String getDocsFolder() {
        return "/SophiaDocs";
    }

    /**
     * Only the activity stack is created here. Every data list stays null until its setter runs,
     * so callers of getAvisos, getNotas and the rest must handle null.
     */
    public AppSession() {
        activityStack = new ArrayList<Activity>();
    }

    private boolean subscribed;
    private boolean offline;
    private boolean running ;

    /**
     * Starts as the empty string. VolleyConnection adds a Cookie header only when this differs
     * from the empty value, and its JSON responses overwrite it with the session-id cookie.
     */
    private String cookie = "";
    private DadosLogin login;
    private ArrayList<DadosAviso> avisos;
    private ArrayList<DadosNotas> notas;
    private ArrayList<DadosOcorrencias> ocorrencias;
    private ArrayList<DadosBoletim> boletins;
    private ArrayList<DadosCalendario> calendario;
    private ArrayList<DadosCalendario> calendarioEvents;
    private ArrayList<DadosArquivosDisciplina> arquivosDisciplina;
    private ArrayList<DadosArquivosTurma> arquivosTurma;
    private ArrayList<DadosArquivosHeader> arquivosHeader;
    private ArrayList<DadosFichaFinanceira> fichaFinanceira;
    private ArrayList<Activity> activityStack;
    private ArrayList<DadosNotificacao> notifications;
    private SchoolLayoutInfo layoutInfo;
    private Activity currentActivity;

    private boolean hasUpdate;
    private boolean allowAccess;
    private boolean boletoEnabled;
    private boolean firstRun;
    private boolean waiting;
    private boolean visible;
    private int requestCode;
    private int selectedTab;
    private int studentCount;
    /**
     * Selects the screen returned by getScreenClass. Its default of 0 leads to the occurrences
     * screen.
     */
    private int screenType;
    private int notificationId;
    private int notificationStudentId;
    private String returnId;
    private String deviceToken;


    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one set of fields.
     */
    public static AppSession getInstance() {
        if (instance == null) instance = new AppSession();
        return instance;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean flag) {

        subscribed = flag;
    }


    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean flag) {

        offline = flag;
    }


    public DadosLogin getLogin() {
        return login;
    }

    public void setLogin(DadosLogin login) {
        this.login = login;
    }


    public ArrayList<DadosAviso> getAvisos() {
        return avisos;
    }

    public void setAvisos(ArrayList<DadosAviso> avisos) {
        this.avisos = avisos;
    }

    public ArrayList<DadosNotas> getNotas() {
        return notas;
    }

    public void setNotas(ArrayList<DadosNotas> nota) {
        this.notas = nota;
    }

    public ArrayList<DadosOcorrencias> getOcorrencias() {
        return ocorrencias;
    }

    public void setOcorrencias(ArrayList<DadosOcorrencias> ocorrencia) {

        this.ocorrencias = ocorrencia;
    }

    public ArrayList<DadosBoletim> getBoletins() {
        return boletins;
    }

    public void setBoletins(ArrayList<DadosBoletim> boletins) {
        this.boletins = boletins;
    }

    public ArrayList<DadosCalendario> getCalendario() {
        return calendario;
    }

    public void setCalendario(ArrayList<DadosCalendario> calendario) {
        this.calendario = calendario;
    }

    public ArrayList<DadosCalendario> getCalendarioEvents() {
        return calendarioEvents;
    }

    public void setCalendarioEvents(ArrayList<DadosCalendario> calendarioEvents) {
        this.calendarioEvents = calendarioEvents;
    }

    public ArrayList<DadosArquivosDisciplina> getArquivosDisciplina() {
        return arquivosDisciplina;
    }

    public void setArquivosDisciplina(ArrayList<DadosArquivosDisciplina> arquivosDisciplina) {
        this.arquivosDisciplina = arquivosDisciplina;
    }


    public ArrayList<DadosArquivosTurma> getArquivosTurma() {
        return arquivosTurma;
    }

    public void setArquivosTurma(ArrayList<DadosArquivosTurma> arquivosTurma) {
        this.arquivosTurma = arquivosTurma;
    }

    public boolean isAllowAccess() {
        return allowAccess;
    }

    public void setAllowAccess(boolean allowAccess) {
        this.allowAccess = allowAccess;
    }


    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Reads through the shared instance's layout info. It throws NullPointerException until a
     * layout has been installed, which LayoutManager.parseLayout does.
     */
    public String getSophiaUrl() {
        return AppSession.getInstance().getLayoutInfo().getInfo().getUrl().getSophiaURL();
    }

    public SchoolLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(SchoolLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public ArrayList<DadosArquivosHeader> getArquivosHeader() {
        return arquivosHeader;
    }

    public void setArquivosHeader(ArrayList<DadosArquivosHeader> arquivosHeader) {
        this.arquivosHeader = arquivosHeader;
    }

    public ArrayList<DadosFichaFinanceira> getFichaFinanceira() {
        return fichaFinanceira;
    }

    public void setFichaFinanceira(ArrayList<DadosFichaFinanceira> fichaFinanceira) {
        this.fichaFinanceira = fichaFinanceira;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public boolean isBoletoEnabled() {
        return boletoEnabled;
    }

    public void setBoletoEnabled(boolean boletoEnabled) {
        this.boletoEnabled = boletoEnabled;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int type) {
        this.screenType = type;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationStudentId() {
        return notificationStudentId;
    }

    public void setNotificationStudentId(int studentId) {
        this.notificationStudentId = studentId;
    }


    /**
     * Appends to the stack, so the same activity registered twice appears twice. It also replaces
     * the stored request code with the new one.
     */
    public void registerActivity(Activity act, int code) {
        activityStack.add(act);
        requestCode = code;
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry. An activity that was never
     * registered leaves the stack unchanged.
     */
    public void unregisterActivity(Activity act) {
        activityStack.remove(act);
    }

    /**
     * Returns the live list rather than a copy, so callers that add or remove entries change the
     * session's stack.
     */
    public ArrayList<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Overwrites the code last recorded by registerActivity.
     */
    public void setRequestCode(int code) {
        requestCode = code;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Maps screenType to an activity class, using the X-prefixed variant when tablet is true. For
     * example, screenType 2 with tablet false gives Notas, and screenType 5 with tablet true gives
     * XAvisos.
     */
    public Class<?> getScreenClass(boolean tablet) {

        Class<?> theScreen;

        if (screenType == 1 || screenType == 5) {

            if (tablet) {
                theScreen = XAvisos.class;
            } else {
                theScreen = Avisos.class;
            }
        } else if (screenType == 2) {
            Log.v(AppSession.getAppName(), "Notas - Screen By Notification");
            if (tablet) {
                theScreen = XNotas.class;
            } else {
                theScreen = Notas.class;
            }
        } else {
            // Every other value falls here, including the default 0 and any unknown code such as
            // 3.
            if (tablet) {
                theScreen = XOcorrencias.class;
            } else {
                theScreen = Ocorrencias.class;
            }

        }
        return theScreen;

    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    public ArrayList<DadosNotificacao> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<DadosNotificacao> notifications) {
        this.notifications = notifications;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}

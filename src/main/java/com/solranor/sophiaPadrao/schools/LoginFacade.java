/*
 * Gives screens one entry point to the login flow: each public method forwards to a LoginManager
 * built on the same activity, and one adapter turns the manager's callbacks into LoginListener
 * events. The adapter reads the listener field each time an event fires. A listener set after
 * construction therefore still gets events, and events that fire while no listener is set are
 * dropped. Call start before login so the manager has its serial number and session state ready.
 */
package com.solranor.sophiaPadrao.schools;

import android.app.Activity;

import com.solranor.sophiaPadrao.service.LoginManager;

public class LoginFacade {

    LoginManager loginManager;
    private LoginListener listener;

    public LoginFacade(Activity activity) {
        this.loginManager = new LoginManager(activity);
        // Callbacks are renamed, not reshaped: onStatus becomes onLoginResult, onAlert becomes
        // showMessage, onCheckResult becomes onLoginSuccess and onDone becomes onLoginCancelled.
        // Status codes such as 1 or -4 reach the listener unchanged.
        this.loginManager.setListener(new LoginManager.LoginManagerListener() {

            @Override
            public void onError(String message, int code) {
                if (listener != null) {
                    listener.onLoginError(message, code);
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onLoginStarted();
                }
            }

            @Override
            public void onStatus(int code, String message) {
                if (listener != null) {
                    listener.onLoginResult(code, message);
                }
            }

            @Override
            public void onAlert(String message, boolean canCancel) {
                if (listener != null) {
                    listener.showMessage(message, canCancel);
                }
            }

            @Override
            public void onCheckResult(boolean success) {
                if (listener != null) {
                    listener.onLoginSuccess(success);
                }
            }

            @Override
            public void onDone() {
                if (listener != null) {
                    listener.onLoginCancelled();
                }
            }
        });
    }

    /**
     * Run this before login or loginWithToken, since it loads the serial number that login stores
     * and that layout reloads send.
     */
    public void start() {
        loginManager.start();
    }

    public String getSerialNumber() {
        return loginManager.getSerialNumber();
    }

    public String getPreference(String key) {
        return loginManager.getPreference(key);
    }

    public boolean loginWithToken() {
        return loginManager.loginWithToken();
    }

    public void login(String user, String password) {
        loginManager.login(user, password);
    }

    public void loadSchoolLayout(String serialNumber, String user, String password) {
        loginManager.loadSchoolLayout(serialNumber, user, password);
    }

    /**
     * Returns the manager's routing code (0, 1, 2 or 4) unchanged; see resolveNotification.
     */
    public int resolveNotification() {
        return loginManager.resolveNotification();
    }

    public void checkStatus() {
        loginManager.checkStatus();
    }

    public void selectStudent(int position) {
        loginManager.selectStudent(position);
    }

    public void openHome(boolean checkFsf, boolean allowQueue) {
        loginManager.openHome(checkFsf, allowQueue);
    }

    public boolean checkWritePermission() {
        return loginManager.checkWritePermission();
    }

    public void logoff() {
        loginManager.logoff();
    }

    public void changeSchool() {
        loginManager.changeSchool();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public interface LoginListener {

        void onLoginStarted();

        void onLoginResult(int code, String message);

        void onLoginError(String message, int code);

        void showMessage(String message, boolean canCancel);

        void onLoginSuccess(boolean success);

        void onLoginCancelled();
    }
}

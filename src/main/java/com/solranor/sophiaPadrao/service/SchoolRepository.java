/*
 * Fetches the list of schools from the configuration URL and downloads a chosen school's layout,
 * reporting both through one SchoolRepositoryListener. loadSchools and loadSchoolLayout return at
 * once, and results come later through the listener. A single LayoutManager is reused, and each
 * loadSchoolLayout call gives it a fresh relay to this repository's listener.
 */
package com.solranor.sophiaPadrao.service;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solranor.sophia.beans.PostProcessingEnabler;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.AppSession;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophia.core.VolleyConnection;

import java.util.ArrayList;
import java.util.List;

public class SchoolRepository {

    private Activity              activity;
    private LayoutManager         layoutLoader;
    private SchoolRepositoryListener listener;

    public SchoolRepository(Activity activity) {
        this.activity = activity;
        layoutLoader = new LayoutManager();
    }

    /**
     * Posts with empty name and value lists, so the request carries no parameters.
     */
    public void loadSchools() {
        String url = AppConfig.getConfigUrl();
        VolleyConnection connection = new VolleyConnection(activity);
        connection.setListener(new VolleyConnection.ConnectionListener() {

            @Override
            public void onStart() {
                Log.i(AppConfig.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String response) {
                Log.v(AppConfig.getAppName(), response);
                // Any reply containing "ExceptionDetail" as a JSON key counts as a server error
                // and is reported as the parse error -98 without parsing.
                if (response.indexOf("\"ExceptionDetail\":") <= -1) {
                    try {
                        // The list is parsed with a Gson that has the PostProcessingEnabler
                        // factory registered. Any exception while parsing, or thrown by the
                        // listener's onSchoolsLoaded, ends as -98.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapterFactory(new PostProcessingEnabler())
                                .create();
                        // This relies on Gson building an ArrayList for a List type.
                        ArrayList<SchoolsBeans> schools = gson.fromJson(
                                response, new TypeToken<List<SchoolsBeans>>() {}.getType());
                        listener.onSchoolsLoaded(schools);
                    } catch (Exception e) {
                        Log.v(AppSession.getAppName(), "Parse Exception = " + e.toString());
                        if (listener != null) {
                            listener.onError("Parser error", -98);
                        }
                    }
                } else if (listener != null) {
                    listener.onError("Parser error", -98);
                }
            }

            @Override
            public void onError(int statusCode, VolleyError error) {
                // Every connection failure maps to -99, whatever the status code; the code is only
                // logged.
                if (listener != null) {
                    listener.onError("Connection error", -99);
                }
                Log.i(AppConfig.getAppName(), "Connection Error " + statusCode);
            }
        });

        connection.postJsonWithAuth(url, new ArrayList<String>(), new ArrayList<String>(), false);
    }

    /**
     * The layout is chosen by the school's serial number, and the activity passed in, not the
     * field, goes to the download.
     */
    public void loadSchoolLayout(Activity activity, SchoolsBeans school) {
        layoutLoader.setListener(new LayoutManager.LayoutListener() {

            @Override
            public void onLayoutLoaded(SchoolLayoutInfo layoutInfo) {
                if (listener != null) {
                    listener.onLayoutLoaded(layoutInfo);
                }
            }

            @Override
            public void onLayoutError(String message, int errorCode) {
                if (listener != null) {
                    listener.onLayoutError(message, errorCode);
                }
            }
        });

        layoutLoader.downloadLayout(activity, school.getNumeroSerie());
    }

    public boolean isNetworkAvailable() {
        // With no active network this returns false, and it also returns false when a network
        // exists but is not connected.
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void setListener(SchoolRepositoryListener listener) {
        this.listener = listener;
    }

    /**
     * Error codes are -98 for a reply that could not be parsed and -99 for a connection failure;
     * layout errors carry the loader's own message and code.
     */
    public interface SchoolRepositoryListener {

        void onSchoolsLoaded(ArrayList<SchoolsBeans> schools);

        void onError(String message, int errorCode);

        void onLayoutLoaded(SchoolLayoutInfo layoutInfo);

        void onLayoutError(String message, int errorCode);
    }
}

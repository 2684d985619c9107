/*
 * Sends one authenticated request to the FSF user service and reports whether the server answered
 * with return id "1". sendRequest rebuilds the base address from the session layout and fills two
 * parallel name and value lists from the student on the selected tab. It appends them as a query
 * string and posts through VolleyConnection. XmlParser writes the reply's return id into
 * AppSession, and the listener reads it back, calls the Callback and sets the waiting flag.
 * setCallback must run before sendRequest, because both listener paths call the callback without a
 * null check.
 */
package com.solranor.sophia.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.solranor.sophia.parser.XmlParser;
import com.prima.colegioBrasilis.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Classe responsável por requisitar o Webservice Fsf
 *
 */
public class FsfRequester {

    private String baseUrl;
    /**
     * Parallel lists: the name at index i pairs with the value at index i, five of each.
     */
    private ArrayList<String> paramValues, paramNames;
    private Context context;
    private Callback callback;

    /**
     * Metodo responsavel por iniciar o Contexto desta Classe.
     *
     * @param c Contexto necessário para ser acessado por esta classe
     */
    public FsfRequester(Context c) {
        context = c;
    }

    /**
     * Metodo responsavel por informar os dados da View que será utilizado para callback desta chamada.
     *
     * @param c CallBack desta classe
     */
    public void setCallback(Callback c) {
        callback = c;
    }

    private void buildBaseUrl() {

        baseUrl = AppSession.getInstance().getLayoutInfo().getInfo().getUrl().getAddressFSF();
        // An empty layout address falls back to the URLFSF string resource, used whole; otherwise
        // the user API path is appended, so address A becomes A + "API/usuario.php".
        if (baseUrl.equals("")) { // Sem endereço FSF no layout, usa o endereço padrão
            baseUrl = context.getString(R.string.URLFSF);
        } else {
            baseUrl = baseUrl + AppConfig.getUserApiPath();
        }

    }

    private void buildParams() {

        paramValues = new ArrayList<>();
        paramNames = new ArrayList<>();

        paramNames.add("tipo");
        paramNames.add("tipoDevice");
        paramNames.add("CPFResp");
        paramNames.add("token");
        paramNames.add("data");

        paramValues.add("18");
        paramValues.add("0");


        paramValues.add(AppSession.getInstance().getLogin().getCPF() + "");


        Date date = new Date();
        // getMonth is zero-based and getYear counts from 1900, hence the offsets; there is no zero
        // padding, so the fifth day of the third month gives "5-3-" followed by the four-digit
        // year.
        String hoje = date.getDate() + "-" + (date.getMonth() + 1) + "-" + (date.getYear() + 1900);
        // Token input is the date string, then the selected student's user type, then its internal
        // code parsed as an int, so "007" contributes "7" and a non-numeric code throws
        // NumberFormatException.
        String tokenTemp = hoje + AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getTipoUsuario() + Integer.parseInt(AppSession.getInstance().getLogin().getAlunos().get(AppSession.getInstance().getSelectedTab()).getCodigoInterno());
        String tokenSend = md5(tokenTemp);

        paramValues.add(tokenSend);
        paramValues.add(hoje);

    }

    public void sendRequest() {
        Log.v(AppSession.getAppName(), "Passo 10");

        buildBaseUrl();
        buildParams();

        // Runs after buildBaseUrl, so the query is appended to a freshly built address; the first
        // pair gets no "&". The one-argument URLEncoder.encode uses the platform default charset.
        baseUrl += "?";
        for (int i = 0; i < paramValues.size(); i++) {
            if (i == 0) {
                baseUrl += paramNames.get(i) + "=" + URLEncoder.encode(paramValues.get(i));
            } else {
                baseUrl += "&" + paramNames.get(i) + "=" + URLEncoder.encode(paramValues.get(i));
            }
        }
        Log.v(AppSession.getAppName(), "Passo 11");

        VolleyConnection volley = new VolleyConnection(context);
        volley.setListener(new VolleyConnection.ConnectionListener() {

            public void onStart() {
            }

            public void onSuccess(String response) {
                Log.v(AppSession.getAppName(), "Passo 12 " + response);

                XmlParser parser = new XmlParser();

                try {
                    parser.parseLogin(response);

                    // Only "1" counts as success. The callback runs before setWaiting, so it sees
                    // the previous waiting value; an exception thrown by the callback itself lands
                    // in the catch and triggers onError.
                    if (!AppSession.getInstance().getReturnId().equals("1")) {
                        callback.onResult(false);
                        AppSession.getInstance().setWaiting(false);
                    }
                    else {
                        callback.onResult(true);
                        AppSession.getInstance().setWaiting(true);
                    }
                }
                catch(Exception e){
                    callback.onError();
                }

            }

            public void onError(int httpStatusCode, VolleyError error) {
                callback.onError();
                Log.v(AppConfig.getAppName(), error.getMessage() + " ");
            }
        });
        volley.postJsonWithAuth(baseUrl, paramValues, paramNames, false);
    }

    public interface Callback {
        public void onResult(boolean value);
        public void onError();
    }

    /**
     * Sets offline to true only when the layout has FSF enabled, a login exists and student id has
     * user type "1" to "4"; type "5", a null type or hasFSF 0 give false.
     */
    public static void updateFsfPermission(int id) {
        if (AppSession.getInstance().getLayoutInfo().getInfo().getUrl().getHasFSF() == 0)  // Layout sem Webservice FSF config.
            AppSession.getInstance().setOffline(false);
        else if (AppSession.getInstance().getLogin() == null || AppSession.getInstance().getLogin().getAlunos().get(id).getTipoUsuario() == null)
            AppSession.getInstance().setOffline(false);
        else {
            if(AppSession.getInstance().getLogin().getAlunos().get(id).getTipoUsuario().equals("1")
                    || AppSession.getInstance().getLogin().getAlunos().get(id).getTipoUsuario().equals("2")
                    || AppSession.getInstance().getLogin().getAlunos().get(id).getTipoUsuario().equals("3")
                    || AppSession.getInstance().getLogin().getAlunos().get(id).getTipoUsuario().equals("4"))
                AppSession.getInstance().setOffline(true);
            else
                AppSession.getInstance().setOffline(false);

        }
    }

    /**
     * Each byte is masked to 0..255 and OR-ed with 0x100, so toHexString yields three digits;
     * substring(1, 3) keeps the last two, e.g. 0x0a → "10a" → "0a", giving 32 hex characters.
     * Returns null if MD5 is unavailable.
     */
    public String md5(String theValue) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(theValue.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer MD5Hash = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(messageDigest[i] & 0xff | 0x100);
                MD5Hash.append(h.substring(1, 3));
            }
            return MD5Hash.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

}

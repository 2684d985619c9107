/*
 * Runs one asynchronous HTTP request per call through a single Volley queue shared by all
 * instances, and hands the body text to a ConnectionListener. getJson, postForm and
 * postJsonWithAuth store the URL, parameters and headers in instance fields, and configure then
 * builds either a JSON request or a form request. The listener's onStart runs synchronously before
 * the request is queued, and later exactly one of onSuccess or onError follows, with Volley
 * failures mapped to negative codes. JSON requests send the AppSession cookie and replace it with
 * the ASP.NET_SessionId value from any Set-Cookie response header. Form requests send neither the
 * cookie nor custom headers. Set the listener before calling a request method.
 */
package com.solranor.sophia.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Executes HTTP requests via Volley and returns the result as a String.
 * Supports GET (JSON), POST with form-urlencoded body, and POST with JSON body.
 * Stores the ASP.NET session cookie from JSON responses for use in subsequent requests.
 */
public class VolleyConnection {

    /**
     * onError receives -1 for a timeout, -2 for no connection, -3 for an auth failure, -4 for a
     * server error and -5 for a parse error. Other network errors report the HTTP status, and
     * anything unmatched reports 0.
     */
    public interface ConnectionListener {
        void onStart();
        void onError(int errorCode, VolleyError error);
        void onSuccess(String result);
    }

    /**
     * These fields are read when Volley builds the request body and headers, not when the request
     * is queued, so starting a second request on the same instance changes what the first one
     * sends.
     */
    private String url;
    private int method;
    private ArrayList<String> params;
    private ArrayList<String> paramNames;
    private ArrayList<String> headerValues;
    private ArrayList<String> headerNames;
    private boolean debug = false;
    private String logTag = "";
    private ConnectionListener listener;
    private final Context context;
    /**
     * Adds an Authorization Bearer header when it is not empty.
     */
    private String token = "";
    /**
     * Static, so every instance adds to the same queue.
     */
    private static RequestQueue requestQueue;
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();

    public VolleyConnection(Context context) {
        this.context = context;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized lazy creation from the application context, so the static queue does not keep
     * the calling Activity alive.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private void configure(int method, String url,
                          ArrayList<String> params,
                          ArrayList<String> paramNames,
                          ArrayList<String> headerValues,
                          ArrayList<String> headerNames,
                          Boolean isJson) {

        this.method = method;
        this.url = url;
        this.params = params;
        this.paramNames = paramNames;
        this.headerValues = headerValues;
        this.headerNames = headerNames;

        // isJson must be non-null because it is unboxed here. Every caller in this class passes a
        // literal.
        if (isJson) {
            sendJson();
        }
        else sendForm();
    }


    /**
     * Sends no parameters, so a body built by getBody would be just "{}". The fixed token and JSON
     * content-type headers are added through the header lists.
     */
    public void getJson(String url) {

        headerValues = new ArrayList<>();
        headerNames = new ArrayList<>();

        headerNames.add("token");
        headerValues.add("456");
        headerNames.add("Content-Type");
        headerValues.add("application/json");

        configure(Request.Method.GET, url, null, null, headerValues,
                headerNames, true);
    }


    public void postForm(String url,
                         ArrayList<String> params,
                         ArrayList<String> paramName) {
        // Passes no header lists, so the request carries only what the form path's StringRequest
        // sends.
        configure(Request.Method.POST, url, params, paramName, null,
                null, false);
    }

    /**
     * When autenticacao is false, the header lists are empty, but the session cookie and any
     * bearer token are still added in getHeaders.
     */
    public void postJsonWithAuth(String url,
                                 ArrayList<String> params,
                                 ArrayList<String> paramName,
                                 boolean autenticacao) {

        headerValues = new ArrayList<>();
        headerNames = new ArrayList<>();

        if (autenticacao) {
            headerNames.add("token");
            headerValues.add("456");
            headerNames.add("Content-Type");
            headerValues.add("application/json");
        }

        configure(Request.Method.POST, url, params, paramName, headerValues,
                headerNames, true);

    }

    // =========================================================
    // HTTP Client
    // =========================================================


    private void sendJson() {

        // Called before the request is queued, so it always precedes onSuccess or onError.
        if (listener != null) {
            listener.onStart();
        }

        // One queue, kept for the application, serves every request.
        RequestQueue queue = getQueue(context);

        StringRequest request = new StringRequest(
                method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (debug) {
                            Log.d(logTag, "VolleyConnection HTTP OK =" + response);
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (listener != null) {


                            // NoConnectionError is a subclass of NetworkError in Volley, so it
                            // must be tested before the NetworkError branch. For example, a
                            // NetworkError carrying a response with status 503 reports 503.
                            int errorNumber = 0;
                            if (error instanceof TimeoutError) errorNumber = -1; // CONNECTION_TIME_OUT;
                            else if (error instanceof NoConnectionError) errorNumber = -2;
                            else if (error instanceof AuthFailureError) errorNumber = -3;
                            else if (error instanceof ServerError) errorNumber = -4;
                            else if (error instanceof NetworkError && error.networkResponse != null) errorNumber = error.networkResponse.statusCode;
                            else if (error instanceof ParseError) errorNumber = -5;


                            if (debug) {
                                Log.d(logTag, "VolleyConnection HTTP Error =" + errorNumber);
                            }

                            listener.onError(errorNumber, error);
                        }
                    }
                }
        ) {

            // Each name and value is written as a JSON string, with quotes, backslashes and line
            // breaks escaped; e.g. names a,b with values 1,2 give { "a":"1",  "b":"2"}. A null
            // value is sent as "null". paramNames must be at least as long as params.
            @Override
            public byte[] getBody() {

                int i = 0;
                String body = "{";
                if (params != null) {
                    for (i = 0; i < params.size(); i++) {

                        if (debug) {
                            Log.d(logTag, "VolleyConnection Add Param =" + paramNames.get(i) + " = " + params.get(i));
                        }
                        if (! body.equals("{")) body = body + ", ";
                        body = body + " " + JSON.toJson(paramNames.get(i)) + ":" + JSON.toJson(String.valueOf(params.get(i)));
                    }
                }
                body = body + "}";
                return body.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();

                // The token header is added first, so a custom header with the same name, added
                // below, replaces it.
                if (token != "") {
                    headers.put("Authorization", "Bearer " + token);
                }
                // Sends back the session cookie captured from an earlier JSON response.
                if (AppSession.getInstance().getCookie() != "") {
                    headers.put("Cookie", AppSession.getInstance().getCookie());
                }

                int i = 0;
                if (headerValues != null) {
                    // headerNames must be at least as long as headerValues, because the two are
                    // read in pairs by index.
                    for (i = 0; i < headerValues.size(); i++) {

                        if (debug) {
                            Log.d(logTag, "VolleyConnection Add Param =" + headerNames.get(i) + " = " + headerValues.get(i));
                        }
                        headers.put(headerNames.get(i), headerValues.get(i));
                    }
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // The body bytes come from String.getBytes(), which uses Android's default charset
                // of UTF-8, matching this declaration.
                return "application/json; charset=utf-8";
            }


            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs on a Volley worker thread before delivery. For example, the header
                // "ASP.NET_SessionId=abc; path=/; HttpOnly" stores "ASP.NET_SessionId=abc". If
                // either marker is missing, substring throws, the exception is swallowed and the
                // cookie stays unchanged.
                try {
                    String header = response.headers.get("Set-Cookie");
                    if (header != null) {

                        int posInfo = header.indexOf("ASP.NET_SessionId=");
                        int posEnd = header.indexOf("; path");
                        String cookie = header.substring(posInfo, posEnd);

                        AppSession.getInstance().setCookie(cookie);
                    }
                } catch (Exception e) {
                }
                return super.parseNetworkResponse(response);
            }

        };

        // With a backoff multiplier of 1.0, the retry waits the same 5000 ms, so a request makes
        // at most two attempts.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5000, // 5 secs
                        1,   // 1 retry
                        1.0f
                )
        );


        queue.add(request);
    }

    private void sendForm() {

        // As in sendJson, this fires synchronously before the request is queued.
        if (listener != null) {
            listener.onStart();
        }

        RequestQueue queue = getQueue(context);

        StringRequest request = new StringRequest(
                method,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (debug) {
                            Log.d(logTag, "VolleyConnection HTTP OK =" + response);
                        }
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (listener != null) {

                            int errorNumber = 0;
                            if (error instanceof TimeoutError) errorNumber = -1; // CONNECTION_TIME_OUT;
                            else if (error instanceof NoConnectionError) errorNumber = -2;
                            else if (error instanceof AuthFailureError) errorNumber = -3;
                            else if (error instanceof ServerError) errorNumber = -4;
                            else if (error instanceof NetworkError && error.networkResponse != null) errorNumber = error.networkResponse.statusCode;
                            else if (error instanceof ParseError) errorNumber = -5;

                            if (debug) {
                                Log.d(logTag, "VolleyConnection HTTP Error =" + errorNumber);
                            }

                            listener.onError(errorNumber, error);
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {

                // Volley encodes this map as an application/x-www-form-urlencoded body. Because it
                // is a HashMap, a duplicated name keeps only its last value, and the field order
                // is not guaranteed.
                Map<String, String> formParams = new HashMap<>();

                int i = 0;
                if (params != null) {
                    for (i = 0; i < params.size(); i++) {

                        if (debug) {
                            Log.d(logTag, "VolleyConnection Add Param =" + paramNames.get(i) + " = " + params.get(i));
                        }
                        formParams.put(paramNames.get(i), params.get(i));
                    }
                }
                return formParams;
            }

        };


        // This request uses Volley's default retry policy and sends no cookie or custom headers.
        queue.add(request);
    }
}

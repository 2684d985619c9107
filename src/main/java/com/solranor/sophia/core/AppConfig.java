/*
 * Static helpers for the app. It decides tablet layout from a string resource, enables or disables
 * nested views recursively and picks a color call by API level. It also holds fixed name, path and
 * file-name constants and two endpoints that system properties can override.
 */
package com.solranor.sophia.core;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.prima.colegioBrasilis.R;

public class AppConfig {

    /**
     * True only when the screen_type string resource equals "tablet" exactly, so case matters.
     */
    public static Boolean isTablet(Context contexto) {
        return contexto.getString(R.string.screen_type).equals("tablet");
    }

    /**
     * Walks depth-first through every descendant; the group passed in keeps its own enabled state.
     */
    public static void setChildrenEnabled(ViewGroup view, boolean enabled) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    public static int getColorCompat(Context theContext, int id) {
        // API 23 and up uses ContextCompat; older devices use the Resources call directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(theContext, id);
        } else {
            return theContext.getResources().getColor(id);
        }
    }

    public static String getAppName() {
        return "Sophia";
    }

    public static String getUserApiPath() {
        return "API/usuario.php";
    }

    public static String getLoginFileName() {
        return "login.txt" ;
    }

    public static String getWebserviceDataFileName() {
        return "data_webservice.txt" ;
    }

    public static String getLastResponseFileName() {
        return "ult_ret_ws.txt" ;
    }

    /**
     * Returns the school.configUrl system property when it is set, else the built-in default.
     */
    public static String getConfigUrl() {
        // Address da configuração servidor para requisições direto do App para Web Services
        return System.getProperty("school.configUrl", "https://portal.example/route_mobile/TWRouteService.svc/ListarConfiguracaoSGEWSet");
    }

    /**
     * Same pattern, with the school.layoutUrl property.
     */
    public static String getFsfInfoUrl() {
        return System.getProperty("school.layoutUrl", "https://www.bases.example/gerenciarBases/index.php/API/LayoutSophia/getInfo/");
    }
}

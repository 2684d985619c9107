/*
 * Fetches the school's layout JSON with a form POST and parses it with Gson into SchoolLayoutInfo,
 * which it installs in AppSession. When the layout names a newer image zip, it downloads the zip,
 * unzips it into the app's private files directory and deletes it. It then saves the raw JSON and
 * timestamps in the "layoutSchoolInfo" SharedPreferences and reports to the LayoutListener. The
 * layout must be parsed before saveLayout runs, because saveLayout reads the zip name from
 * AppSession. The static helpers read the installed layout to return colors and set images,
 * falling back to bundled resources when no layout is installed, when the school type is 1, or
 * when a lookup fails.
 */
package com.solranor.sophia.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.session.DocumentDownloader;
import com.solranor.sophia.session.FileStorage;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Downloads, stores, and applies the remote school layout configuration (colors, icons, background).
 * Loads the layout JSON from the server, caches it in SharedPreferences,
 * downloads and unzips the associated image resources, and provides helper methods
 * to apply remote drawables to views and buttons.
 */
public class LayoutManager {

    /**
     * Receives the outcome of downloadLayout. Status -99 means the connection failed, -98 a parse
     * or unzip failure, and -97 a failed zip download.
     */
    public interface LayoutListener {
        void onLayoutLoaded(SchoolLayoutInfo info);
        void onLayoutError(String message, int status);
    }

    // =========================================================
    // State
    // =========================================================

    public boolean hasCachedLayout(Activity act) {
        String data;
        // Reads the JSON stored by saveLayout. The empty default means nothing has been saved yet.
        SharedPreferences info = act.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        data = info.getString("info", "");
        if (data == "") return false;

        // parseLayout also installs the parsed layout in AppSession, so a true result leaves the
        // cached layout ready for getColor and the set* helpers.
        if (parseLayout(act, data) == null) return false;
        return true;
    }

    /**
     * On success, replaces AppSession's layout before anything is saved to disk. If Gson throws,
     * it returns null and AppSession keeps its previous layout.
     */
    public SchoolLayoutInfo parseLayout(Activity act, String response) {
        SchoolLayoutInfo info;
        try {
            Gson gson = new Gson();
            info = gson.fromJson(response, SchoolLayoutInfo.class);
            AppSession.getInstance().setLayoutInfo(info);
        } catch (Exception ex) {
            Log.v(AppSession.getAppName(), "Parse Exception = " + ex.toString());
            return null;
        }
        return info;
    }

    public void saveLayout(Activity act, String data) {

        // Requires AppSession's layout to be installed first, because the zip name is read from
        // it. commit() writes synchronously, so the data is stored before downloadLayout notifies
        // the listener.
        SharedPreferences storedInfo = act.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedInfo.edit();
        editor.putString("info", data);
        // Both timestamps are set to the device's current time, so needsImageUpdate later compares
        // the server image date against the last save time, not against the server's own previous
        // date. The image time is set only when the layout has images, so images added later are
        // fetched.
        editor.putLong("dateUpdate", System.currentTimeMillis());
        String zipFile = AppSession.getInstance().getLayoutInfo().getInfo().getZipFile();
        if (zipFile != null && !zipFile.isEmpty()) editor.putLong("dateUpdateImage", System.currentTimeMillis());
        editor.commit();

        return;
    }

    // =========================================================
    // Uso Estatico
    // =========================================================
    // Carrega imagem do private memory
    public static Bitmap loadImage(Context ctx, String filename) {

        // A missing or undecodable file yields null.
        File file = new File(ctx.getFilesDir(), filename);

        // Looks directly in the files directory root, which is where downloadLayout unzips the
        // layout images.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }


    // Avisar tipo do Celular e Download do Layout
    public int getDensityBucket(Activity act) {
        // The bucket number is sent as the "size" form field in downloadLayout.
        int result = 0;

        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        float dens = metrics.density;

        Log.v(AppConfig.getAppName(), "Densdaide " + dens);

        // Densities from 1.5, 2 and 3 up to the next of them map to buckets 1 to 3 (2.625 gives 2),
        // 4 and above map to 4, and anything below 1.5 (for example 1.0) falls to bucket 0.
        if (dens >= 1.5 && dens < 2) {
            result = 1;
        } else if (dens >= 2 && dens < 3) {
            result = 2;
        } else if (dens >= 3 && dens < 4) {
            result = 3;
        } else if (dens >= 4) {
            result = 4;
        } else {
            result = 0;
        }
        return result;
    }
    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; every callback checks it for null before use.
     */
    private LayoutListener listener;
    /**
     * Kept in a field so the download callback can fetch the finished file and delete it.
     */
    private DocumentDownloader downloader;
    /**
     * Holds the raw JSON so the asynchronous download callback can save exactly the text that was
     * parsed.
     */
    private String layoutResponse;

    /**
     * Posts the device data, then on success either saves and reports at once or first fetches and
     * unzips the image zip. Every outcome ends in exactly one listener call, as long as a listener
     * is set.
     */
    public void downloadLayout(Activity act, String userId) {

        String url = AppConfig.getFsfInfoUrl();
        ArrayList<String> parameters = new ArrayList<>();
        ArrayList<String> paramNames = new ArrayList<>();

        // parameters and paramNames are parallel lists: index i pairs a name with its value, so
        // both lists must be added to in the same order.
        paramNames.add("serialNumber");
        parameters.add(userId);
        paramNames.add("size");
        parameters.add(getDensityBucket(act) + "");
        paramNames.add("isTablet");
        parameters.add(AppConfig.isTablet(act)? "1" : "0");
        paramNames.add("OSType");
        parameters.add("0");

        VolleyConnection capturaInfo = new VolleyConnection(act);
        capturaInfo.setListener(new VolleyConnection.ConnectionListener() {
            @Override
            public void onStart() {
                Log.i(AppConfig.getAppName(), "Inicio da Conexao!");
            }

            @Override
            public void onSuccess(String result) {
                Log.v(AppConfig.getAppName(), result);
                // Stored before parsing because the zip path saves it later, after the download
                // finishes.
                layoutResponse = result;
                SchoolLayoutInfo info = parseLayout(act, result);

                if (info == null) {
                    Log.v(AppConfig.getAppName(), "Download Layout - Parse Error");
                    if (listener != null) {
                        listener.onLayoutError("Parser error", -98);
                    }
                    return;
                }
                Log.v(AppConfig.getAppName(), "Download Layout - Parser OK");
                // True only when the layout names a zip and its server date is newer than the last
                // image save, or no image save has happened yet.
                if (needsImageUpdate(act, info)) {
                    Log.v(AppConfig.getAppName(), "Download Layout - Has File to Zip");

                    // The zip is always fetched under this fixed local name, so each download
                    // replaces the previous one.
                    downloader = new DocumentDownloader(
                            "Sophialayout.zip",
                            info.getInfo().getZipFile(),
                            new DocumentDownloader.DownloadCallback() {
                                @Override
                                public void onDownloadFinished() {
                                    Log.v(AppConfig.getAppName(), "Download Layout - Download file OK");

                                    try {
                                        File zipFile = downloader.getFile();
                                        // An empty child path resolves to the files directory
                                        // itself, so the images land where loadImage looks for
                                        // them.
                                        File dest = new File(act.getApplicationContext().getFilesDir(), "");
                                        FileStorage.unzip(zipFile, dest);
                                        Log.v(AppConfig.getAppName(),"Download Image - Unzip Successful");
                                        downloader.deleteFile();

                                        // Saved only after a successful unzip. If unzipping fails,
                                        // the stored JSON and dateUpdateImage stay as they were,
                                        // so the next call fetches the images again.
                                        saveLayout(act, layoutResponse);

                                        if (listener != null) {
                                            // This is the same object parseLayout installed from
                                            // this response.
                                            listener.onLayoutLoaded(AppSession.getInstance().getLayoutInfo());
                                        }
                                    } catch (Exception e) {
                                        Log.v(AppConfig.getAppName(),"Download Image - Unzip Error");
                                        if (listener != null) {
                                            listener.onLayoutError("Error Download", -98);
                                        }

                                    }

                                }

                                @Override
                                public void onDownloadFailed() {
                                    Log.v(AppConfig.getAppName(), "Download Layout - Download Error");
                                    if (listener != null) {
                                        listener.onLayoutError("Download File error", -97);
                                    }
                                }
                            }
                    );

                    downloader.startDownload(act);
                } else {

                    // No images are needed, so the layout is saved and reported right away.
                    saveLayout(act, layoutResponse);

                    if (listener != null) {
                        listener.onLayoutLoaded(info);
                    }
                }
            }

            @Override
            public void onError(int errorCode, VolleyError error) {
                Log.v(AppConfig.getAppName(), "Download Layout - Connection error");
                if (listener != null) {
                    listener.onLayoutError("Connection error", -99);
                }
            }
        });

        // The request is asynchronous, so this method returns before any of the callbacks above
        // run.
        capturaInfo.postForm(url, parameters, paramNames);
        return;
    }

    /**
     * A missing or empty zip name means no images to fetch. Otherwise it compares the server's
     * image date, as epoch milliseconds, with the device time stored at the last save that
     * included images.
     */
    private boolean needsImageUpdate(Activity act, SchoolLayoutInfo info) {

        if (info.getInfo().getZipFile() == null || info.getInfo().getZipFile().isEmpty()) {
            Log.v(AppConfig.getAppName(), "Update Images = false");
            return false;
        }

        // Defaults to the current time. If the server date cannot be parsed, it is then later than
        // any earlier save, so the images are fetched.
        Date dateUpdated = new Date();
        try {
            // Parsed in the device's default time zone.
            dateUpdated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.getInfo().getLastUpdateImage());
        } catch (Exception e) {
            Log.v(AppConfig.getAppName(), "Error parsing Data");
        }

        SharedPreferences layoutData = act.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE);
        long dateDevice = layoutData.getLong("dateUpdateImage", 0);

        Log.v(AppConfig.getAppName(), "Date Update on Device = " + dateDevice);
        Log.v(AppConfig.getAppName(), "Date Update Server = " + dateUpdated.getTime());

        // For example, with a stored 1000 ms and a server date of 2000 ms the result is true, but
        // with a server date of 500 ms it is false. A stored 0 means no image save yet, which
        // always forces a download.
        if (dateDevice== 0 || dateUpdated.getTime() > dateDevice) {
            Log.v(AppConfig.getAppName(), "Update Images = true");
            return true;
        } else {
            Log.v(AppConfig.getAppName(), "Update Images = false");
            return false;
        }
    }


    // =========================================================
    // Manutencao
    // =========================================================


    public static int getColor(Context ctx, String colorName) {


        // colorName serves both as the suffix of a getter on the layout's Colors class and as the
        // name of a local color resource, so its case must match both.
        SchoolLayoutInfo info;
        info = AppSession.getInstance().getLayoutInfo();

        // Sem layout remoto - usa a cor dos recursos locais
        if (info == null || info.getInfo().getColors() == null) {
            // getIdentifier returns 0 when there is no color resource with that name.
            int resID = ctx.getResources().getIdentifier(colorName, "color", ctx.getPackageName());
            return ctx.getResources().getColor(resID);
        }


        try {

            // Looks up the getter by name. For example, colorName "Primary" calls getPrimary() on
            // the layout's Colors object.
            Class<?> classType = Class.forName("com.solranor.sophia.beans.SchoolLayoutInfo$Colors");
            Method method = classType.getMethod("get" + colorName);
            String colorHex = (String) method.invoke(info.getInfo().getColors());
            Log.v(AppConfig.getAppName(), "Info = " + colorHex);
            // The layout stores hex without a leading '#'. For example, "FF0000" becomes
            // "#FF0000", which parseColor reads as opaque red.
            return Color.parseColor("#" + colorHex);

        } catch (Exception e) {
            // This is reached when the getter is missing, returns null, or holds text that
            // parseColor rejects.
            int resID = ctx.getResources().getIdentifier(colorName, "color", ctx.getPackageName());
            return ctx.getResources().getColor(resID);
        }

    }

    /**
     * Requires info.getInfo() to be non-null whenever a layout is installed. It prefers the
     * downloaded image and falls back to the bundled drawable with the same base name.
     */
    public static void setImage(Context ctx, ImageView view, String filenameImg) {

        SchoolLayoutInfo info;
        info = AppSession.getInstance().getLayoutInfo();

        // Sem layout remoto (ou escola tipo 1) - usa os recursos locais
        if (info == null || info.getInfo().getSchoolType() == 1) {
            applyButtonDrawable(ctx, null, view, filenameImg);
            return;
        }
        // Returns null when the images were never unzipped or the file cannot be decoded.
        Bitmap b = loadImage(ctx, filenameImg);
        if (b != null) {
            view.setImageBitmap(b);
        } else {
            applyButtonDrawable(ctx, null, view, filenameImg);
        }

    }

    public static void setButtonBackground(Context ctx, Button button, String filenameImg) {

        SchoolLayoutInfo info;
        info = AppSession.getInstance().getLayoutInfo();

        // Sem layout remoto (ou escola tipo 1) - usa os recursos locais
        if (info == null || info.getInfo().getSchoolType() == 1) {
            applyButtonDrawable(ctx, button, null, filenameImg);
            return;
        }
        Bitmap b = loadImage(ctx, filenameImg);
        if (b != null) {
            button.setBackground(new BitmapDrawable(ctx.getResources(), b));
        } else {
            applyButtonDrawable(ctx, button, null, filenameImg);
        }

    }

    public static void setImageButton(Context ctx, ImageButton btn, String filenameImg) {

        SchoolLayoutInfo info;
        info = AppSession.getInstance().getLayoutInfo();

        // Sem layout remoto (ou escola tipo 1) - usa os recursos locais
        if (info == null || info.getInfo().getSchoolType() == 1) {
            applyImageDrawable(ctx, btn, null, filenameImg);
            return;
        }
        Bitmap b = loadImage(ctx, filenameImg);
        if (b != null) {
            btn.setImageBitmap(b);
        } else {
            applyImageDrawable(ctx, btn, null, filenameImg);
        }

    }

    /**
     * The ImageButton path always passes a null view, so the button branch is the one that runs.
     */
    private static void applyImageDrawable(Context ctx, ImageButton button, ImageView view, String filenameImg) {

        // Turns the file name into a resource name; for example, "icon_home.png" becomes
        // "icon_home". String.replace removes ".png" or ".jpg" wherever it appears, not only at
        // the end.
        filenameImg = filenameImg.replace(".png","").replace(".jpg","");

        int resID = ctx.getResources().getIdentifier(filenameImg, "drawable", ctx.getPackageName());
        if (view != null)
            view.setImageDrawable(ctx.getResources().getDrawable(resID));
        else
            button.setImageDrawable(ctx.getResources().getDrawable(resID));
    }

    /**
     * Sets the drawable as the image when a view is given, otherwise as the button background.
     * setImage passes a view, and setButtonBackground passes a button.
     */
    private static void applyButtonDrawable(Context ctx, Button button, ImageView view, String filenameImg) {

        filenameImg = filenameImg.replace(".png","").replace(".jpg","");

        int resID = ctx.getResources().getIdentifier(filenameImg, "drawable", ctx.getPackageName());
        if (view != null)
            view.setImageDrawable(ctx.getResources().getDrawable(resID));
        else
            button.setBackground(ctx.getResources().getDrawable(resID));
    }
}

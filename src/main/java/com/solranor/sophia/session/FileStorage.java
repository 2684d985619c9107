package com.solranor.sophia.session;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.solranor.sophia.core.AppSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Text files in the app's private storage, the layout zip, and the base folder of downloaded
 * documents (the app's external files dir, see baseDir).
 */
public class FileStorage {

    /** Application context remembered for the calls that get no Context (fileExists, deletes). */
    private static Context appContext;

    public void saveText(String text, String fileName, Context ctx) {
        // Called only so the application context is remembered for later calls that get no
        // Context.
        baseDir(ctx);
        // MODE_PRIVATE replaces the whole file on each save.
        try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // UTF-8 both ways; readText decodes with the same charset.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.v(AppSession.getAppName(), "Erro ao gravar " + fileName + ": " + e);
        }
    }

    /** Returns "" when the file does not exist or cannot be read. */
    public String readText(String fileName, Context ctx) {
        baseDir(ctx);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = ctx.openFileInput(fileName)) {
            copy(in, text);
            return text.toString("UTF-8");
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it reads as "" just
            // like an empty file.
            return "";
        }
    }

    /** folder is relative to baseDir and starts with "/", as AppSession.getDocsFolder() does. */
    public boolean fileExists(String fileName, String folder) {
        File base = baseDir(null);
        // folder is joined as a plain string, so without its leading "/" it would run into the
        // base folder's name.
        return base != null && new File(base.getPath() + folder, fileName).isFile();
    }

    /** Entries are written under destDir. */
    public static void unzip(File zip, File destDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because entries can come without their directory
                // entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // copy stops at the end of the current entry, where ZipInputStream's read
                    // returns -1, not at the end of the zip.
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Folder that downloads are saved under: the app's external files dir, or its internal files dir
     * when no external storage is mounted. A null ctx uses the last context seen here or else the
     * newest screen of the session; null when there is neither.
     */
    static File baseDir(Context ctx) {
        // The application context is kept, not the activity, so no screen is held after it closes.
        if (ctx != null) appContext = ctx.getApplicationContext();
        Context context = appContext;
        ArrayList<Activity> screens = AppSession.getInstance().getActivityStack();
        // The newest screen is the last one on the stack.
        if (context == null && !screens.isEmpty()) context = screens.get(screens.size() - 1);
        if (context == null) return null;
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is not available.
        return dir != null ? dir : context.getFilesDir();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // 8 KB at a time; neither stream is closed here, the callers close them.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

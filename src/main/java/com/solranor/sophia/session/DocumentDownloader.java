/*
 * Downloads one URL on DownloadQueue's single worker thread. It writes a ".part" file first and
 * renames it only on success, then reports the outcome through the callback on the activity's UI
 * thread. The same fileName also locates the saved file so it can be deleted or opened through a
 * FileProvider content URI.
 */
package com.solranor.sophia.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.solranor.sophia.core.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches one document by HTTP GET into FileStorage.baseDir (the app's external files dir), under
 * fileName, which may hold a subfolder such as "/SophiaDocs/x.pdf".
 */
public class DocumentDownloader {

    public interface DownloadCallback {
        void onDownloadFinished();
        void onDownloadFailed();
    }

    private final String fileName;
    private final String url;
    /**
     * Only startDownload calls it. FileItemPresenter passes null for instances used just to open
     * or delete a file.
     */
    private final DownloadCallback callback;

    public DocumentDownloader(String fileName, String url, DownloadCallback callback) {
        this.fileName = fileName;
        this.url = url;
        this.callback = callback;
    }

    /** Runs on DownloadQueue's worker thread; the callback is called on act's UI thread. */
    public void startDownload(final Activity act) {
        // Resolved on the calling thread before queueing, so the worker only does network and disk
        // work.
        final File file = new File(FileStorage.baseDir(act), fileName);
        final DownloadQueue queue = DownloadQueue.getInstance(act);
        queue.start(this, new Runnable() {
            @Override
            public void run() {
                final boolean ok = fetch(file);
                // Removed from the queue's pending set before the callback is posted, so a screen
                // checking hasPending from the callback sees it as finished. fetch returns false
                // instead of throwing, so this runs on failure too.
                queue.finish(DocumentDownloader.this);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) callback.onDownloadFinished();
                        else callback.onDownloadFailed();
                    }
                });
            }
        });
    }

    /** Writes to a ".part" file renamed on success, so an unfinished download never looks saved. */
    private boolean fetch(File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Milliseconds: 15 s to connect, and 30 s without data between reads before the read
            // fails.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            // Any status outside 2xx, such as 404 or 500, counts as a failure, so an error page is
            // never saved as the document.
            if (status < 200 || status > 299) throw new IOException("HTTP " + status);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                FileStorage.copy(in, out);
            }
            // renameTo reports failure by returning false, so it is turned into an exception to
            // reach the cleanup below.
            if (!part.renameTo(file)) throw new IOException("Falha ao gravar " + file);
            return true;
        } catch (Exception e) {
            Log.v(AppSession.getAppName(), "Download " + url + " falhou: " + e);
            // Only the partial file is removed. A copy saved by an earlier successful download
            // stays where it was.
            part.delete();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public File getFile() {
        return new File(FileStorage.baseDir(null), fileName);
    }

    public void deleteFile() {
        getFile().delete();
    }

    /**
     * Opens the file in a viewer app through the FileProvider declared in the manifest with the
     * authority "<package>.fileprovider".
     */
    public void openFile(Activity act) {
        File file = new File(FileStorage.baseDir(act), fileName);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", file),
                type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            act.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, "Nenhum aplicativo encontrado para abrir este arquivo.", Toast.LENGTH_LONG).show();
        }
    }
}

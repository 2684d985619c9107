package com.solranor.sophia.session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solranor.sophia.beans.DadosArquivos;
import com.solranor.sophia.core.AppSession;

import java.io.File;

/**
 * Actions of one row of the files list. A file is saved as nomeArquivo in the documents folder
 * (AppSession.getDocsFolder() under FileStorage.baseDir), where DadosArquivos.carregarInfo looks.
 */
public class FileItemPresenter {

    private final DadosArquivos file;

    /** file may be null when only deleteAllFiles is used. */
    public FileItemPresenter(DadosArquivos file) {
        this.file = file;
    }

    private DocumentDownloader document(DocumentDownloader.DownloadCallback callback) {
        // getDocsFolder() starts with "/", so this gives "/<folder>/<name>" under baseDir, the
        // same file fileExists(nomeArquivo, getDocsFolder()) checks.
        return new DocumentDownloader(AppSession.getDocsFolder() + "/" + file.getNomeArquivo(), file.getEndereco(), callback);
    }

    public void openFile(Activity act) {
        // A null callback is enough here, since openFile never calls it.
        document(null).openFile(act);
    }

    public void openWebsite(Activity act) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(file.getEndereco())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, "Nenhum navegador encontrado para abrir o link.", Toast.LENGTH_LONG).show();
        }
    }

    public void startDownload(final Activity act) {
        // Set before the download starts, so the row shows it as in progress until update clears
        // the flag.
        file.setIsDownloading(true);
        document(new DocumentDownloader.DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                // Callbacks run on the UI thread, so update may touch the list views.
                update(true);
            }

            @Override
            public void onDownloadFailed() {
                update(false);
                Toast.makeText(act, "Não foi possível baixar o arquivo.", Toast.LENGTH_LONG).show();
            }
        }).startDownload(act);
    }

    public void deleteFile() {
        // The entry is marked as not saved whether or not the delete succeeded.
        document(null).deleteFile();
        update(false);
    }

    /** The callers clear arquivoSalvo of the listed files themselves. */
    public void deleteAllFiles() {
        File base = FileStorage.baseDir(null);
        // listFiles is null when the folder is missing, and baseDir is null without a known
        // context; in both cases nothing is deleted.
        File[] saved = base == null ? null : new File(base.getPath() + AppSession.getDocsFolder()).listFiles();
        if (saved == null) return;
        for (File f : saved) {
            // File.delete removes only files and empty folders, so non-empty subfolders stay.
            f.delete();
        }
    }

    /** Stores the file's new state and redraws the list that shows its row, if the row is on screen. */
    private void update(boolean saved) {
        file.setIsDownloading(false);
        file.setArquivoSalvo(saved);
        // The size is read from the saved file; an unsaved entry gets 0.
        file.setQtBytes(saved ? (int) document(null).getFile().length() : 0);
        Object row = file.getViewButtons();
        // Only a row that is a direct child of a ListView triggers a redraw; otherwise the new
        // state shows on the next bind.
        if (row instanceof View && ((View) row).getParent() instanceof ListView) {
            ListAdapter adapter = ((ListView) ((View) row).getParent()).getAdapter();
            if (adapter instanceof BaseAdapter) ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}

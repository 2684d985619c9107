/*
 * Lets the user pick a school and switches the app to it. SchoolFacade loads the list into
 * onSchoolsLoaded, which keeps it in schools and copies the entries that match the search text
 * into filteredSchools, the list the adapter draws. A tap stores the school in chosenSchool and
 * asks the facade to select it. onLayoutLoaded then returns to Login, and the error callbacks
 * offer a retry of whichever request failed. Each request shows the progress dialog first, and
 * each callback dismisses it before going on.
 */
package com.solranor.sophiaPadrao.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solranor.sophia.adapters.SchoolsAdapter;
import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophia.core.AppConfig;
import com.solranor.sophia.core.LayoutManager;
import com.solranor.sophiaPadrao.schools.SchoolFacade;
import com.prima.colegioBrasilis.R;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * School picker opened by "change school". It lists the schools, filters them by name, and on a
 * choice downloads that school's layout and goes back to Login, which then uses it.
 */
public class ChooseSchool extends Activity implements SchoolFacade.SchoolFacadeListener {

    private SchoolFacade schoolFacade;
    private SchoolsAdapter adapter;
    /**
     * Replaced whole by each successful load; it is never shown directly, only read by
     * filterSchools.
     */
    private ArrayList<SchoolsBeans> schools = new ArrayList<SchoolsBeans>();
    /**
     * The schools matching the search text; this is the list the adapter shows.
     */
    private ArrayList<SchoolsBeans> filteredSchools = new ArrayList<SchoolsBeans>();
    /**
     * Kept after the tap so that a retry from the error dialog asks again for the same school.
     */
    private SchoolsBeans chosenSchool;
    private EditText searchField;
    /**
     * Only the most recently shown dialog is held here, so it is the only one showProgress(false)
     * can dismiss.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_school);

        // Tablets are held in landscape for the whole screen.
        if (AppConfig.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Colours are looked up by key in the current layout, so the picker is painted in the
        // previous school's look until another is chosen.
        findViewById(R.id.ll_choose_school).setBackgroundColor(LayoutManager.getColor(this, "CorFundoLogin"));
        searchField = (EditText) findViewById(R.id.et_pesquisa);
        searchField.setBackgroundColor(LayoutManager.getColor(this, "CorFundoPesquisa"));
        searchField.setTextColor(LayoutManager.getColor(this, "CorTextoPesquisa"));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit, including deletions, so the list always matches the
                // full current text.
                filterSchools();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        RecyclerView schoolList = (RecyclerView) findViewById(R.id.rv_escolas);
        schoolList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps this same list instance, so filterSchools must clear and refill it in
        // place; assigning a new list to filteredSchools would leave the adapter drawing the old
        // one.
        adapter = new SchoolsAdapter(filteredSchools, this);
        adapter.setItemClickListener(new SchoolsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A card tapped while the list is being rebuilt has no position.
                if (position >= 0 && position < filteredSchools.size()) {
                    chosenSchool = filteredSchools.get(position);
                    loadLayout();
                }
            }
        });
        schoolList.setAdapter(adapter);

        // The listener is set before the first request so that its callbacks reach this activity.
        schoolFacade = new SchoolFacade(this);
        schoolFacade.setListener(this);
        loadSchools();
    }

    /**
     * changeSchool finished Login, so going back reopens it.
     */
    @Override
    public void onBackPressed() {
        openLogin();
    }

    private void loadSchools() {
        showProgress(true);
        schoolFacade.loadSchools();
    }

    private void loadLayout() {
        showProgress(true);
        schoolFacade.selectSchool(chosenSchool);
    }

    /**
     * Login is started first and this screen finished after it; the zero transition makes the
     * switch show no animation.
     */
    private void openLogin() {
        startActivity(new Intent(this, Login.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Compares the search text, without accents and in lower case, with SchoolsBeans.searchSchoolName,
     * which postProcess built the same way.
     */
    private void filterSchools() {
        // Example: "São Paulo" becomes "são paulo"; NFD then splits "ã" into "a" plus a combining
        // tilde, and removing non-ASCII characters leaves "sao paulo". Empty text matches every
        // school, because contains("") is true.
        String text = Normalizer.normalize(searchField.getEditableText().toString().toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
        filteredSchools.clear();
        for (SchoolsBeans school : schools) {
            if (school.getSearchSchoolName().contains(text)) {
                filteredSchools.add(school);
            }
        }
        // The adapter is told only after the list has been rebuilt completely.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSchoolsLoaded(ArrayList<SchoolsBeans> loaded) {
        // An empty body parses to null.
        if (loaded == null) {
            // The message and code are not read by onError, so this shows the same school-list
            // retry dialog as a failed request.
            onError("Parser error", -98);
            return;
        }
        showProgress(false);
        schools = loaded;
        // Applies whatever the user has already typed to the new list rather than showing all
        // schools.
        filterSchools();
    }

    @Override
    public void onError(String message, int code) {
        showProgress(false);
        // false makes a retry reload the school list.
        showLoadError(false);
    }

    /**
     * The layout is already in the session and saved, so Login uses the new school.
     */
    @Override
    public void onLayoutLoaded(SchoolLayoutInfo info) {
        showProgress(false);
        openLogin();
    }

    @Override
    public void onLayoutError(String message, int code) {
        showProgress(false);
        // true makes a retry send chosenSchool again.
        showLoadError(true);
    }

    /**
     * Offers to retry the request that failed: the chosen school's layout, or the school list.
     */
    private void showLoadError(final boolean layout) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button retries; the negative one just closes the dialog and
                // leaves the screen as it is.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (layout) {
                        loadLayout();
                    } else {
                        loadSchools();
                    }
                }
            }
        };

        new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_falha_carregar))
                .setPositiveButton(getString(R.string.bt_sim), dialogClickListener)
                .setNegativeButton(getString(R.string.bt_nao), dialogClickListener).show();
    }

    private void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.dialog_carregando));
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

/*
 * Lets the school picker load the school list and a chosen school's layout through a
 * SchoolRepository, relaying the repository's four callbacks one-to-one to a SchoolFacadeListener.
 * The relay checks the listener field each time a callback fires. setListener may therefore be
 * called at any time after construction, and callbacks that arrive while no listener is set are
 * dropped. Results come back later through the listener, not as return values.
 */
package com.solranor.sophiaPadrao.schools;

import android.app.Activity;

import com.solranor.sophia.beans.SchoolLayoutInfo;
import com.solranor.sophia.beans.SchoolsBeans;
import com.solranor.sophiaPadrao.service.SchoolRepository;

import java.util.ArrayList;

public class SchoolFacade {

    private Activity         activity;
    private SchoolRepository repository;
    private SchoolFacadeListener listener;
    private SchoolRepository.SchoolRepositoryListener repositoryListener;

    public SchoolFacade(Activity activity) {
        this.activity = activity;
        this.repository = new SchoolRepository(activity);
        // The relay is kept in a field and registered once. Repository errors keep their codes:
        // -98 for parse failures and -99 for connection failures in loadSchools.
        this.repositoryListener = new SchoolRepository.SchoolRepositoryListener() {

            @Override
            public void onError(String message, int code) {
                if (listener != null) {
                    listener.onError(message, code);
                }
            }

            @Override
            public void onSchoolsLoaded(ArrayList<SchoolsBeans> schools) {
                if (listener != null) {
                    listener.onSchoolsLoaded(schools);
                }
            }

            @Override
            public void onLayoutLoaded(SchoolLayoutInfo info) {
                if (listener != null) {
                    listener.onLayoutLoaded(info);
                }
            }

            @Override
            public void onLayoutError(String message, int code) {
                if (listener != null) {
                    listener.onLayoutError(message, code);
                }
            }
        };

        repository.setListener(this.repositoryListener);
    }

    public void loadSchools() {
        repository.loadSchools();
    }

    public boolean isNetworkAvailable() {
        return repository.isNetworkAvailable();
    }

    /**
     * Downloads the layout for the school's serial number; success or failure comes back through
     * onLayoutLoaded or onLayoutError.
     */
    public void selectSchool(SchoolsBeans school) {
        repository.loadSchoolLayout(activity, school);
    }

    public void setListener(SchoolFacadeListener listener) {
        this.listener = listener;
    }

    public interface SchoolFacadeListener {

        void onSchoolsLoaded(ArrayList<SchoolsBeans> schools);

        void onError(String message, int code);

        void onLayoutLoaded(SchoolLayoutInfo info);

        void onLayoutError(String message, int code);
    }
}

/*
 * Loads the airline list once through AirlinesRepository and exposes it along with the
 * repository's loading and error LiveData. Search queries become lists of at most ten matches.
 * filteredAirlines holds either those matches or the saved search history. The history is read
 * lazily from AppPreferences JSON and rewritten whole on each addAirline.
 */
package com.obnodex.android.trackflight.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.obnodex.android.trackflight.model.AirlinesRepository;
import com.obnodex.android.trackflight.model.pojo.Airline;
import com.obnodex.android.trackflight.model.pojo.Airlines;
import com.obnodex.core.AppPreferences;

import java.util.ArrayList;

/**
 * Responsible for loading the list of airlines, filtering it by a search query
 * and keeping the history of added airlines.
 */
public class AirlinesViewModel extends AndroidViewModel {

    private LiveData<Airlines> airlines;

    /**
     * The stable LiveData returned by getAirlines; only the latest repository source is attached
     * to it, so a refresh can swap sources without callers changing references.
     */
    private final MediatorLiveData<Airlines> loadedAirlines = new MediatorLiveData<>();
    private LiveData<Airlines> airlinesSource;

    private MutableLiveData<ArrayList<Airline>> filteredAirlines = new MutableLiveData<>();

    /**
     * Placeholders until loadAirlines replaces them with the repository's LiveData; observers must
     * subscribe after loadAirlines, or they keep watching these objects.
     */
    private LiveData<Boolean> isLoading = new MutableLiveData<>();
    private LiveData<String> errorMessage = new MutableLiveData<>();

    private AirlinesRepository repository;

    public AirlinesViewModel(Application application) {
        super(application);
    }

    public void loadAirlines() {
        // airlines is set only here, so repeated calls do nothing and the repository is created
        // once.
        if (airlines == null) {
            repository = new AirlinesRepository();
            isLoading = repository.getIsLoading();
            errorMessage = repository.getErrorMessage();
            airlinesSource = repository.loadAirlines(getApplication());
            loadedAirlines.addSource(airlinesSource, loadedAirlines::setValue);
            airlines = loadedAirlines;
            showAirlineHistory();
        }
    }

    public void refreshAirlines() {
        if (airlines == null) {
            loadAirlines();
        } else if (!Boolean.TRUE.equals(isLoading.getValue())) {
            // Keeps the LiveData reference. Callers holding the one from getAirlines receive
            // the result of this load.
            loadedAirlines.removeSource(airlinesSource);
            airlinesSource = repository.loadAirlines(getApplication());
            loadedAirlines.addSource(airlinesSource, loadedAirlines::setValue);
        }
    }

    public void filter(String query) {
        // Searches only when a non-empty query meets a list that is already loaded and non-empty.
        // A non-empty query without data triggers a refresh instead, and an empty query shows the
        // history.
        if (!TextUtils.isEmpty(query) && this.airlines != null && this.airlines.getValue() != null && this.airlines.getValue().hasAirlines()) {
            ArrayList<Airline> results = new ArrayList<>();
            int counter = 0;
            int limit = 10;
            for (Airline airline : this.airlines.getValue().getAirlines()) {
                String name = airline.getName() != null ? airline.getName().toLowerCase() : null;
                // Matches against the lowercased name followed by the same name without spaces, so
                // the query "bluesky" matches the name Blue Sky Air through "blue sky
                // airblueskyair"; the IATA code is matched as a substring too.
                if ((name != null && (name + name.replaceAll(" ", "")).contains(query.toLowerCase()))
                        || (airline.getIata() != null && airline.getIata().toLowerCase().contains(query.toLowerCase()))) {
                    // Stops after ten accepted airlines; matches with an empty IATA code are
                    // skipped and not counted.
                    if (counter < limit) {
                        if (!TextUtils.isEmpty(airline.getIata())) {
                            results.add(airline);
                            counter++;
                        }
                    } else {
                        break;
                    }
                }
            }
            filteredAirlines.setValue(results);
        } else if (!TextUtils.isEmpty(query)) {
            refreshAirlines();
        } else {
            showAirlineHistory();
        }
    }

    private Airlines savedAirlines;

    private void showAirlineHistory() {
        ensureHistoryLoaded();
        // A copy is posted, so later addAirline calls change savedAirlines without altering a list
        // observers already received.
        filteredAirlines.setValue(new ArrayList<>(savedAirlines.getAirlines()));
    }

    public void addAirline(Airline airline) {
        ensureHistoryLoaded();
        savedAirlines.add(airline);
        // The full history is serialised again and overwrites the stored JSON on every add.
        AppPreferences.setSearchedAirlineHistory(new Gson().toJson(savedAirlines));
    }

    private void ensureHistoryLoaded() {
        if (savedAirlines == null) {
            String airlinesJson = AppPreferences.getSearchedAirlineHistory();
            if (!TextUtils.isEmpty(airlinesJson)) {
                savedAirlines = new Gson().fromJson(airlinesJson, Airlines.class);
            } else {
                savedAirlines = new Airlines();
            }
        }
    }

    public LiveData<Airlines> getAirlines() {
        return airlines;
    }

    public MutableLiveData<ArrayList<Airline>> getFilteredAirlines() {
        return filteredAirlines;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }
}

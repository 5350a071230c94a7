/*
 * Renders a trip search form with origin, destination, departure date and return date buttons plus
 * a swap control, and forwards taps to a SearchFormListener instead of handling them itself. The
 * buttons are looked up once when any constructor runs. Their contents come from a SearchFormData
 * model that setUpData stores and later methods read and change. setUpData has to run before a
 * swap or date tap, since those paths dereference the stored model, and the swap writes the model
 * back through its save method. The model's round-trip flag decides whether the return date button
 * is usable.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obnodex.android.R;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.search.SearchItinerary;

import ru.cyvatix.core.search_airports.object.PlaceData;

public class SimpleSearchFormView extends FrameLayout {


    /**
     * Receives the click callbacks; while it is null, place and date taps do nothing.
     */
    private SearchFormListener listener;

    private SearchFormPlaceButton btnOrigin;
    private SearchFormPlaceButton btnDestination;
    private SearchFormDateButton btnDepartDate;
    private SearchFormDateButton btnReturnDate;
    private ImageView swapButton;

    /**
     * Held by the reference passed to setUpData, so swapPlaces and setReturn change the caller's
     * object as well.
     */
    private SearchFormData searchFormModel;


    public SimpleSearchFormView(Context context) {
        super(context);
        setupViews(context);
    }

    public SimpleSearchFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public SimpleSearchFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public SearchFormListener getListener() {
        return listener;
    }

    public void setListener(SearchFormListener listener) {
        this.listener = listener;
    }

    private void setupViews(Context context) {
        // Passing this with attach set to true makes the inflated children part of this frame,
        // which is why the findViewById calls below can find the buttons.
        LayoutInflater.from(context).inflate(R.layout.simple_search_part, this, true);

        btnOrigin = findViewById(R.id.btn_origin);
        btnDestination = findViewById(R.id.btn_destination);
        btnDepartDate = findViewById(R.id.btn_depart_date);
        btnReturnDate = findViewById(R.id.btn_return_date);
        initPlaceButtons();
        initDateButtons();
        swapButton = findViewById(R.id.ib_swap);
        swapButton.setOnClickListener(this::onSwapClick);
    }

    private void initPlaceButtons() {
        // One listener serves both place buttons; the button's type picks the callback, 0 for
        // origin and any other value for destination.
        View.OnClickListener listener = v -> {
            if (getContext() == null || this.listener == null) {
                return;
            }
            int type = ((SearchFormPlaceButton) v).getType();
            if (type == 0) {
                this.listener.onOriginClick();
            } else {
                this.listener.onDestinationClick();
            }

        };
        btnOrigin.setOnClickListener(listener);
        btnDestination.setOnClickListener(listener);
    }

    private void initDateButtons() {
        // Shared by both date buttons: type 0 reports the departure date, any other type the
        // return date, and then the return button's state is recomputed from the model.
        View.OnClickListener listener = v -> {
            if (getContext() == null || this.listener == null)
                return;
            searchFormModel.getItinerary();

            int type = ((SearchFormDateButton) v).getType();
            if (type == 0) {
                this.listener.onDepartDateClick();
            } else {
                this.listener.onReturnDateClick();
            }

            // Runs after the callback, so the return button matches the model's round-trip flag as
            // it stands once the callback returns.
            updateReturnDateState();
        };
        btnDepartDate.setOnClickListener(listener);
        btnReturnDate.setOnClickListener(listener);
    }

    private void onSwapClick(View v) {
        swapPlaces();
    }

    private void swapPlaces() {
        SearchItinerary itinerary = searchFormModel.getItinerary();

        // Swaps the places inside the itinerary itself, then refreshes both buttons from it and
        // persists the model; origin A with destination B becomes origin B with destination A.
        PlaceData tmp = itinerary.getOrigin();
        itinerary.setOrigin(itinerary.getDestination());
        itinerary.setDestination(tmp);

        btnOrigin.setData(itinerary.getOrigin());
        btnDestination.setData(itinerary.getDestination());
        searchFormModel.save(getContext());
    }

    /**
     * Does nothing before setUpData has stored a model; otherwise it records the flag and then
     * dims or enables the return button to match.
     */
    public void setReturn(boolean isReturn) {
        if (searchFormModel == null) {
            return;
        }

        searchFormModel.getItinerary().setRoundTrip(isReturn);
        updateReturnDateState();
    }

    public void setUpData(SearchFormData searchFormData) {
        // Without a context the call returns before storing the model, so later reads still see
        // the previous model.
        if (getContext() == null) {
            return;
        }
        searchFormModel = searchFormData;

        SearchItinerary itinerary = searchFormData.getItinerary();
        btnOrigin.setData(itinerary.getOrigin());
        btnDestination.setData(itinerary.getDestination());
        btnDepartDate.setData(itinerary.getDepartDate());
        btnReturnDate.setData(itinerary.getReturnDate());

        updateReturnDateState();
    }

    /**
     * One-way trips show the return button at 30% opacity and disabled, while round trips show it
     * fully opaque and enabled.
     */
    private void updateReturnDateState() {
        boolean isReturn = searchFormModel.getItinerary().isRoundTrip();
        btnReturnDate.setAlpha(isReturn ? 1 : 0.3F);
        btnReturnDate.setEnabled(isReturn);
    }


    /**
     * Each method stands for one tappable field and takes no arguments, so the host has to read
     * current values elsewhere.
     */
    public interface SearchFormListener {
        void onReturnDateClick();
        void onOriginClick();
        void onDestinationClick();
        void onDepartDateClick();
    }
}

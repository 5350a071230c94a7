/*
 * Hosts a scrollable multi-city search form. The ComplexParamsView's segment callbacks edit the
 * segment list of the current SearchFormData. Index changes go to a CountListener, and a size
 * change in the params view scrolls the form to the bottom. setupData must run before the user
 * edits any segment, since the callbacks write into searchParams, which is null until then. The
 * apply*Option methods swap in preset segments, and the show*Error methods shake the leg that the
 * form data reports.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.obnodex.android.R;
import com.obnodex.android.ui.search.ComplexSearchSegment;
import com.obnodex.android.ui.search.SearchFormData;
import com.obnodex.android.ui.view.complex_search.ComplexParamsView;
import com.obnodex.android.ui.view.complex_search.ComplexSegmentView;

public class ComplexSearchFormView extends FrameLayout {

    private ComplexParamsView paramsView;
    private NestedScrollView scrollView;
    private CountListener listener;
    private SearchFormData searchParams;

    public ComplexSearchFormView(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    public ComplexSearchFormView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ComplexSearchFormView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public void setupViews(Context context) {
        LayoutInflater.from(context)
                      .inflate(R.layout.complex_search_form_part, this, true);
        scrollView = findViewById(R.id.search_form_scroll_view);
        paramsView = findViewById(R.id.search_form);
        paramsView.setListener(new ComplexParamsView.ComplexParamsListener() {
            @Override
            public void onSegmentIndexChanged(int index, int count) {
                // Index 0 goes to the first callback and 1 to the second. Every other index,
                // including negative ones, goes to the third. With no listener set, the change is
                // dropped.
                if (index == 0) {
                    if (listener != null)
                        listener.onFirstParamChanged(count);
                } else if (index == 1) {
                    if (listener != null)
                        listener.onSecondParamChanged(count);
                } else {
                    if (listener != null)
                        listener.onThirdParamChanged(count);
                }
            }

            @Override
            public void onSegmentAdded(ComplexParamsView params, ComplexSegmentView item, int index, ComplexSearchSegment segment) {
                // Replaces the segment already at index, so the list must hold more than index
                // items or set throws.
                searchParams.getSegments().set(index, segment);
            }

            @Override
            public void onSegmentRemoved(ComplexParamsView params, int index) {
                // Removes by position, so the later segments move down one index.
                searchParams.getSegments().remove(index);
            }

            @Override
            public void onSegmentFilled(ComplexParamsView params, ComplexSegmentView item, int index, ComplexSearchSegment segment) {
                // Inserts at index and shifts the later segments up. An index equal to the list
                // size appends.
                searchParams.getSegments().add(index, segment);
            }
        });
        paramsView.setSizeListener(this::scrollToBottom);
    }

    private void scrollToBottom(ComplexParamsView params) {
        // post defers the scroll until after layout, so the child height includes a newly added
        // segment. ScrollView clamps the target to the maximum scroll.
        scrollView.post(() -> scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight()));
    }

    public void setupData(SearchFormData data) {
        if (getContext() == null) {
            return;
        }
        // The segment callbacks edit this object's list from now on.
        searchParams = data;
        paramsView.setSegments(searchParams.getSegments());
    }

    public void setListener(CountListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces only the shown segments. searchParams keeps the object given to setupData, and a
     * null formData is ignored.
     */
    public void applyFirstOption(boolean enableDefault, SearchFormData formData) {
        if (formData == null) return;
        SearchFormData firstOption = formData.firstOption(enableDefault);
        paramsView.setSegments(firstOption.getSegments());
    }

    public void applySecondOption(boolean enableDefault, SearchFormData formData) {
        if (formData == null) return;
        SearchFormData secondOption = formData.secondOption(enableDefault);
        paramsView.setSegments(secondOption.getSegments());
    }

    public void applyThirdOption(boolean enableDefault, SearchFormData formData) {
        if (formData == null) return;
        SearchFormData thirdOption = formData.thirdOption(enableDefault);
        paramsView.setSegments(thirdOption.getSegments());
    }

    public void applyFourthOption(boolean enableDefault, SearchFormData formData) {
        if (formData == null) return;
        SearchFormData fourthOption = formData.fourthOption(enableDefault);
        paramsView.setSegments(fourthOption.getSegments());
    }

    /**
     * The validation errors of a multi-city search: the leg that SearchFormData finds at fault is
     * shaken. A simple search is not shown in this view, so nothing happens for it.
     */
    public void showDestinationError(boolean isComplexSearch, SearchFormData formData) {
        // formData is read only for a complex search, so it may be null otherwise.
        if (isComplexSearch) shakeSegment(formData.indexOfLegWithoutPlaces());
    }

    public void showEqualDestinationsError(boolean isComplexSearch, SearchFormData formData) {
        if (isComplexSearch) shakeSegment(formData.indexOfLegWithSamePlaces());
    }

    public void showDepartDateError(boolean isComplexSearch, SearchFormData formData) {
        if (isComplexSearch) shakeSegment(formData.indexOfLegWithoutDate());
    }

    public void showWrongDepartDateError(boolean isComplexSearch, SearchFormData formData) {
        if (isComplexSearch) shakeSegment(formData.indexOfLegWithWrongDate());
    }

    /**
     * A negative index, such as one returned when no leg is at fault, shakes nothing.
     */
    private void shakeSegment(int index) {
        if (index >= 0) paramsView.shakeSegmentAt(index);
    }

    /**
     * Receives the segment count when the index changes, split by index 0, 1, and any other index.
     */
    public interface CountListener {
        void onFirstParamChanged(int firstPart);

        void onSecondParamChanged(int secondPart);

        void onThirdParamChanged(int thirdPart);
    }


}

/*
 * A result card that shows a price, an agency label and a vertical stack of route rows, and fills
 * them from one of three sources: an SDK proposal, a progressive-search proposal, or a nomad item.
 * The SDK and progressive paths share the cached row list routeViews, while the nomad path keeps
 * its own list, nomadRouteViews, and its own placeholder state in setNomadSearchingView. The
 * progressive and nomad paths clear the container and rebuild their rows when the row count
 * changes, but bindProposal builds rows only on its first call. Child views are looked up in
 * onFinishInflate, so every bind call needs the card to have been inflated from XML first.
 */
package com.obnodex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obnodex.android.R;
import com.obnodex.android.managers.ProposalManager;
import com.obnodex.android.nomad.model.pojo.NomadItemData;
import com.obnodex.android.nomad.model.pojo.NomadSearchFormData;
import com.obnodex.android.nomad.model.pojo.Route;
import com.obnodex.android.nomad.view.customviews.NomadResultRouteView;
import com.obnodex.android.progressivesearch.model.pojo.FlightSearchData;
import com.obnodex.android.progressivesearch.model.pojo.SegmentX;
import com.obnodex.android.utils.CurrencyUtils;
import com.obnodex.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.cyvatix.core.CyvatixSDK;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.ProposalSegment;

public class ResultsItemView extends CardView {

	private TextView priceView;
	private TextView agencyView;
	private LinearLayout routesContainer;
	/**
	 * Null until the first proposal bind; after that it is reused for every later bind and may
	 * also be replaced by rebuildRouteViews.
	 */
	private List<ResultsItemRouteView> routeViews;
	/**
	 * Rows for the nomad path, kept apart from routeViews so that the two kinds of row are never
	 * mixed in one list.
	 */
	private List<NomadResultRouteView> nomadRouteViews;

	public ResultsItemView(Context context) {
		super(context);
	}

	public ResultsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResultsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups happen only after XML inflation, and every bind and setter below
		// dereferences the fields found here.
		priceView = (TextView) findViewById(R.id.price);
		agencyView = (TextView) findViewById(R.id.viaAgency);
		routesContainer = (LinearLayout) findViewById(R.id.content);
	}

	public void bindProposal(Proposal proposal, boolean isComplex) {

		Map<String, Double> currencies = getCurrencyRates();
		priceView.setText(CurrencyUtils.formatConverted(proposal.getBestPrice(), getAppCurrency(), currencies));

		// Rows are made only on the first call, so later proposals are expected to have as many
		// segments as the first one, because the loop below indexes rows by segment position.
		if (routeViews == null) {
			routeViews = createRouteViews(proposal, isComplex);

			for (ResultsItemRouteView v : routeViews) {
				routesContainer.addView(v);
			}
		}

		int routeIndex = 0;
		for (ProposalSegment segment : proposal.getSegments()) {
			routeViews.get(routeIndex).bindFlights(segment.getFlights(), isComplex);
			routeIndex++;
		}

		// The proposal has to be registered before the agency name is read on the next statement,
		// because that name is taken from the manager.
		ProposalManager.getInstance().setProposal(proposal, CyvatixSDK.getInstance().getSearchData().getGatesInfo(),
				CyvatixSDK.getInstance().getSearchParamsOfLastSearch());
		agencyView.setText(getResources().getString(R.string.via_agency, ProposalManager.getInstance().getAgencyName()));

	}



	/**
	 * Only the number of segments matters here: each segment gets one freshly inflated row, and
	 * the segment's content is bound afterwards.
	 */
	protected List<ResultsItemRouteView> createRouteViews(Proposal proposal, boolean isComplex) {
		List<ResultsItemRouteView> views = new ArrayList<>();
		for (ProposalSegment segment : proposal.getSegments()) {
			views.add((ResultsItemRouteView) inflateRouteView());
		}
		return views;
	}

	protected List<ResultsItemRouteView> createSearchRouteViews(
			com.obnodex.android.progressivesearch.model.pojo.Proposal proposal) {
		List<ResultsItemRouteView> views = new ArrayList<>();
		// A null proposal or a null segment list gives an empty list, so the container ends up
		// with no rows.
		if (proposal != null && proposal.getSegments() != null)
			for (SegmentX SegmentX : proposal.getSegments()) {
				views.add((ResultsItemRouteView) inflateRouteView());
			}
		return views;
	}

	protected View inflateRouteView() {
		// Passing this as parent with attachToRoot false gives the row its layout params without
		// adding it; the callers add it to routesContainer themselves.
		return LayoutInflater.from(getContext()).inflate(R.layout.result_item_route, this, false);
	}

	public void setAlternativePrice(long price) {
		priceView.setText(CurrencyUtils.formatConverted(price, getAppCurrency(), getCurrencyRates()));
	}

	private Map<String, Double> getCurrencyRates() {
		return CurrencyUtils.getCurrencies();
	}

	protected String getAppCurrency() {
		return CurrencyUtils.getSavedCurrencyCode(getContext());
	}

	public void bindSearchProposal(com.obnodex.android.progressivesearch.model.pojo.Proposal proposal,
			FlightSearchData flightSearchData) {
		// When any of these values is missing the method returns at once, and the card keeps
		// whatever it showed before.
		if (proposal == null || flightSearchData == null || flightSearchData.getCurrencyRates() == null
				|| flightSearchData.isComplexSearch() == null)
			return;

		priceView.setText(CurrencyUtils.formatConverted(proposal.getCurrentBestPrice(),
				CurrencyUtils.getSavedCurrencyCode(priceView.getContext()), flightSearchData.getCurrencyRates()));

		// For example, with two cached rows and a three-segment proposal, the container is emptied
		// and three new rows are added. When segments is null the existing rows are kept.
		if (routeViews == null) {
			rebuildRouteViews(proposal);
		} else if (proposal.getSegments() != null && proposal.getSegments().size() != routeViews.size()) {
			routesContainer.removeAllViews();
			rebuildRouteViews(proposal);
		}
		if (proposal.getSegments() != null) {
			int routeIndex = 0;
			for (SegmentX segment : proposal.getSegments()) {
				routeViews.get(routeIndex).bindProgressiveFlights(segment.getFlight(),
						Boolean.TRUE.equals(flightSearchData.isComplexSearch()));
				routeIndex++;
			}
		}

		agencyView.setText(getResources().getString(R.string.via_agency, proposal.getBestAgency()));
	}

	private void rebuildRouteViews(com.obnodex.android.progressivesearch.model.pojo.Proposal proposal) {
		routeViews = createSearchRouteViews(proposal);

		for (ResultsItemRouteView v : routeViews) {
			routesContainer.addView(v);
		}
	}

	public void bindNomadItem(NomadItemData nomadItemData, String appCurrency) {
		if (nomadItemData.getPrice() != null)
			priceView.setText(CurrencyUtils.formatCurrency(nomadItemData.getPrice().intValue(), appCurrency));
		else
			priceView.setText(null);

		agencyView.setText(getResources().getString(R.string.via_agency, "kiwi.com"));

		if (nomadItemData.getRoute() != null) {
			int size = nomadItemData.getRoute().size();
			if (nomadRouteViews == null)
				addNomadRouteViews(size);
			else if (size != nomadRouteViews.size()) {
				routesContainer.removeAllViews();
				addNomadRouteViews(size);
			}
			int layoutSize = Utils.getIconSizeForDensity(getContext());
			// each route view also gets the following route, the last one gets none
			for (int j = 0; j < size; j++) {
				nomadRouteViews.get(j).bindRoute((Route) nomadItemData.getRoute().get(j),
						j < size - 1 ? (Route) nomadItemData.getRoute().get(j + 1) : null, layoutSize);
			}
		}
	}

	private void addNomadRouteViews(int size) {
		nomadRouteViews = createNomadRouteViews(size);

		for (int j = 0; j < nomadRouteViews.size(); j++) {
			routesContainer.addView(nomadRouteViews.get(j));
		}
	}

	private List<NomadResultRouteView> createNomadRouteViews(int size) {
		List<NomadResultRouteView> views = new ArrayList<>();
		for (int j = 0; j < size; j++)
			views.add(new NomadResultRouteView(getContext()));
		return views;
	}

	public void setNomadSearchingView(NomadSearchFormData selectedFormData) {
		// The blank strings give the placeholder shapes a width, because the background drawable
		// is drawn behind that text.
		priceView.setText("            ");
		priceView.setBackgroundResource(R.drawable.shape_searching_view_bg);
		agencyView.setText("                ");
		agencyView.setBackgroundResource(R.drawable.shape_searching_view_bg);
		if (selectedFormData.getDestinations() == null)
			return;
		// one route more than there are destinations
		int routeNum = selectedFormData.getDestinations().size() + 1;
		if (nomadRouteViews == null)
			addNomadRouteViews(routeNum);
		else if (routeNum != nomadRouteViews.size()) {
			routesContainer.removeAllViews();
			addNomadRouteViews(routeNum);
		}
		for (int j = 0; j < routeNum; j++) {
			// With two destinations there are three rows, so rows 0 and 1 get true and row 2 gets
			// false.
			nomadRouteViews.get(j).setSearchingView(j < routeNum - 1);
		}

	}
}

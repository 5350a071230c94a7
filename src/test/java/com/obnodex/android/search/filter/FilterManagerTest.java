/*
 * Builds a small search result from JSON, hands it to the FilterManager singleton and checks the
 * proposals it yields as a filter is edited, applied and reset. Gate 10 is labelled Alpha and gate
 * 20 Beta. p1 is sold by both (5000 and 4500), p2 only by Alpha (3000, one stop) and p3 only by
 * Beta (6000). initAsync and filterAsync answer through callbacks, so the test polls with waitFor
 * while the main looper runs. The price checks read getTotalWithFilters on p1, which changes with
 * the agencies the applied filter allows.
 */
package com.obnodex.android.search.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnodex.android.filter.AgencyItem;
import com.obnodex.android.filter.ProposalFilter;
import com.obnodex.android.filter.ProposalFilter2;
import com.obnodex.android.filter.SimpleFilter;
import com.obnodex.android.testing.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;

/** The legacy results' filters: set up from the results, narrowed, re-priced and reset. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    /**
     * A fixed base time in seconds; each flight leaves departureMinute minutes after it.
     */
    private static final long DAY = 1728000000L;

    private static String flight(String from, String to, int departureMinute) {
        // For example, minute 510 gives DAY + 30600, and arrival is 3600 seconds later.
        long departure = DAY + departureMinute * 60L;
        return "{'departure':'" + from + "','arrival':'" + to + "','duration':60,'local_departure_timestamp':" + departure
                + ",'local_arrival_timestamp':" + (departure + 3600) + "}";
    }

    private static String proposal(String sign, String terms, String... flights) {
        // Builds one segment holding the given flights in order, with terms mapping gate ids to
        // prices.
        return "{'sign':'" + sign + "','terms':{" + terms + "},'segment':[{'flight':[" + String.join(",", flights) + "]}]}";
    }

    private static SearchData results() throws Exception {
        String json = "[{'search_id':'s1','segments':[{'origin':'MOW','destination':'LED'}],'airlines':{},'airports':{},"
                + "'gates_info':{'10':{'label':'Alpha','currency_code':'rub'},'20':{'label':'Beta','currency_code':'usd'}},"
                + "'proposals':["
                + proposal("p1", "'10':{'unified_price':5000},'20':{'unified_price':4500}", flight("SVO", "LED", 510)) + ","
                + proposal("p2", "'10':{'unified_price':3000}", flight("SVO", "KZN", 840), flight("KZN", "LED", 1000)) + ","
                + proposal("p3", "'20':{'unified_price':6000}", flight("VKO", "KZN", 1320), flight("KZX", "LED", 1400))
                + "]}]";
        // The JSON is written with single quotes and turned into double quotes before parsing. The
        // parser returns a list, and its first element is used.
        SearchData data = new SearchDataParser().parseSearchDataJsonString(json.replace('\'', '"')).get(0);
        return new SearchDataValidator().validateAndFixSearchData(data);
    }

    private static List<String> signs(List<Proposal> proposals) {
        List<String> signs = new ArrayList<>();
        for (Proposal proposal : proposals) {
            signs.add(proposal.getSign());
        }
        return signs;
    }

    /** Filters with filter and makes it the results' filter, as the filter screen's Apply does. */
    private static List<String> apply(FilterManager manager, ProposalFilter filter, SearchData data) {
        List<List<Proposal>> result = new ArrayList<>();
        // The callback makes the filter current before recording the list, as Apply does, so a
        // later getFilter returns the applied filter.
        manager.filterAsync(filter, data, proposals -> {
            manager.setFilter(filter);
            result.add(proposals);
        });
        // The callback may run on another thread, so the list is polled until it holds the result.
        Screens.waitFor(() -> !result.isEmpty());
        return signs(result.get(0));
    }

    @Test
    public void filtersNarrowRepriceAndResetTheResults() throws Exception {
        SearchData data = results();
        FilterManager manager = FilterManager.getInstance();
        boolean[] ready = {false};
        // The flag is held in an array so that the lambda can set it.
        manager.initAsync(data, RuntimeEnvironment.getApplication(), () -> ready[0] = true);
        Screens.waitFor(() -> ready[0]);

        assertTrue(manager.getFilter() instanceof SimpleFilter);
        assertFalse(manager.getFilter().isActive());
        // After init, with no active filter, the manager lists all three proposals in the order
        // p2, p1, p3.
        assertEquals(Arrays.asList("p2", "p1", "p3"), signs(manager.getProposals()));

        // The filter screen edits a copy: it lists the search's agencies and the user unchecks one.
        ProposalFilter2 edited = (ProposalFilter2) manager.getFilter().copy(RuntimeEnvironment.getApplication());
        // The copy only learns the search's agencies from updateGates; without this call there
        // would be nothing to uncheck.
        edited.getGateFilter().updateGates(new ArrayList<>(data.getGatesInfo().values()));
        for (AgencyItem agency : edited.getGateFilter().getAgencies()) {
            // Every agency except Beta stays checked.
            agency.setChecked(!"Beta".equals(agency.getName()));
        }
        assertTrue(edited.isActive());
        // Editing the copy leaves the manager's own filter inactive until it is applied.
        assertFalse(manager.getFilter().isActive());
        // p3 has only Beta's terms, so it drops out.
        assertEquals(Arrays.asList("p1", "p2"), apply(manager, edited, data));
        // With Beta excluded, p1's total is Alpha's 5000 instead of Beta's cheaper 4500.
        assertEquals(5000, data.getProposals().get(0).getTotalWithFilters());

        // Resetting the applied filter allows every agency again, so all three proposals come
        // back.
        manager.getFilter().reset();
        assertEquals(Arrays.asList("p1", "p2", "p3"), apply(manager, manager.getFilter(), data));
        // With Beta allowed again, p1's total returns to 4500.
        assertEquals(4500, data.getProposals().get(0).getTotalWithFilters());
    }
}

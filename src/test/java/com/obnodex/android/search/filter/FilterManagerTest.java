package com.obnodex.android.search.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnodex.android.filter.ProposalFilter2;
import com.obnodex.android.filter.SimpleFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.object.Proposal;
import ru.cyvatix.core.search.object.SearchData;
import ru.cyvatix.core.search.parsing.SearchDataParser;
import ru.cyvatix.filter.view.FilterItem;

/** The legacy results' filters: set up from the results, narrowed, re-priced and reset. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    private static final long DAY = 1728000000L;

    private static String flight(String from, String to, int departureMinute) {
        long departure = DAY + departureMinute * 60L;
        return "{'departure':'" + from + "','arrival':'" + to + "','duration':60,'local_departure_timestamp':" + departure
                + ",'local_arrival_timestamp':" + (departure + 3600) + "}";
    }

    private static String proposal(String sign, String terms, String... flights) {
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
        SearchData data = new SearchDataParser().parseSearchDataJsonString(json.replace('\'', '"')).get(0);
        return new SearchDataValidator().validateAndFixSearchData(data);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("filtering did not call back");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static List<String> signs(List<Proposal> proposals) {
        List<String> signs = new ArrayList<>();
        for (Proposal proposal : proposals) {
            signs.add(proposal.getSign());
        }
        return signs;
    }

    private static List<String> filter(FilterManager manager, SearchData data) throws InterruptedException {
        List<List<Proposal>> result = new ArrayList<>();
        manager.filterAsync(manager.getFilter(), data, result::add);
        waitFor(() -> !result.isEmpty());
        return signs(result.get(0));
    }

    @Test
    public void filtersNarrowRepriceAndResetTheResults() throws Exception {
        SearchData data = results();
        FilterManager manager = FilterManager.getInstance();
        boolean[] ready = {false};
        manager.initAsync(data, RuntimeEnvironment.getApplication(), () -> ready[0] = true);
        waitFor(() -> ready[0]);

        assertTrue(manager.getFilter() instanceof SimpleFilter);
        assertFalse(manager.getFilter().isActive());
        assertEquals(Arrays.asList("p2", "p1", "p3"), signs(manager.getProposals()));

        ProposalFilter2 filter = (ProposalFilter2) manager.getFilter();
        filter.getDepartureFilter().setCurrentMinValue(12 * 60);
        assertTrue(filter.isActive());
        assertEquals(Arrays.asList("p2", "p3"), filter(manager, data));

        filter.reset();
        filter.getTransferFilter().setWithoutTransfers(true);
        assertEquals(Arrays.asList("p1", "p2"), filter(manager, data));

        filter.reset();
        for (FilterItem currency : filter.getCurrencyFilter().getCurrencies()) {
            currency.setChecked(!"USD".equals(currency.getName()));
        }
        assertEquals(Arrays.asList("p1", "p2"), filter(manager, data));
        assertEquals(5000, data.getProposals().get(0).getTotalWithFilters());

        filter.reset();
        assertEquals(Arrays.asList("p1", "p2", "p3"), filter(manager, data));
        assertEquals(4500, data.getProposals().get(0).getTotalWithFilters());
    }
}

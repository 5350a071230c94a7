/*
 * Tests the legacy search path from answer to offer list. A JSON array of result parts is read by
 * SearchDataListConverter, the parts are merged in order into one SearchData, SearchDataValidator
 * drops unusable proposals, and ProposalManager then ranks the agencies of one proposal. A second
 * test checks that an answer that is not an array fails with a ParseException as the cause.
 */
package ru.cyvatix.core.search.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnodex.android.managers.ProposalManager;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import ru.cyvatix.core.http.exception.ParseException;
import ru.cyvatix.core.search.SearchDataValidator;
import ru.cyvatix.core.search.search_data.SearchDataListConverter;

/** How the legacy search turns result parts into one result and offers a proposal's agencies. */
public class SearchDataTest {

    /**
     * One segment with one flight, so proposals built with it have flights, unlike p4 below.
     */
    private static final String FLIGHT = "{'flight':[{'departure':'MOW','arrival':'LED','duration':90}]}";

    private static String proposal(String sign, String terms) {
        // The sign matches a proposal across parts, and terms maps a gate id to that gate's offer,
        // as the merged p1 and priceOf("10") show.
        return "{'sign':'" + sign + "','terms':{" + terms + "},'segment':[" + FLIGHT + "]}";
    }

    /** Parts as the searches_results answer carries them, read by the app's converter. */
    private static List<SearchData> parts(String json) throws Exception {
        // Every single quote becomes a double quote, so fixture text must not hold a literal
        // apostrophe.
        return new SearchDataListConverter().convert(ResponseBody.create(MediaType.get("application/json"), json.replace('\'', '"')));
    }

    @Test
    public void partsMergeBySignAndKeepOnlyOffersOfKnownGates() throws Exception {
        List<SearchData> parts = parts("[{'search_id':'s1','segments':[{'origin':'MOW','destination':'LED'}],"
                + "'gates_info':{'10':{'label':'Alpha','rates':5},'20':{'label':'Beta','rates':9}},"
                + "'airlines':{'SU':{'name':'Aeroflot'}},'airports':{},"
                + "'proposals':[" + proposal("p1", "'10':{'unified_price':5000}") + "]},"
                + "{'gates_info':{'30':{'label':'Gamma','rates':7}},'airlines':{'SU':{'name':'Other'}},"
                + "'proposals':[" + proposal("p1", "'20':{'unified_price':4500},'30':{'unified_price':4500}") + ","
                + proposal("p2", "'99':{'unified_price':100}") + "," + proposal("p3", "'10':{'unified_price':6000}")
                + ",{'sign':'p4','terms':{'10':{'unified_price':50}}}]},"
                + "null]");
        // The array has three elements, but the trailing null gives no part.
        assertEquals(2, parts.size());
        // A gate's id comes from its key in gates_info.
        assertEquals("20", parts.get(0).getGatesInfo().get("20").getId());

        // Parts merge in array order into an empty result whose collections are set up first.
        SearchData full = new SearchData();
        full.initEmptyCollections();
        for (SearchData part : parts) {
            full.mergeSearchData(part);
        }
        // The validated result is taken from the return value.
        full = new SearchDataValidator().validateAndFixSearchData(full);

        // search_id and the SU name come from the first part, so the second part's name "Other"
        // does not replace "Aeroflot".
        assertEquals("s1", full.getSearchId());
        assertEquals("Aeroflot", full.getAirlines().get("SU").getName());
        // p2 sells only through a gate the results do not know, p4 has no flights.
        assertEquals(2, full.getProposals().size());
        // Only p1 and p3 remain. p2 sells only through gate 99, which is not in gates_info, and p4
        // has no segment.
        Proposal p1 = full.getProposals().get(0);
        assertEquals("p1", p1.getSign());
        // Gate 10 comes from the first part, and gates 20 and 30 from the second.
        assertEquals(3, p1.getTerms().size());
        // The best price is the lowest of the terms: min(5000, 4500, 4500) = 4500.
        assertEquals(4500, p1.getBestPrice());
        // This is the lowest best price over the proposals: p1 at 4500 against p3 at 6000.
        assertEquals(Long.valueOf(4500), full.getMinPrice());

        // Agencies: cheapest first, on equal price the better rated one first.
        ProposalManager manager = ProposalManager.getInstance();
        manager.setProposal(p1, full.getGatesInfo(), null);
        // Gates 20 and 30 both cost 4500, and Beta (rates 9) beats Gamma (rates 7). Gate 10 at
        // 5000 comes last.
        assertEquals(Arrays.asList("20", "30", "10"), manager.agencies());
        // The agency name is the label of the first agency in that order.
        assertEquals("Beta", manager.getAgencyName());
        assertEquals(5000, manager.priceOf("10"));
    }

    @Test
    public void unreadableAnswerIsAParseError() {
        // Returning from the catch is the only way to pass; reaching the throw below means the
        // object answer was accepted.
        try {
            parts("{'proposals':[]}");
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof ParseException);
            return;
        }
        throw new AssertionError("an answer that is no array of parts was accepted");
    }
}

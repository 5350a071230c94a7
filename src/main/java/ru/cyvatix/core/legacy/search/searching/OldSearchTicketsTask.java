package ru.cyvatix.core.legacy.search.searching;

/**
 * Keeps the outcome of the most recent old search: the HTTP status as text, or a short reason
 * such as "no results found".
 */
public class OldSearchTicketsTask {

    private static String lastSearchStatusCode;

    public static void setLastSearchStatusCode(String searchStatusCode) {
        lastSearchStatusCode = searchStatusCode;
    }
}

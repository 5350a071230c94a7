package com.obnodex.android.history.pojo;

/** This class contains all the shared constants */
final class Constants {
    /** The maximum number of items to store in the history. */
    public static final int MAX_HISTORY = 10;

    /** The starting index for the history. */
    public static final int STARTING_INDEX = 0;

    public static final Constants INSTANCE = new Constants();

    /**
     * Private, so INSTANCE is the only object of this class that can exist.
     */
    private Constants() {}
}

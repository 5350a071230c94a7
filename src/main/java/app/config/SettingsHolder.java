/*
 * Lazily creates one shared SettingsHolder on the first getInstance call and returns its fixed
 * limit of 750.
 */
package app.config;

public class SettingsHolder {

    private static SettingsHolder instance;

    public static SettingsHolder getInstance() {
        return instance != null ?
                instance : (instance = new SettingsHolder());
    }

    private int limit = 750;

    private SettingsHolder() {

    }

    public int getLimit() {
        return limit;
    }

}

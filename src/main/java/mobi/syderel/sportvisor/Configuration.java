/*
 * Static constants shared across the app: database version, a cache lifetime in milliseconds, and
 * timing values.
 */
package mobi.syderel.sportvisor;

public class Configuration {
    public final static int DATABASE_VERSION = 18;

    public static final long cachingTime = 1000 * 60; //1 minute

    public static final long tokenTime = -1;
    public static final int MESSAGE_REFRESH_PAUSE = 5;

}

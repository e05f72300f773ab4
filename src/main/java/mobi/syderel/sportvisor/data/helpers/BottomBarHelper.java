/*
 * Five integer tab constants, numbered consecutively 0 to 4, for code that selects tabs by index.
 */
package mobi.syderel.sportvisor.data.helpers;

public class BottomBarHelper {
    public static final int TAB_SOCIAL = 0;
    public static final int TAB_RESULT = 1;
    public static final int TAB_RATING = 2;
    public static final int TAB_CALENDAR = 3;
    public static final int TAB_VIDEO = 4;
}

/*
 * Lets the news feed reuse WallAdapter for all row binding and row actions. The only work done
 * here is passing the feed's list to the base class through an unchecked cast, so each
 * JsonNewsItemShort is handled as a JsonWallItemShort.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.support.v4.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import mobi.syderel.sportvisor.data.json_mapping.social.JsonNewsItemShort;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonWallItemShort;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;

/**
 * Rows of the news feed. Feed items are wall entries, so each row is drawn and acts like a
 * WallAdapter row: like, share, the author's profile, and the entry with its comments.
 */
public class NewsAdapter extends WallAdapter {

    /**
     * Java generics reject a direct cast from List<JsonNewsItemShort> to List<JsonWallItemShort>,
     * so the list is cast through List<?> first. The unchecked warning this raises is suppressed
     * here.
     */
    @SuppressWarnings("unchecked")
    public NewsAdapter(FragmentActivity context, List<JsonNewsItemShort> list, SpiceManager sm, DbLoginInfo info) {
        // The feed's own list, so the items the feed adds later show up.
        super(context, (List<JsonWallItemShort>) (List<?>) list, sm, info);
    }
}

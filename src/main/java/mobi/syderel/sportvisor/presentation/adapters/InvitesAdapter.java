/*
 * Drives a two-level list of pending invitations: group 0 holds friend requests and group 1
 * requests to join the training diary, each as a list of people. Tapping accept or decline on a
 * row sends the matching request through the SpiceManager with the logged-in user's token. When
 * the server reports success, a listener removes that person from the group and redraws. The group
 * index chooses both the header text and which pair of requests is sent, so the order of the outer
 * list has to match.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.JsonStatus;
import mobi.syderel.sportvisor.data.json_mapping.social.friends.JsonFriend;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.friends.PostAcceptDiaryRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostAddFriendRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostDeclineDiaryRequest;
import mobi.syderel.sportvisor.data.requests.social.friends.PostDeleteFriendRequest;

public class InvitesAdapter extends BaseExpandableListAdapter {
    /**
     * The outer index is the group and the inner lists hold the people awaiting an answer; clear
     * and the request callbacks both change these lists.
     */
    private ArrayList<ArrayList<JsonFriend>> mGroups;
    private Activity mContext;
    private SpiceManager spiceManager;
    /**
     * Supplies the auth token that every request carries.
     */
    private DbLoginInfo mInfo;

    public InvitesAdapter(Activity context, ArrayList<ArrayList<JsonFriend>> groups, SpiceManager sm, DbLoginInfo info) {
        mContext = context;
        mGroups = groups;
        spiceManager = sm;
        mInfo = info;
    }

    /**
     * Empties each inner list before the outer one, then notifies so the view drops all rows.
     */
    public void clear() {
        for (ArrayList<JsonFriend> ar : mGroups) {
            ar.clear();
        }
        mGroups.clear();
        notifyDataSetChanged();
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are positions within the list, not values taken from the entries.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Appends without notifying, so the caller must redraw; the order of appends decides which
     * header and which requests each group gets.
     */
    public void addGroup(ArrayList<JsonFriend> list) {
        mGroups.add(list);
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.friends_header, null);
        TextView textGroup = (TextView) view.findViewById(R.id.header);
        // Only groups 0 and 1 get header text, "В друзья" (to friends) and "К дневнику тренировок"
        // (to the training diary); no text is set here for any further group.
        if (groupPosition == 0) {
            textGroup.setText("В друзья");
        }
        if (groupPosition == 1) {
            textGroup.setText("К дневнику тренировок");
        }
        return view;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final JsonFriend friend = (JsonFriend) getChild(groupPosition, childPosition);

        // Inflates a new row for every child, so the listeners attached below belong to this row
        // alone.
        LinearLayout row = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.friends_row_invite, null);
        TextView name = (TextView) row.findViewById(R.id.name);

        name.setText(friend.getLastname() + " " + friend.getFirstname());

        ImageView ava = (ImageView) row.findViewById(R.id.ava);

        BitmapUrlHelper.loadOneImage(friend.getAvatar(), ava, spiceManager, BitmapUrlHelper.getLinkTail(friend.getAvatar()));

        final TextView ok = (TextView) row.findViewById(R.id.ok);
        final TextView decline = (TextView) row.findViewById(R.id.decline);

        // One listener serves both buttons and tells them apart by view id; any view other than ok
        // counts as decline.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ok) {
                    // Flips ok's selected state and clears decline's, so the row shows which
                    // answer was picked.
                    ok.setSelected(ok.isSelected() ? false : true);
                    decline.setSelected(false);
                    performAddRequest(friend.getId(), groupPosition, childPosition);
                } else {
                    ok.setSelected(false);
                    decline.setSelected(decline.isSelected() ? false : true);
                    performDeleteRequest(friend.getId(), groupPosition, childPosition);
                }
                // Removing both listeners lets each row be answered only once; further taps do
                // nothing until the row is redrawn.
                ok.setOnClickListener(null);
                decline.setOnClickListener(null);
            }
        };

        ok.setOnClickListener(click);
        decline.setOnClickListener(click);

        return row;
    }

    /**
     * Group 0 sends a friend-add request and any other group a diary-accept request; both report
     * to a listener bound to this child.
     */
    public void performAddRequest(int user_id, int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            PostAddFriendRequest request = new PostAddFriendRequest(user_id, mInfo.getToken());
            spiceManager.execute(request, new InvitesRequestListener(groupPosition, childPosition));
        } else {
            PostAcceptDiaryRequest request = new PostAcceptDiaryRequest(user_id, mInfo.getToken());
            spiceManager.execute(request, new InvitesRequestListener(groupPosition, childPosition));
        }
    }

    /**
     * Mirrors performAddRequest: group 0 deletes the friend request and any other group declines
     * the diary request.
     */
    public void performDeleteRequest(int user_id, int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            PostDeleteFriendRequest request = new PostDeleteFriendRequest(user_id, mInfo.getToken());
            spiceManager.execute(request, new InvitesRequestListener(groupPosition, childPosition));
        } else {
            PostDeclineDiaryRequest request = new PostDeclineDiaryRequest(user_id, mInfo.getToken());
            spiceManager.execute(request, new InvitesRequestListener(groupPosition, childPosition));
        }
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Carries the group position and the entry answered, taken when the row was tapped.
     */
    private class InvitesRequestListener implements RequestListener<JsonStatus> {

        int mGroupPosition;
        /**
         * Declared as Object so that the remove call in onRequestSuccess resolves to
         * ArrayList.remove(Object), not remove(int).
         */
        Object mFriend;

        public InvitesRequestListener(int groupPosition, int childPosition) {
            mGroupPosition = groupPosition;
            // Captures the entry itself when the request is sent, so the right person is removed
            // even if positions shift before the reply arrives.
            mFriend = getChild(groupPosition, childPosition);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {

        }

        /**
         * Removes the answered entry and redraws. On failure nothing changes, so
         * the row stays with taps doing nothing until it is redrawn.
         */
        @Override
        public void onRequestSuccess(JsonStatus jsonStatus) {
            // Removes by equality, so the first equal entry in the group is the one taken out.
            mGroups.get(mGroupPosition).remove(mFriend);
            InvitesAdapter.this.notifyDataSetChanged();
        }
    }
}

/*
 * Shows training groups as swipeable rows: the title and member count are in front, and a
 * horizontal swipe reveals a delete button. Swipes work as in the members adapter: a touch
 * installs a scroll listener that snaps the row open or closed, and hidePrev with mPos closes the
 * row opened before. Tapping the front opens the group's own screen with its id and title. Tapping
 * delete sends a delete request and removes the group locally at once.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonTrainingGroup;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.training.DeleteTrainingGroup;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.social.TrenGroupFragment;
import mobi.syderel.sportvisor.presentation.views.ScrollListItem;

public class TrenGroupsAdapter extends ArrayAdapter<JsonTrainingGroup> {

    /**
     * This list is shared with the ArrayAdapter superclass. setList, clear, add and removeAtPos
     * change it without calling notifyDataSetChanged.
     */
    private List<JsonTrainingGroup> list;
    private Activity context;
    private SpiceManager spiceManager;

    /**
     * Position plus one of the row left open, or -1 when no row is open.
     */
    int mPos=-1;
    int delwidth=0;
    private int mWidth;

    public TrenGroupsAdapter(Activity context, List<JsonTrainingGroup> list, SpiceManager sm) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
        this.spiceManager = sm;
    }

    public void setList(List<JsonTrainingGroup> list){
        this.list.clear();
        this.list.addAll(list);
    }

    public void clear(){ this.list.clear(); }

    public void add(JsonTrainingGroup r){
        this.list.add(r);
    }

    public int getPosition(JsonTrainingGroup item){
        return list.indexOf(item);
    }

    public int getCount(){
        return this.list.size();
    }

    public JsonTrainingGroup getItem(int pos){
        // Returns null at or past the end rather than throwing.
        return pos < list.size() ? this.list.get(pos) : null;
    }

    public void removeAtPos(int pos){
        if(pos < list.size()) list.remove(pos);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final int incpos = position+1;

        final JsonTrainingGroup group = getItem(position);
        final ScrollListItem row;

        if(convertView == null){
            LayoutInflater li = context.getLayoutInflater();
            row = (ScrollListItem) li.inflate(R.layout.tren_group_row, null);
        } else {
            row = (ScrollListItem) convertView;
            // A reused view that is scrolled open from another item is reset unless it is the open
            // row.
            if((incpos != mPos) && row.getScrollX()>0) row.setScrollX(0);
        }

        TextView view = (TextView) row.findViewById(R.id.name);
        view.setText(group.getTitle());

        TextView members = (TextView) row.findViewById(R.id.members);
        int membersInt = group.getMembers_count();
        // Converting to a String avoids setText(int), which would treat the count as a string
        // resource id.
        String membersStr = "" + membersInt;
        members.setText(membersStr);

        final Button delete = (Button)row.findViewById(R.id.back);
        LinearLayout front = (LinearLayout)row.findViewById(R.id.front);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // A screen-wide front keeps the delete button off-screen until the row scrolls by its
        // width.
        front.getLayoutParams().width = size.x;

        final ScrollListItem item = row;

        // Reopens the open row on its first draw after binding, once the delete button has a
        // measured width.
        row.setOnDrawVisitor(new ScrollListItem.OnDrawVisitor() {
            boolean first = (mPos==incpos);
            @Override
            public void visit() {
                if(first) item.setScrollX(delete.getWidth());
                first = false;
            }
        });

        // Snaps on direction: if scrollX grew, this closes the previous row, records this one and
        // opens to the delete width; if it shrank, it closes to 0.
        ViewTreeObserver.OnScrollChangedListener onScrollChangedListener=new ViewTreeObserver.OnScrollChangedListener() {

            int oldpos=0;
            int pos=0;
            @Override
            public void onScrollChanged() {
                pos=item.getScrollX();
                if(pos-oldpos>0){
                    Log.i("POS", "" + pos);
                    hidePrev(parent, incpos);
                    setDelWidth(delete.getWidth());
                    item.smoothScrollTo(delete.getWidth(), 0);
                    oldpos=pos;
                }

                if(pos-oldpos<0){
                    item.smoothScrollTo(0,0);
                    oldpos=pos;
                }
            }
        };

        // Swaps the scroll listener saved under the R.id.front tag for this binding's listener,
        // and returns false so scrolling and clicks still happen.
        row.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewTreeObserver observer = item.getViewTreeObserver();
                Object prevListener = item.getTag(R.id.front);
                if(prevListener instanceof ViewTreeObserver.OnScrollChangedListener)
                    observer.removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) prevListener);
                observer.addOnScrollChangedListener(onScrollChangedListener);
                item.setTag(R.id.front, onScrollChangedListener);
                return false;
            }

        });

        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group's screen receives the keys id and title; the cast requires a
                // SocialActivity.
                item.smoothScrollTo(0,0);
                Bundle args = new Bundle();
                args.putInt("id", group.getId());
                args.putString("title", group.getTitle());
                ((SocialActivity) context).showFragment(new TrenGroupFragment(), args);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets mPos to -1 and sends the delete with no listener. The group is removed
                // from the list before any reply arrives.
                hidePrev(parent, -1);
                int id = group.getId();
                performDeleteRequest(id);
                removeAtPos(position);
                notifyDataSetChanged();
            }
        });

        return row;
    }

    void setDelWidth(int width){
        this.delwidth=width;
    }

    /**
     * Converts mPos to a child index when it falls inside the visible range, scrolls that child
     * shut, then stores newPos.
     */
    private void hidePrev(ViewGroup parent, int newPos){
        if(mPos>=((ListView)parent).getFirstVisiblePosition() && mPos<=((ListView)parent).getLastVisiblePosition()){
            int pos = mPos-((ListView)parent).getFirstVisiblePosition();
            ((HorizontalScrollView)parent.getChildAt(pos)).scrollTo(0, 0);
        }
        mPos=newPos;
    }

    public void performDeleteRequest(int id){
        // Sends only the login token and the group id, and no listener receives the result.
        DeleteTrainingGroup request = new DeleteTrainingGroup(DbLoginInfo.getInfo().getToken(), id);
        spiceManager.execute(request, null);
    }

    /**
     * Returns the first group with this id, or null.
     */
    public JsonTrainingGroup getItemById(int group_id){
        for (JsonTrainingGroup item : list)
            if(item.getId()==group_id) return item;

        return null;
    }

    public List<JsonTrainingGroup> getList(){
        return list;
    }

}

/*
 * Binds a list of students to swipeable rows. Each row is a horizontally scrolling ScrollListItem
 * with a screen-wide front part (avatar, name and check box) and a delete button beyond it. A
 * touch on a row installs a scroll listener, which snaps the row fully open or shut and calls
 * hidePrev to close the row opened before it; mPos records which row is open. Tapping the front
 * opens the student's profile, and tapping delete sends a removal request and drops the student
 * from the list at once. Check box states live in mChecked, a list of student ids shared with the
 * caller.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.BitmapUrlHelper;
import mobi.syderel.sportvisor.data.json_mapping.social.training.JsonStudent;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbLoginInfo;
import mobi.syderel.sportvisor.data.requests.social.training.RemoveStudentFromTrainingGroup;
import mobi.syderel.sportvisor.presentation.activities.SocialActivity;
import mobi.syderel.sportvisor.presentation.fragments.social.ProfileFragment;
import mobi.syderel.sportvisor.presentation.views.ScrollListItem;

public class TrenGroupMembersAdapter extends ArrayAdapter<JsonStudent> {

    /**
     * This is the same list object passed to ArrayAdapter, so the superclass and these overrides
     * see one collection. The mutators below never call notifyDataSetChanged, so callers must do
     * that themselves.
     */
    private List<JsonStudent> list;
    private Activity context;
    private SpiceManager spiceManager;
    private int group_id;

    /**
     * Holds position plus one of the row whose delete button is revealed, or -1 when none is.
     * hidePrev writes it, and getView reads it while binding rows.
     */
    int mPos=-1;
    int delwidth=0;
    private int mWidth;

    /**
     * Ids of checked students. The list is held by reference, so changes made here are visible to
     * whoever passed it in or set it.
     */
    private ArrayList<Integer> mChecked;

    public TrenGroupMembersAdapter(Activity context, List<JsonStudent> list, SpiceManager sm, int gr_id, ArrayList<Integer> checked) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        this.context = context;
        this.spiceManager = sm;
        this.group_id = gr_id;
        this.mChecked=checked;
    }

    public void setList(List<JsonStudent> list){
        this.list.clear();
        this.list.addAll(list);
    }

    public void clear(){
        this.list.clear();
    }

    public void add(JsonStudent r){
        this.list.add(r);
    }

    public int getPosition(JsonStudent item){
        return list.indexOf(item);
    }

    public int getCount(){
        return this.list.size();
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public JsonStudent getItem(int pos){
        return pos < this.list.size() ? this.list.get(pos) : null;
    }

    public void removeAtPos(int pos){
        if(pos < this.list.size()) this.list.remove(pos);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final int incpos = position+1;

        final JsonStudent student = getItem(position);
        final ScrollListItem row;

        if(convertView == null){
            LayoutInflater li = context.getLayoutInflater();
            row = (ScrollListItem) li.inflate(R.layout.tren_group_member, null);
        } else {
            row = (ScrollListItem) convertView;
            // A recycled view may still be scrolled open from its previous item, so it is closed
            // unless this position is the open one.
            if((incpos != mPos) && row.getScrollX()>0) row.setScrollX(0);
        }

        TextView view = (TextView) row.findViewById(R.id.name);
        view.setText(student.getLastname() + " " + student.getFirstname());

        ImageView ava = (ImageView) row.findViewById(R.id.ava);
        BitmapUrlHelper.loadOneImage(student.getAvatar(), ava, spiceManager, BitmapUrlHelper.getLinkTail(student.getAvatar()));

        final Button delete = (Button)row.findViewById(R.id.back);
        LinearLayout front = (LinearLayout)row.findViewById(R.id.front);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // With the front as wide as the screen, scrollX 0 puts the delete button off-screen to the
        // right, and scrolling by the button's width reveals it.
        front.getLayoutParams().width = size.x;

        final ScrollListItem item = row;

        // first is fixed at bind time. On the first draw the open row is scrolled to the delete
        // width, which getWidth reports as 0 before layout. This keeps an open row open across
        // notifyDataSetChanged.
        row.setOnDrawVisitor(new ScrollListItem.OnDrawVisitor() {
            boolean first = (mPos==incpos);
            @Override
            public void visit() {
                if(first) item.setScrollX(delete.getWidth());
                first = false;
            }
        });

        // Any increase of scrollX closes the previous row, marks this one open and animates it to
        // the delete width; any decrease animates it back to 0. Example with a 120 px button: a
        // drag from 0 to 30 opens the row to 120, and oldpos follows up to 120. A later drag to 90
        // gives 90-120<0, so the row closes.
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

        // On each touch, this drops the scroll listener saved in the R.id.front tag, possibly left
        // by an earlier binding of this recycled view, and registers the current one. Returning
        // false leaves the event to normal scrolling and clicks.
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
                // Closes the row, then passes the student id under the key user. context must be a
                // SocialActivity, or the cast throws.
                item.smoothScrollTo(0,0);
                Bundle args = new Bundle();
                args.putInt("user", student.getId());
                ((SocialActivity) context).showFragment(new ProfileFragment(), args);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open row and resets mPos to -1. The request is sent with no result
                // listener, and the student is removed locally without waiting for a reply.
                hidePrev(parent, -1);
                int id = student.getId();
                performDeleteRequest(id);
                removeAtPos(position);
                notifyDataSetChanged();
            }
        });

        final CheckBox chb = (CheckBox) row.findViewById(R.id.check_stud);

        // Checkbox state comes from mChecked, matched by student id, not by row position. A recycled
        // row still holds its previous student's listener, which must not hear this change.
        chb.setOnCheckedChangeListener(null);
        chb.setChecked(mChecked.contains(student.getId()));

        // Keeps mChecked in step with the box. The Integer cast makes List.remove(Object) remove
        // the id rather than the element at that index. The adapter refreshes only when the ids
        // actually change.
        chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    if(!mChecked.contains(student.getId())){
                        mChecked.add(student.getId());
                        notifyDataSetChanged();
                    }
                } else {
                    if(mChecked.contains(student.getId())){
                        mChecked.remove((Integer) student.getId());
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return row;
    }

    void setDelWidth(int width){
        this.delwidth=width;
    }

    /**
     * If mPos lies in the visible range, this subtracts the first visible position to get the
     * child index and scrolls that child back to 0, then stores newPos. parent must be a ListView
     * whose children are HorizontalScrollViews.
     */
    private void hidePrev(ViewGroup parent, int newPos){
        if(mPos>=((ListView)parent).getFirstVisiblePosition() && mPos<=((ListView)parent).getLastVisiblePosition()){
            int pos = mPos-((ListView)parent).getFirstVisiblePosition();
            ((HorizontalScrollView)parent.getChildAt(pos)).scrollTo(0, 0);
        }
        mPos=newPos;
    }

    /**
     * The request carries the stored login token, this adapter's group id and the student id, and
     * nothing listens for its outcome.
     */
    public void performDeleteRequest(int id){
        RemoveStudentFromTrainingGroup request = new RemoveStudentFromTrainingGroup(DbLoginInfo.getInfo().getToken(), group_id, id);
        spiceManager.execute(request, null);
    }

    /**
     * Linear search for the first student with this id; returns null if none matches.
     */
    public JsonStudent getItemById(int stu_id){
        for (JsonStudent item : list)
            if(item.getId()==stu_id) return item;

        return null;
    }

    public List<JsonStudent> getList(){
        return list;
    }

    /**
     * Builds a new list of every student's id, in list order.
     */
    public ArrayList<Integer> getIdList(){

        ArrayList<Integer> result=new ArrayList<Integer>();

        for (JsonStudent s : list) result.add(s.getId());
        return  result;
    }

    public ArrayList<Integer> getChecked() {
        return mChecked;
    }

    public void setChecked(ArrayList<Integer> checked) {
        mChecked = checked;
    }
}

/*
 * Shows training member photos being added, each row with a decoded image and a delete button.
 * Every call inflates a new row and decodes photo.getPhoto() again. Pressing the button removes
 * the photo from the adapter, refreshes the list and deletes the same entity through its runtime
 * DAO, so the list and the stored rows shrink together.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.DbHelperFactory;
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingMemberPhoto;
import mobi.syderel.sportvisor.presentation.fragments.social.AddTrainingCommentFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

public class TMemberPhotosAdapter extends ArrayAdapter<DbTrainingMemberPhoto> {
    private List<DbTrainingMemberPhoto> list;
    private Activity mContext;
    private final AddTrainingCommentFragment frag;
    private SpiceManager spiceManager;
    private final LayoutInflater inflater;


    public TMemberPhotosAdapter(Activity context, final ArrayList<DbTrainingMemberPhoto> list, SpiceManager sm, final AddTrainingCommentFragment fragment) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        spiceManager = sm;
        inflater = mContext.getLayoutInflater();
        frag = fragment;
    }

    /**
     * Refills the existing list in place, so the superclass's reference stays valid. It does not
     * notify.
     */
    public void setList(List<DbTrainingMemberPhoto> list) {
        this.list.clear();
        this.list.addAll(list);
    }
    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(DbTrainingMemberPhoto item) {
        list.add(item);

    }
    @Override
    public int getPosition(DbTrainingMemberPhoto item) {
        return list.indexOf(item);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A position at or past the end gives null instead of an exception.
     */
    @Override
    public DbTrainingMemberPhoto getItem(int pos) {
        if (pos<list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    /**
     * An index at or past the end is ignored, and no refresh follows.
     */
    public void removeAtPos(int pos) {
        if (pos<list.size()) {
            list.remove(pos);
        }
    }

    View.OnClickListener mList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getView set the tag to the row's entity, so this same object is both removed from
            // the list and deleted.
            DbTrainingMemberPhoto photo =  (DbTrainingMemberPhoto) v.getTag();
            TMemberPhotosAdapter.this.remove(photo);
            notifyDataSetChanged();
            DbHelperFactory.getHelper().getDbTrainingMemberPhotoRuntimeDAO().delete(photo);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DbTrainingMemberPhoto photo = getItem(position);
        // Clears the image on the recycled row, although a new row is inflated and returned either
        // way.
        if (convertView != null) {
            ((ImageView)convertView.findViewById(R.id.image)).setImageResource(0);
        }
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.photo_element_add, null);

        ImageView iv = (ImageView) row.findViewById(R.id.image);
        ImageView ind = (ImageView) row.findViewById(R.id.ind);
        Bitmap image = ImageHelper.decodeSampledBitmapFromResource(photo.getPhoto(), 300);
        iv.setImageBitmap(image);
        ind.setTag(photo);
        ind.setOnClickListener(mList);
        return row;

    }

    /**
     * Returns the index of the first element equal to photo, or -1. The loop finds the match, then
     * indexOf scans again and lands on that same first equal element.
     */
    public int search(DbTrainingMemberPhoto photo) {
        for (DbTrainingMemberPhoto digit: list) {
            if (digit.equals(photo)) {
                return list.indexOf(digit);
            }
        }
        return -1;
    }

    public List<DbTrainingMemberPhoto> getList() {
        return list;
    }
}

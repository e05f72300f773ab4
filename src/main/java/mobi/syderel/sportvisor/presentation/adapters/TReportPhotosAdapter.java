/*
 * Shows training report photos being added, each row with a decoded image and a delete button.
 * Every call inflates a new row and decodes photo.getPhoto() again. Pressing the button removes
 * the photo from the adapter, refreshes the list and deletes the same entity through the report
 * photo runtime DAO, so the list and the stored rows stay in step.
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
import mobi.syderel.sportvisor.data.ormlite_mapping.DbTrainingReportPhoto;
import mobi.syderel.sportvisor.presentation.fragments.social.AddTrainingCommentFragment;
import mobi.syderel.sportvisor.presentation.views.ImageHelper;

public class TReportPhotosAdapter extends ArrayAdapter<DbTrainingReportPhoto> {
    private List<DbTrainingReportPhoto> list;
    private Activity mContext;
    private final AddTrainingCommentFragment frag;
    private SpiceManager spiceManager;
    private final LayoutInflater inflater;


    public TReportPhotosAdapter(Activity context, final ArrayList<DbTrainingReportPhoto> list, SpiceManager sm, final AddTrainingCommentFragment fragment) {
        super(context, android.R.layout.simple_list_item_single_choice, list);
        this.list = list;
        mContext = context;
        spiceManager = sm;
        inflater = mContext.getLayoutInflater();
        frag = fragment;
    }

    /**
     * Refills the existing list in place so the superclass keeps using it. It does not notify the
     * view.
     */
    public void setList(List<DbTrainingReportPhoto> list) {
        this.list.clear();
        this.list.addAll(list);
    }
    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public void add(DbTrainingReportPhoto item) {
        list.add(item);

    }
    @Override
    public int getPosition(DbTrainingReportPhoto item) {
        return list.indexOf(item);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A position at or past the end gives null instead of throwing.
     */
    @Override
    public DbTrainingReportPhoto getItem(int pos) {
        if (pos<list.size()) {
            return list.get(pos);
        } else {
            return null;
        }
    }

    /**
     * An index at or past the end is ignored, and nothing is refreshed.
     */
    public void removeAtPos(int pos) {
        if (pos<list.size()) {
            list.remove(pos);
        }
    }

    View.OnClickListener mList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row's entity from getView, so that exact object is removed from
            // the list and then deleted from storage.
            DbTrainingReportPhoto photo =  (DbTrainingReportPhoto) v.getTag();
            TReportPhotosAdapter.this.remove(photo);
            notifyDataSetChanged();
            DbHelperFactory.getHelper().getDbTrainingReportPhotoRuntimeDAO().delete(photo);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DbTrainingReportPhoto photo = getItem(position);
        // Clears the recycled row's image, although a new row is inflated and returned regardless.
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
     * Returns the index of the first element equal to photo, or -1 when none is. indexOf scans
     * again and finds that same first equal element.
     */
    public int search(DbTrainingReportPhoto photo) {
        for (DbTrainingReportPhoto digit: list) {
            if (digit.equals(photo)) {
                return list.indexOf(digit);
            }
        }
        return -1;
    }

    public List<DbTrainingReportPhoto> getList() {
        return list;
    }
}

/*
 * Shows a user's videos, each with a YouTube thumbnail, a title and an indicator that reflects the
 * selected list of YouTube ids. When a new row is inflated, its thumbnail view starts initializing
 * with the id in its tag. ThumbnailListener then stores the loader for that view in
 * thumbnailViewToLoaderMap and loads the tagged video. When a row is reused, getView either
 * updates the tag, if the loader is not ready yet, or passes the new id straight to the stored
 * loader. releaseLoaders frees every stored loader and should be called when the list is no longer
 * shown.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.json_mapping.social.video.JsonVideo;

public class SocialProfileVideosAdapter extends ArrayAdapter<JsonVideo> 
{
	private List<JsonVideo> list;
	private final LayoutInflater inflater;
	private Activity mContext;
	private final ThumbnailListener thumbnailListener;
	private final List<View> entryViews;
	/**
	 * One loader per thumbnail view. Entries are added only when initialization succeeds, and
	 * getView looks them up for reused rows.
	 */
	private final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> thumbnailViewToLoaderMap;
		
	
	/**
	 * YouTube ids to mark as selected. In this adapter the list is only read, to draw the
	 * indicators, and setSelected shares the caller's list.
	 */
	private List<String> selected;
	
	public List<String> getSelected() {
		return selected;
	}

	public void setSelected(List<String> selected) {
		this.selected = selected;
	}

	public SocialProfileVideosAdapter(Activity activity, List<JsonVideo> listobject, SpiceManager sm) 
	{
		super(activity, android.R.layout.simple_list_item_single_choice, listobject);
		this.list = listobject;
		mContext = activity;
	
		thumbnailListener = new ThumbnailListener();
	    entryViews = new ArrayList<View>();
	    thumbnailViewToLoaderMap = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();
		
		inflater = mContext.getLayoutInflater();
		
		selected = new ArrayList<String>();
	}

	
	public void setList(List<JsonVideo> list){
		this.list.clear();
		this.list.addAll(list);
	}
	
	
	@Override
	public void clear() {
	    list.clear();
	}
	
	@Override
	public void add(JsonVideo object) {
	    list.add(object);
	}
	
	@Override
	public int getPosition(JsonVideo object) {
	    return list.indexOf(object);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public JsonVideo getItem(int pos) 
	{
		return pos < list.size() ? list.get(pos) : null;
	}
	
	public void removeAtPos(int pos) 
	{
		if(pos < list.size()){
			list.remove(pos);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{	
		JsonVideo video = getItem(position);
		
		final LinearLayout row;
        final ImageView ind;
     
		if(convertView == null)
		{
	        row = (LinearLayout)inflater.inflate(R.layout.social_video_element, null);
	        YouTubeThumbnailView t = (YouTubeThumbnailView)row.findViewById(R.id.video_cont);
	        // The tag must be set before initialize, because the success callback reads it to know
	        // which video to load.
	        t.setTag(video.getYoutube_id());
	        // Initialization finishes later through thumbnailListener; until then the view has no
	        // loader.
	        t.initialize("YOUR_YOUTUBE_API_KEY", thumbnailListener);

	        ind = (ImageView)row.findViewById(R.id.ind);
		}
		else{
			row = (LinearLayout)convertView;
			ind = (ImageView)row.findViewById(R.id.ind);
			YouTubeThumbnailView t = (YouTubeThumbnailView)row.findViewById(R.id.video_cont);
			// Videos without a YouTube id leave the reused thumbnail view as it was.
			if(video.getYoutube_id() != null){			
				YouTubeThumbnailLoader loader = thumbnailViewToLoaderMap.get(t);
				if (loader == null){
					// loader not ready yet: it picks up the id from the tag once initialized
					t.setTag(video.getYoutube_id());
				}
				else{			
					// Shows the placeholder while the loader fetches the new video's thumbnail.
					t.setImageResource(R.drawable.videocam);
					loader.setVideo(video.getYoutube_id());
				}
			}
	
		}
		
        // Always set in one direction or the other, because a reused row may still show another
        // video's state.
        if(selected.contains(video.getYoutube_id()))
		{
        	ind.setImageResource(R.drawable.ico_addimage);
		}
        else
        {
        	ind.setImageBitmap(null);
        }
        
		TextView title = (TextView)row.findViewById(R.id.title);  		
		title.setText(video.getTitle());
		
		return row;  
		
	}
	
	/**
	 * Releases every loader that is stored. The map is not cleared afterwards, so reused rows
	 * would still find these released loaders.
	 */
	public void releaseLoaders() {
	    for (YouTubeThumbnailLoader loader : thumbnailViewToLoaderMap.values()) {
	      loader.release();
	    }
	  }
	
	
	/**
	 * Returns the index of the first non-null video with the same id as jvi, or -1.
	 */
	public int search(JsonVideo jvi) 
	{
		int listpos = -1;
		for(JsonVideo li : list){
			if(li != null && li.getId() == jvi.getId()){
				listpos = list.indexOf(li); 
				break;
			}
		}
		return listpos;
	}
	
	/**
	 * Returns the id, not the index, of the first video whose YouTube id equals YId, or -1. Every
	 * video checked before a match must have a non-null YouTube id.
	 */
	public int getIdForYId(String YId) 
	{
		int listpos = -1;
		for(JsonVideo li : list){
			if(li != null && li.getYoutube_id().equals(YId)){
				listpos = li.getId(); 
				break;
			}
		}
		return listpos;
	}
	

	/**
	 * A single instance serves all rows. It handles both initialization of the views and the
	 * loaders' results.
	 */
	private final class ThumbnailListener implements
      YouTubeThumbnailView.OnInitializedListener,
      YouTubeThumbnailLoader.OnThumbnailLoadedListener {

    @Override
    public void onInitializationSuccess(
        YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
      // Registers itself for load results so errors can fall back to the placeholder.
      loader.setOnThumbnailLoadedListener(this);
      thumbnailViewToLoaderMap.put(view, loader);
      view.setImageResource(R.drawable.videocam);
      // A view initialized without a tag shows only the placeholder, because no video is
      // requested.
      if(view.getTag() != null){
    	  String videoId = (String) view.getTag();
          loader.setVideo(videoId);
      }
    }

    @Override
    public void onInitializationFailure(
        YouTubeThumbnailView view, YouTubeInitializationResult loader) {
      // No loader is stored for this view, so later reuse only updates its tag and never loads a
      // thumbnail.
      view.setImageResource(R.drawable.videocam);
    }

    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
    }

	@Override
	public void onThumbnailError(YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
		// A failed thumbnail falls back to the same placeholder used while loading.
		view.setImageResource(R.drawable.videocam);
	}
   }	

}

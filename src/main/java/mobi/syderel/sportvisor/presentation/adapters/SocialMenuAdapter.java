/*
 * Shows a list of menu entries as checkable rows, each with a title, an icon and extra text, and
 * colours the title when the entry is flagged red. The adapter reads and changes the list it was
 * built with directly: setList, clear, add and the lookups all act on that one object. None of
 * these methods redraws the list, so callers must call notifyDataSetChanged after changing
 * entries.
 */
package mobi.syderel.sportvisor.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.syderel.sportvisor.R;
import mobi.syderel.sportvisor.data.helpers.SocialMenuItem;
import mobi.syderel.sportvisor.presentation.views.CheckableLayout;

public class SocialMenuAdapter extends ArrayAdapter<SocialMenuItem> 
{
	private List<SocialMenuItem> list;
    private int selected = -1;
	private Activity context;

	public SocialMenuAdapter(Activity activity, List<SocialMenuItem> listobject) 
	{
		super(activity, android.R.layout.simple_list_item_single_choice, listobject);
		this.list = listobject;
		context = activity;
	}

	
	/**
	 * Empties the held list and then copies the given entries into it, so the list shared with the
	 * superclass stays the same object.
	 */
	public void setList(List<SocialMenuItem> list){
		this.list.clear();
		this.list.addAll(list);
	}
	
	
	@Override
	public void clear() {
	    list.clear();
	}
	
	@Override
	public void add(SocialMenuItem object) {
	    list.add(object);
	}
	
	@Override
	public int getPosition(SocialMenuItem object) {
	    return list.indexOf(object);
	}
	
	@Override
	public int getCount() 
	{
		return list.size();
	}
	
	@Override
	public SocialMenuItem getItem(int pos) 
	{
		return list.get(pos);
	}
	
	/**
	 * Returns the index of the first entry whose name equals iname, or -1 when there is none;
	 * every entry checked must have a non-null name.
	 */
	public int getPosByName(String iname) 
	{
		int pos = -1;
		for(SocialMenuItem st : list)
		{
			if(st.getName().equals(iname))
			{
				pos = list.indexOf(st);
				break;
			}
		}
		
		return pos;
	}
	
	/**
	 * Same scan as getPosByName, but returns the entry itself, or null when no name matches.
	 */
	public SocialMenuItem getItemByName(String iname) 
	{
		SocialMenuItem it = null;
		for(SocialMenuItem st : list)
		{
			if(st.getName().equals(iname))
			{
				it = st;
				break;
			}
		}
		
		return it;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
		CheckableLayout row = null;  

			// A new row is inflated on every call and convertView is ignored, so a red title from
			// an earlier entry can never carry over to a row that is not red.
			row = (CheckableLayout)context.getLayoutInflater().inflate(R.layout.social_menu_item, null);

        SocialMenuItem item = list.get(position);  

        TextView title = (TextView)row.findViewById(R.id.title);  
        ImageView iv = (ImageView)row.findViewById(R.id.image);
        TextView addinfo = (TextView)row.findViewById(R.id.addinfo);  
        
		
		title.setText(item.getTitle());
		iv.setImageResource(item.getIcon());
		addinfo.setText(item.getAddInfo());
		
		// The colour is only ever set here, so rows that are not flagged keep the layout's default
		// colour.
		if(item.isRed()){
			title.setTextColor(context.getResources().getColor(R.color.dark_red));
		}
   
		return row;  
	}
}

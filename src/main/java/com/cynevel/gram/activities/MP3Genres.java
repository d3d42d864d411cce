/*
 * Lists the genres held in MP3PlayerApp.mGenres and lets the user change the saved genre. The
 * saved genre is a list position from MP3Prefs, and the adapter highlights the row at that
 * position. A tap shows an interstitial. If a different row was picked, its position is saved, the
 * list redrawn and MP3Loader started, and this screen closes. Tapping the current genre changes
 * nothing.
 */
package com.cynevel.gram.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.cynevel.gram.MP3PlayerApp;
import com.cynevel.gram.MP3Prefs;
import com.cynevel.gram.R;
import com.cynevel.gram.objects.MP3Genre;

public class MP3Genres extends Activity implements AdapterView.OnItemClickListener
{
	public static final String TAG = "MP3Genres";

	private ListView mList;
	private GenreListAdapter mAdapter;
	private AdView mAd;
	
	private static final int MENU_ITEM_CLOSE    		= 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.genres);

		mList = (ListView) findViewById(R.id.list);
		// A transparent cache hint stops the list from filling rows with a solid colour while
		// scrolling.
		mList.setCacheColorHint(0x00000000);
		// No divider is drawn, so rows are told apart only by their own bar backgrounds.
		mList.setDividerHeight(0);
		mList.setOnItemClickListener(this);
		
		mAdapter = new GenreListAdapter(this);
		mList.setAdapter(mAdapter);
		
		mAd = (AdView)findViewById(R.id.admob);
		mAd.loadAd(new AdRequest());
	}

	@Override 
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_CLOSE, 0, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
        case MENU_ITEM_CLOSE:
        	MP3PlayerApp.close(this);
            break;
        default:
        	ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
	
	@Override
	public void onItemClick(AdapterView<?> adp, View view, int pos, long id) 
	{
		// Shown on every tap, including a tap on the genre already chosen.
		MP3PlayerApp.interstitial(this);

		// The genre is stored as a row position, so it only means the same genre while mGenres
		// keeps its order.
		if (pos != MP3Prefs.getGenre(this)){
			MP3Prefs.setGenre(this, pos);
			updateList();
			startApp();
		}
	}
	
	public void startApp()
	{
		// finish after starting the loader keeps this screen off the back stack.
		Intent intent = new Intent(this, MP3Loader.class);
		startActivity(intent);
		finish();
	}
	
	public void updateList()
	{
		mAdapter.notifyDataSetChanged();
	}
	
	public class GenreListAdapter extends BaseAdapter
	{
	    Context mContext;
	    
	    public GenreListAdapter(Context c) 
	    {
	        mContext = c;
	    }

	    public int getCount() 
	    {
	    	// A null genre list counts as empty, so the list shows no rows.
	    	return MP3PlayerApp.mGenres != null ? MP3PlayerApp.mGenres.size() : 0;
	    }

	    public Object getItem(int position) 
	    {
	    	// Out-of-range positions give null rather than throwing.
	    	return ((getCount() == 0) || (position < 0) || (position >= getCount())) ? null : MP3PlayerApp.mGenres.get(position);
	    }

	    public long getItemId(int position) 
	    {
	    	return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View row = convertView;
	        // A recycled row is reused and only a new one is inflated, so every field below must
	        // be reset on each call.
	        if (row == null) 
	        	row = getLayoutInflater().inflate(R.layout.genres_list, null);
	        
	        FrameLayout lyContainer = (FrameLayout)row.findViewById(R.id.container);
	        TextView tvTitle = (TextView)row.findViewById(R.id.title);
	        	       
	        MP3Genre item = (MP3Genre)getItem(position);
	        // For a null item the title is not set, so a recycled row keeps its old text.
	        if (item != null){
	        	String title = item.title;
	        	tvTitle.setText(title);
	        }
				        
	        // Decided for each row on every redraw, so after notifyDataSetChanged the highlight
	        // moves to the newly saved position.
	        if (position == MP3Prefs.getGenre(mContext)){
	        	tvTitle.setTextColor(Color.BLACK);
	        	lyContainer.setBackgroundResource(R.drawable.bar_active);
	        }
	        else{
	        	tvTitle.setTextColor(Color.WHITE);
	        	lyContainer.setBackgroundResource(R.drawable.bar_normal);
	        }
	        
	        return row;
	    }
	}
}

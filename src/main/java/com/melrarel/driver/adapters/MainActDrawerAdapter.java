/*
 * Supplies navigation drawer rows from two parallel arrays, a title and a drawable resource for
 * each item, styled with a font loaded from assets once per adapter. The item count comes from the
 * titles array handed to ArrayAdapter, and each getView call builds a new row rather than reusing
 * one.
 */
package com.melrarel.driver.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrarel.driver.R;

/**
 * Adapter for the navigation drawer list; each row shows an icon and a title.
 */
public class MainActDrawerAdapter extends ArrayAdapter {
	String[] value;
	int[] images;
	Typeface oswaldLight;
	Context context;
	/**
	 * images must have at least as many entries as items, because getView indexes both arrays with
	 * the same position; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public MainActDrawerAdapter(Context mcontext, String[] items,final int[] images) {
		super(mcontext, R.layout.dwarer_menu_row, R.id.tvDrawerCellTitle, items);
		 this.context=mcontext;
		 this.oswaldLight = Typeface.createFromAsset(this.context.getAssets(), "fonts/Oswald-Light.ttf");
		 
		 this.images=images;
		 this.value=items;
	}

	/**
	 * convertView is ignored, so every call inflates a new row and sets its typeface again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.dwarer_menu_row,parent,false);
		 
		ImageView rowImage=(ImageView)rowView.findViewById(R.id.ivDrawerCellImage);
		TextView tvDrawerCellTitle=(TextView)rowView.findViewById(R.id.tvDrawerCellTitle);
		tvDrawerCellTitle.setTypeface(oswaldLight);
        
		rowImage.setImageResource(images[position]);
		tvDrawerCellTitle.setText(value[position]);
		return rowView;
	}
}

/*
 * Adapter behind the slide menu. getCount and getItem read the NavDrawerItem list passed in, and
 * item ids are the positions themselves. getView fills a drawer_list_item row with the item's icon
 * resource and title in the app's regular font. The list is kept by reference, so later changes to
 * it show after notifyDataSetChanged.
 */
package com.telravia.slidermenu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telravia.comman.CommanClass;
import com.telravia.happycash.R;

import java.util.ArrayList;

// draws each slide menu row's icon and title
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private Typeface Set_font_R;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		// The font is loaded once here and reused for every row.
		Set_font_R = CommanClass.SetFontRegular(context);
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Its icon, text and font are set again every time, so
		// no values from an earlier position remain.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

		imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
		txtTitle.setText(navDrawerItems.get(position).getTitle());
		txtTitle.setTypeface(Set_font_R);

		return convertView;
	}
}

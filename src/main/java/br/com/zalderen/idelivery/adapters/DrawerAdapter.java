/*
 * Binds drawer menu entries, each an icon resource and a title, into recycled cells whose views
 * are cached in a ViewHolder tag. The list can be swapped with setContent.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DrawerItem> mDrawerItems;
	private LayoutInflater mInflater;
	
	public DrawerAdapter(Context context, ArrayList<DrawerItem> drawerItems) {
		this.mContext = context;
		this.mDrawerItems = drawerItems;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Caches the icon and title views found in the cell, and is stored as the cell's tag.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.fragment_menu_drawer_cell, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_drawer_icon_iv);
			holder.title = (TextView) convertView.findViewById(R.id.menu_drawer_title_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Icon and title are both set on every bind, so a recycled cell never shows a previous
		// entry.
		if(this.mDrawerItems.size() > 0) {
			DrawerItem item = this.mDrawerItems.get(position);
			
			holder.icon.setImageResource(item.icon);
			holder.title.setText(item.title);						
		}
		
		return convertView;
	}
	
	/**
	 * Only the reference is replaced; the list redraws after notifyDataSetChanged.
	 */
	public void setContent(ArrayList<DrawerItem> drawerItems) {
		this.mDrawerItems = drawerItems;
	}

}

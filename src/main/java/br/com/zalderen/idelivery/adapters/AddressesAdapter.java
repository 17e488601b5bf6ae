/*
 * Supplies address rows to a sticky-header list, with one header kind for delivery addresses and
 * one for take-away addresses. getHeaderId and getHeaderView both read each address's takeAway
 * flag, so a header's id and its text always agree. getView reuses rows through ViewHolder tags
 * and rebuilds both text lines and the selection background on every bind. The list is held by
 * reference and can be swapped with setContent.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.Address;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AddressesAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	
	private Context mContext;
	private ArrayList<Address> mAddresses;
	private LayoutInflater mInflater;
	
	public AddressesAdapter(Context context, ArrayList<Address> addresses) {
		this.mContext = context;
		this.mAddresses = addresses;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return this.mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is replaced or reordered.
		return (long) position;
	}

	public static class ViewHolder {
		public TextView firstLine;
		public TextView secondLine;
	}
	
	class HeaderViewHolder {
		LinearLayout rootLayout;
		TextView productGroupName;
	}
	 

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_product_header , parent, false);
			holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.products_header_layout);
			holder.productGroupName = (TextView)convertView.findViewById(R.id.products_header_data);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// An address with takeAway false gets adress_for_delivery, and one with takeAway true gets
		// adress_on_local.
		holder.productGroupName.setText(!this.mAddresses.get(position).takeAway ? R.string.adress_for_delivery : R.string.adress_on_local);
		
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Take-away gives 1 and delivery gives 0. The list library puts one header over each run
		// of adjacent items that share an id, so addresses sorted by takeAway show two headers.
		return this.mAddresses.get(position).takeAway ? 1 : 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.fragment_address_cell, null);
			
			holder.firstLine = (TextView) convertView.findViewById(R.id.address_cell_first_line);
			holder.secondLine = (TextView) convertView.findViewById(R.id.address_cell_second_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(this.mAddresses.size() > 0) {
			Address address = this.mAddresses.get(position);
			
			// Both branches set a color, so a recycled row never keeps the previous address's
			// highlight.
			if(address.isSelected) {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selectedListItemColor));
			} else {
				convertView.setBackgroundColor(mContext.getResources().getColor(R.color.unSelectedListItemColor));
			}
						
			Typeface roboBold = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
			Typeface roboRegular = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");
			
			// Street "Rua A", number 10 and complement "B" give "Rua A, 10/B", while an empty
			// complement gives "Rua A, 10". Because equals is called on complement, it must not be
			// null.
			String firstRow = address.street + ", ";
			
			firstRow += address.number;
			if(!address.complement.equals(""))
				firstRow += "/" + address.complement;
			
			String secondRow = address.district + ", " + address.city;
			
			holder.firstLine.setText(firstRow);
			holder.firstLine.setTypeface(roboBold);
			holder.secondLine.setText(secondRow);
			holder.secondLine.setTypeface(roboRegular);						
		}
		
		return convertView;
	}
	
	/**
	 * Only the reference is replaced; the list redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setContent(ArrayList<Address> addresses) {
		this.mAddresses = addresses;
	}

}

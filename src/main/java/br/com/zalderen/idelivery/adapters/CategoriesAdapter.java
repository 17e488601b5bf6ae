/*
 * Binds categories to cells, showing each name in bold and, in grid mode, an image fetched with
 * Universal Image Loader. The isList flag, fixed at construction, decides whether the image view
 * is shown at all. Each new cell gets a layout listener that narrows the name horizontally while a
 * word is broken across lines. Rows are reused through ViewHolder tags, and the list can be
 * swapped with setContent.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.Category;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<Category> mCategories;
	private boolean isList = false;
	private LayoutInflater mInflater;
    /**
     * These options cache images in memory and on disc, respect EXIF orientation, and show
     * bg_category while an image loads.
     */
    DisplayImageOptions options;

    public CategoriesAdapter(Context context, ArrayList<Category> categories, boolean isList) {
		this.mContext = context;
		this.mCategories = categories;
		this.isList = isList;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .showImageOnLoading(R.drawable.bg_category)
        .build();
	}
	
	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return (long) position;
	}

	@Override
	public int getViewTypeCount() {
		// Every cell has the same layout, so one view type covers any number of categories, also
		// after setContent brings a longer list.
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A recycled view may come from any position; getView binds it again.
		return 0;
	}

	public static class ViewHolder {
		public TextView categoryName;
		public ImageView categoryImage;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.fragment_category_cell, null);
			
			holder.categoryName = (TextView) convertView.findViewById(R.id.categories_cell_name_tv);
			holder.categoryImage =  (ImageView) convertView.findViewById(R.id.categories_cell_img);

			convertView.setTag(holder);
			// Registered once per cell and before any setText, so the layout pass that places new
			// text runs the shrink check.
			listenForLayoutChanges(holder.categoryName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every call binds the cell, so a recycled cell shows its new category.
		if(this.mCategories.size() > 0) {
			Category category = this.mCategories.get(position);
			
			// The font is read from the assets on every bind.
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
			holder.categoryName.setText(category.getName());
			holder.categoryName.setTypeface(typeFace);

			if(isList) {
				// List mode hides the image entirely, so the row shows only the name.
				holder.categoryImage.setVisibility(View.GONE);
			} else {
				holder.categoryImage.setVisibility(View.VISIBLE);
				if(category.getImageURL() != null && !category.getImageURL().equals("")) {
					// The listener shows place_holder_restaurant when loading starts, when it
					// fails, and when the bitmap comes back null. A load that completes with a
					// bitmap leaves the loaded image in place.
					ImageLoader.getInstance().displayImage(category.getImageURL(), holder.categoryImage, this.options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String url, View view) {
							holder.categoryImage.setImageResource(R.drawable.place_holder_restaurant);
							Log.i("CategoriesAdapter", "Loading image" );
						}

						@Override
						public void onLoadingFailed(String url, View view,
								FailReason failReason) {
							holder.categoryImage.setImageResource(R.drawable.place_holder_restaurant);
						}

						@Override
						public void onLoadingComplete(String url, View view,
								Bitmap loadedImage) {
							if(loadedImage == null) {
								holder.categoryImage.setImageResource(R.drawable.place_holder_restaurant);
							}								
						}

						// Nothing is done on cancel, so the view keeps whatever image it had.
						@Override
						public void onLoadingCancelled(String url, View view) {
							
						}
					}, null);
				} else {
					// A null or empty URL shows the placeholder, which also replaces any image
					// left by the cell's previous category.
					holder.categoryImage.setImageResource(R.drawable.place_holder_restaurant);
				}
			}
		}
		
		return convertView;
	}
	
	/**
	 * Only the reference is swapped; the list redraws after notifyDataSetChanged.
	 */
	public void setContent(ArrayList<Category> categories) {
		this.mCategories = categories;
	}
	
	@TargetApi(11)
    public void listenForLayoutChanges(TextView titleTextView) {

        titleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            // Requires API 11.
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                TextView textView = (TextView)view;
                // Words are counted by splitting on single spaces, so "Pizza Doce" counts 2. If
                // that text spans 3 lines, some word has been broken.
                int wordCount = textView.getText().toString().split(" ").length;

                if(textView.getLineCount() > wordCount) {
                     // Each time the check holds, the scale drops to 80% of its current value: 1.0
                     // becomes 0.8, then 0.64 on a later layout if a word is still split.
                     float scale = textView.getTextScaleX() * 0.8F;
                     textView.setTextScaleX(scale);
                }
            }
        });

    }
	
}

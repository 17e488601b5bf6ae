/*
 * Supplies rows for a restaurant list. getView fills a recycled cell with the name, the category,
 * a logo loaded through Universal Image Loader with a placeholder fallback, and an open or closed
 * badge. getCount, getItem and getItemId read mRestaurants directly, so the list installed by
 * setContent is what the view shows. setContent does not notify the view, so any refresh has to be
 * triggered separately.
 */
package br.com.zalderen.idelivery.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.Restaurant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class RestaurantsAdapter extends ArrayAdapter<Restaurant> {
    private ArrayList<Restaurant> mRestaurants;
    private Context mContext;
    private LayoutInflater mInflater;
    private Typeface tfTitle;
    private Typeface tfCat;
    private boolean isExpanded = false;

    DisplayImageOptions options;

    public RestaurantsAdapter(Context context, int resource, ArrayList<Restaurant> restaurants, boolean expanded) {
        // The parent receives the same list, but the resource id is not used for cells; getView
        // inflates its own layout.
        super(context, resource, restaurants);
        mContext = context;
        mRestaurants = restaurants;
        isExpanded = expanded;

        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // These options are passed to every logo load: bitmaps are cached in memory and on disk,
        // and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        // The fonts are loaded once here and assigned only when a cell is first inflated.
        tfTitle = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
        tfCat = Typeface.createFromAsset(mContext.getAssets(), "RobotoCondensed-Light.ttf");
    }

    @Override
    public int getCount() {
        // Overridden so the count follows mRestaurants, including after setContent replaces it.
        return mRestaurants.size();
    }

    @Override
    public Restaurant getItem(int position) {
        return mRestaurants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mRestaurants.get(position).getId();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        View returnView = view;
        if (view == null) {
            viewHolder = new ViewHolder();
            // A null parent means the root layout params of the cell file are not applied against
            // the list.
            returnView = mInflater.inflate(R.layout.fragment_restaurant_cell, null);

            viewHolder.restaurantName = (TextView) returnView.findViewById(R.id.restaurants_cell_name);
            viewHolder.restaurantCategory = (TextView) returnView.findViewById(R.id.restaurants_cell_category);
            viewHolder.restaurantLogo = (ImageView) returnView.findViewById(R.id.restaurants_cell_logo);
            viewHolder.restaurantMessage = (TextView) returnView.findViewById(R.id.restaurants_cell_message);
            viewHolder.restaurantState = (ImageView) returnView.findViewById(R.id.restaurants_cell_state_img);
            viewHolder.restaurantStateText = (TextView) returnView.findViewById(R.id.restaurants_cell_state_tv);

            //set custom fonts
            viewHolder.restaurantName.setTypeface(tfTitle);
            viewHolder.restaurantCategory.setTypeface(tfCat);

            returnView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (mRestaurants.size() > 0) {
            Restaurant mRestaurant = mRestaurants.get(position);
            viewHolder.restaurantName.setText(mRestaurant.getName());
            viewHolder.restaurantCategory.setText(mRestaurant.getCategory());

            //Set default image
            viewHolder.restaurantLogo.setImageResource(R.drawable.place_holder_restaurant);
            final ViewHolder holder = viewHolder;
            // The listener puts the placeholder back when loading starts, when it fails, and when
            // it completes with a null bitmap; a cancelled load leaves the view as it was. The
            // final null means no progress listener is used.
            ImageLoader.getInstance().displayImage(mRestaurant.getLogoURL(), viewHolder.restaurantLogo, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.restaurantLogo.setImageResource(R.drawable.place_holder_restaurant);
                    Log.i("CategoriesAdapter", "Loading image");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.restaurantLogo.setImageResource(R.drawable.place_holder_restaurant);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage == null){
                        holder.restaurantLogo.setImageResource(R.drawable.place_holder_restaurant);
                    }
                }

            }, null);

            // Each branch sets the icon, the text and the colour together, so a recycled cell
            // never keeps part of another restaurant's state.
            if (mRestaurant.isOpen()) {
                viewHolder.restaurantState.setImageResource(R.drawable.clock_open);
                viewHolder.restaurantStateText.setText(R.string.restaurant_open);
                viewHolder.restaurantStateText.setTextColor(mContext.getResources().getColor(R.color.CellStatusTextOpen));
            } else {
                viewHolder.restaurantState.setImageResource(R.drawable.clock_closed);
                viewHolder.restaurantStateText.setText(R.string.restaurant_closed);
                viewHolder.restaurantStateText.setTextColor(mContext.getResources().getColor(R.color.CellStatusTextClosed));
            }

        }

        return returnView;
    }

    /**
     * Caches a restaurant cell's child views in its tag, so lookups happen only on first
     * inflation.
     */
    public static class ViewHolder {
        public TextView restaurantName;
        public TextView restaurantCategory;
        public TextView restaurantMessage;
        public ImageView restaurantState;
        public TextView restaurantStateText;
        public ImageView restaurantBackground;
        public ImageView restaurantLogo;
    }

    /**
     * The new list becomes the one read by count, item and view lookups, and it is not copied.
     */
    public void setContent(ArrayList<Restaurant> restaurants){
        mRestaurants = restaurants;
    }
}

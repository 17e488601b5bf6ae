/*
 * Supplies rows and group headers for a sticky-header product list. getView fills a recycled cell
 * with the name, details, an optional Picasso-loaded image, a formatted price and availability
 * shading, while getHeaderId and getHeaderView group rows by group name. filter() narrows the
 * displayed list in place by matching name or details against the auxProducts copy, then notifies
 * the view. Because filter clears mProducts, it also changes the list passed to the constructor or
 * to setContent. A positive swipePosition suppresses headers, and isExpanded decides whether any
 * image is loaded.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.Product;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Backs a sticky-header product list. mProducts is the list on screen and is the caller's own
 * list, while auxProducts is a copy taken at construction or by setContent that filter() rebuilds
 * from.
 */
public class ProductsAdapter extends BaseAdapter implements StickyListHeadersAdapter{
    private ArrayList<Product> mProducts;
    private List<Product> auxProducts = null;
    private Context mContext;
    private LayoutInflater mInflater;
    private Typeface tfTitle;
    private Typeface tfCat;
    /**
     * When false, getView hides every image area and starts no download, whatever URLs the product
     * carries.
     */
    private boolean isExpanded = false;
    /**
     * Only its sign is tested, in getHeaderView: any value above zero turns headers off.
     */
    private int swipePosition;

    DisplayImageOptions options;

    public ProductsAdapter(Context context, ArrayList<Product> products, boolean expanded,int swipePosition) {
        mContext = context;
        mProducts = products;
        //Create a copy of products
        auxProducts = new ArrayList<Product>();
        // The copy has to be separate from mProducts, because filter() clears mProducts before
        // refilling it from auxProducts; if both pointed at one list, a filter would empty its own
        // source.
        auxProducts.addAll(mProducts);
        isExpanded = expanded;
        this.swipePosition = swipePosition;

        // The same inflater builds both product cells and header views.
        mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();

        // The typefaces are loaded once per adapter and applied only when a cell is first
        // inflated, so binding a recycled cell does not reload font assets.
        tfTitle = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Bold.ttf");
        tfCat =  Typeface.createFromAsset(mContext.getAssets(),"RobotoCondensed-Light.ttf");
    }


    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mProducts.get(position).getId();
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        // Each call returns a fresh empty View that is never recycled, so no group title is shown.
        if(swipePosition > 0){
            //no header in swipe list view
            return new View(parent.getContext());
        }
        HeaderViewHolder holder;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.fragment_product_header, parent, false);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.products_header_layout);
            holder.productGroupName = (TextView) view.findViewById(R.id.products_header_data);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The header's text comes from the row at the given position; the sticky list decides
        // which row that is from getHeaderId.
        holder.productGroupName.setText(mProducts.get(position).getGroupName());

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose group names are equal get the same id and therefore share one header. For
        // example, rows 0 to 3 all in "Pizzas" yield one id and one header. Two different names
        // with equal hash codes would also share a header.
        return mProducts.get(position).getGroupName().hashCode();
    }


    @Override
    public boolean isEnabled(int i) {
        // A row is clickable only when isBanner is exactly "N" and getIsAvailable() is 1. A banner
        // row ("Y"), or a product with availability 0 or 2, is disabled.
        return (!mProducts.get(i).isBanner.equals("N") || mProducts.get(i).getIsAvailable() != 1) ? false : true;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        View returnView = view;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent is what the InflateParams suppression above covers; the
            // root layout params of the cell file are not resolved against the list.
            returnView = mInflater.inflate(R.layout.fragment_product_cell, null);

            viewHolder.productCell = (RelativeLayout) returnView.findViewById(R.id.product_cell_rl);
            viewHolder.productName = (TextView) returnView.findViewById(R.id.product_cell_name_tv);
            viewHolder.productPrice = (TextView) returnView.findViewById(R.id.product_cell_price_tv);
            viewHolder.productPriceCurrency = (TextView) returnView.findViewById(R.id.product_cell_price_currency_tv);
            viewHolder.productDetails = (TextView) returnView.findViewById(R.id.product_cell_details_tv);
            viewHolder.productAvailable = (TextView) returnView.findViewById(R.id.product_cell_available_tv);
            viewHolder.productImg = (ImageView) returnView.findViewById(R.id.product_cell_img);
            viewHolder.productImageLayout = (RelativeLayout) returnView.findViewById(R.id.product_cell_img_layout);
            viewHolder.productLayoutPortrait = (RelativeLayout) returnView.findViewById(R.id.product_cell_img_portrait_layout);
            viewHolder.productImgPortrait = (ImageView) returnView.findViewById(R.id.product_cell_img_portrait);
            viewHolder.progressBarLandscape = (ProgressBar) returnView.findViewById(R.id.product_progress_landscape);
            viewHolder.progressBarPortrait = (ProgressBar) returnView.findViewById(R.id.product_progress_portrait);

            //set custom fonts
            viewHolder.productName.setTypeface(tfTitle);
            viewHolder.productDetails.setTypeface(tfCat);

            returnView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // With an empty list the view is returned unfilled, holding whatever a previous bind left
        // in it.
        if (!mProducts.isEmpty()) {
            Product product = mProducts.get(position);
            viewHolder.productName.setText(product.getName());
            viewHolder.productDetails.setText(product.getDetails());
            //reset images
            viewHolder.productImg.setVisibility(View.GONE);
            viewHolder.productImgPortrait.setVisibility(View.GONE);
            viewHolder.productLayoutPortrait.setVisibility(View.GONE);
            viewHolder.productImageLayout.setVisibility(View.GONE);
            viewHolder.progressBarLandscape.setVisibility(View.GONE);
            viewHolder.progressBarPortrait.setVisibility(View.GONE);

            //download product image
            if (isExpanded && product.getImgURL() != null && !product.getImgURL().equals("")) {
                //Landscape image
                viewHolder.productImageLayout.setVisibility(View.VISIBLE);
                viewHolder.productImg.setVisibility(View.VISIBLE);
                viewHolder.progressBarLandscape.setVisibility(View.VISIBLE);
                // The holder is copied into a final local so the anonymous callback can capture
                // it.
                final ViewHolder holder = viewHolder;
                // The spinner is hidden once the load ends, whether it succeeds or fails.
                Picasso.with(mContext).load(product.getImgURL()).into(viewHolder.productImg, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBarLandscape.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBarLandscape.setVisibility(View.GONE);
                    }
                });

            } else if (isExpanded && product.imgURLPortrait != null && !product.imgURLPortrait.equals("")) {
                //Fixed portrait image
                viewHolder.productLayoutPortrait.setVisibility(View.VISIBLE);
                viewHolder.productImgPortrait.setVisibility(View.VISIBLE);
                viewHolder.progressBarPortrait.setVisibility(View.VISIBLE);
                final ViewHolder holder = viewHolder;
                // fit() scales the image to the ImageView's measured size, so Picasso waits until
                // the view has been laid out.
                Picasso.with(mContext).load(product.imgURLPortrait).fit().into(viewHolder.productImgPortrait, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBarPortrait.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.progressBarPortrait.setVisibility(View.GONE);
                    }
                });
            }

            //Set price
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            NumberFormat formatDecimal = NumberFormat.getNumberInstance(Locale.getDefault());
            // Setting the minimum and the maximum to the currency's default fraction digits fixes
            // the digit count. With 2 digits, 10 prints as "10.00" in a US locale or "10,00" in a
            // Brazilian one.
            formatDecimal.setMaximumFractionDigits(format.getCurrency().getDefaultFractionDigits());
            formatDecimal.setMinimumFractionDigits(format.getCurrency().getDefaultFractionDigits());
            viewHolder.productPrice.setText(formatDecimal.format(product.getPrice()));
            viewHolder.productPrice.setTypeface(tfTitle);
            viewHolder.productPriceCurrency.setText(format.getCurrency().getSymbol() + " ");
            viewHolder.productPriceCurrency.setTypeface(tfTitle);
            // Both price views are made visible before the check because a recycled cell may still
            // be invisible from an earlier row.
            viewHolder.productPrice.setVisibility(View.VISIBLE);
            viewHolder.productPriceCurrency.setVisibility(View.VISIBLE);
            // Any value other than exactly "Y" hides the price. INVISIBLE rather than GONE keeps
            // the cell layout the same size.
            if(!product.showPrice.equals("Y")){
                viewHolder.productPrice.setVisibility(View.INVISIBLE);
                viewHolder.productPriceCurrency.setVisibility(View.INVISIBLE);
            }

            // Only 0 dims the cell to 40% and shows the unavailable label; every other value is
            // drawn as available, even though isEnabled also disables values other than 1.
            if (product.getIsAvailable() == 0) {
                viewHolder.productCell.setAlpha((float) 0.4);
                viewHolder.productAvailable.setVisibility(View.VISIBLE);
            } else {
                viewHolder.productCell.setAlpha((float) 1.0);
                viewHolder.productAvailable.setVisibility(View.GONE);
            }
        }
        return returnView;
    }

    /**
     * Caches the child views of a product cell in the cell's tag, so findViewById runs only when
     * the cell is first inflated.
     */
    public static class ViewHolder {
        public RelativeLayout productCell;
        public TextView productName;
        public TextView productPrice;
        public TextView productPriceCurrency;
        public TextView productDetails;
        public TextView productAvailable;
        public ImageView productImg;
        public RelativeLayout productImageLayout;
        public ImageView productImgPortrait;
        public ProgressBar progressBarLandscape;
        public ProgressBar progressBarPortrait;
        public RelativeLayout productLayoutPortrait;
    }

    /**
     * This swaps the displayed list and the copy that a later filter() works from, without
     * notifying the list view.
     */
    public void setContent(ArrayList<Product> products){
        mProducts = products;
        auxProducts = new ArrayList<Product>(products);
    }

    /**
     * Matching ignores case, using the default locale, and looks for a substring of the name or
     * the details. For example, "PIZ" becomes "piz" and keeps "Pizza Calabresa". Survivors keep
     * their order from auxProducts. An empty string restores every product.
     */
    public void filter(String searchString){
        String lowerCaseString = searchString.toLowerCase(Locale.getDefault());
        mProducts.clear();
        if (lowerCaseString.length() == 0) {
            mProducts.addAll(auxProducts);
        }else{
            for(Product product : auxProducts){
                if(product.getName().toLowerCase(Locale.getDefault()).contains(lowerCaseString) || product.getDetails().toLowerCase(Locale.getDefault()).contains(lowerCaseString))
                    mProducts.add(product);
            }
        }
        // Unlike setContent, this refreshes the list view itself.
        notifyDataSetChanged();
    }

    private class HeaderViewHolder {
        TextView productGroupName;
        LinearLayout rootLayout;
    }
}

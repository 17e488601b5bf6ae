/*
 * Lists the products of an order, one row each with quantity and name, a subtotal, and optionally
 * the chosen complements and observations. Two flags set at construction decide whether the
 * complement column and the observation line are filled. Complements are written as two HTML
 * texts, names on the left and fees on the right, built line by line so each fee sits beside its
 * complement. The subtotal is the unitary price times quantity minus the complement fees summed
 * while that column is built, so the figure depends on whether complements are shown.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.ProductComplement;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderProductsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<OrderProduct> mProducts;
    private LayoutInflater mInflater;
    private boolean mShowComplements = false;
    private boolean mShowObservations = false;
    /**
     * Bold is used for titles and the subtotal, and regular for complement, fee and observation
     * text; each font is loaded once per adapter.
     */
    Typeface tfTitle, tfComp;

    public OrderProductsAdapter(Context context, ArrayList<OrderProduct> products, boolean showComplements, boolean showObservations) {
        this.mContext = context;
        this.mProducts = products;
        this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mShowComplements = showComplements;
        this.mShowObservations = showObservations;
        tfTitle = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Bold.ttf");
        tfComp = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Regular.ttf");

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
        return (long) position;
    }


    public static class ViewHolder {
        public TextView productName;
        public TextView productSubtotal;
        public LinearLayout compLayout;
        public TextView compName;
        public TextView aditionalFee;
        public TextView obs;

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The currency comes from the pt-BR locale, but digits use the device's default number
        // format with the currency's fraction digits, which is two for the real. So 34 shows as
        // 34.00 or 34,00 depending on the device locale.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));


        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        formatter.setMaximumFractionDigits(currencyFormat.getCurrency().getDefaultFractionDigits());
        formatter.setMinimumFractionDigits(currencyFormat.getCurrency().getDefaultFractionDigits());


        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.fragment_order_product_cell,
                    null);

            holder.productName = (TextView) convertView.findViewById(R.id.orders_content_title);
            holder.productSubtotal = (TextView) convertView
                    .findViewById(R.id.orders_content_price);

            holder.compLayout = (LinearLayout) convertView
                    .findViewById(R.id.orders_content_complements_layout);
            holder.compName = (TextView) convertView
                    .findViewById(R.id.orders_content_complements);
            holder.compName.setTypeface(tfComp);
            holder.aditionalFee = (TextView) convertView.findViewById(R.id.orders_content_complements_price);
            holder.aditionalFee.setTypeface(tfComp);

            holder.obs = (TextView) convertView.findViewById(R.id.order_product_cell_complement_obs_tv);
            holder.obs.setTypeface(tfComp);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (this.mProducts.size() > 0) {
            OrderProduct product = this.mProducts.get(position);

            // Both branches set a color, so a recycled row drops the previous product's highlight.
            if (product.isSelected()) {
                convertView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.selectedListItemColor));
            } else {
                convertView.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.unSelectedListItemColor));
            }



            holder.productName.setText(String.valueOf(product.getQuantity())
                    + "x " + product.getName());
            holder.productName.setTypeface(tfTitle);

            // This stays 0 when complements are hidden, so the subtotal is then the full unitary
            // price times quantity.
            double aditionalFeeTotal = 0.0;
            if (this.mShowComplements) {

                holder.compLayout.setVisibility(View.VISIBLE);

                ArrayList<ComplementType> complementTypes = product
                        .getComplementTypes();

                String compNames = "";
                String aditionalFees = "";
                for (ComplementType complementType : complementTypes) {

                    // This is reset for each complement type, so a group title prints at the start
                    // of each type and again whenever the title changes between shown complements.
                    String lastComplementGroupName = "";
                    for (ProductComplement complement : complementType
                            .getComplements()) {

                        // Only complements chosen at least once are listed.
                        if (complement.quantity > 0) {

                            if (!complement.getComplementGroupTitle().equals(
                                    lastComplementGroupName)) {
                                lastComplementGroupName = complement
                                        .getComplementGroupTitle();
                                compNames += "<b>" + lastComplementGroupName
                                        + "</b>" + "<br/>";
                                // A blank fee line matches the bold title line, keeping both
                                // columns aligned.
                                aditionalFees += "<br/>";
                            }

                            compNames += String.valueOf(complement.quantity)
                                    + "x " + complement.getName() + "<br/>";

                            // A fee line is printed when any of the three fee fields is positive;
                            // otherwise a blank line keeps the columns aligned.
                            if (complement.getAdditionalFee() > 0 || complement.cachedAdditionalFee > 0 || complement.highestFee > 0) {

                                double aditionalFee = 0.0;

                                // With chargeByHighestPrice "1", the fee is highestFee times the
                                // complement quantity; otherwise it is getAdditionalFee alone.
                                // Either way it is then multiplied by the product quantity. For
                                // example, highestFee 5, complement quantity 2 and product
                                // quantity 3 give 30.
                                if(complement.chargeByHighestPrice.equals("1")) {
                                    aditionalFee = complement.highestFee * complement.getQuantity();
                                } else {
                                    aditionalFee = complement.getAdditionalFee();
                                }

                                aditionalFeeTotal += aditionalFee * product.getQuantity();
                                // The printed amount recomputes the same fee times product
                                // quantity that was just added to the total.
                                aditionalFees += currencyFormat.getCurrency().getSymbol()
                                        + " "
                                        + formatter.format((complement.chargeByHighestPrice.equals("1") ? complement.highestFee
                                        * complement.getQuantity() : complement.getAdditionalFee() )* product.getQuantity())
                                        + "<br/>";

                            } else {

                                aditionalFees += "<br/>";
                            }
                        }
                    }
                }

                // Html.fromHtml turns the <b> tags and <br/> breaks into bold text and new lines.
                holder.compName.setText(Html.fromHtml(compNames));
                holder.aditionalFee.setText(Html.fromHtml(aditionalFees));
                holder.aditionalFee.setGravity(Gravity.RIGHT);


            }

            Double totalItem;


            // Example: unitaryPrice 20, quantity 2, and one complement fee of 3 not charged by the
            // highest price. The total gains 3 x 2 = 6, so the subtotal shows 40 - 6 = 34.
            totalItem = (product.unitaryPrice * product.getQuantity()) - aditionalFeeTotal;

            holder.productSubtotal.setText(currencyFormat.getCurrency().getSymbol()
                    + " " + formatter.format(totalItem));
            holder.productSubtotal.setTypeface(tfTitle);

            // Any value other than "Y" hides the price with INVISIBLE, which still keeps its space
            // in the row.
            if (!product.showPrice.equals("Y"))
                holder.productSubtotal.setVisibility(View.INVISIBLE);
            else
                holder.productSubtotal.setVisibility(View.VISIBLE);

            // Shown only when the adapter shows observations; a recycled row hides an old one.
            if (mShowObservations && !product.getObservations().isEmpty()) {
                holder.obs.setText(mContext.getResources().getString(R.string.observations_lbl) + ": " + product.getObservations());
                holder.obs.setVisibility(View.VISIBLE);
            } else {
                holder.obs.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Only the reference is replaced; the list redraws after notifyDataSetChanged.
     */
    public void setContent(ArrayList<OrderProduct> products) {
        this.mProducts = products;
    }

}

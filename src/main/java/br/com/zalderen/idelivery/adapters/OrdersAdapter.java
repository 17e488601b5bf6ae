/*
 * Feeds a sticky-header list of orders, one header row and one body row per order. The header
 * shows the order's date and status, and the body lists each product with its price, its
 * complements grouped by group title with their extra fees, and a footer with order number,
 * delivery fee and total. Header and item ids both come from the order id, so every order sits
 * under its own header. Rows are recycled through holder objects kept in the view tag, and the
 * body's product sub-views are rebuilt on every bind. Amounts print as the pt-BR currency's symbol
 * plus a number in the device locale, using that currency's fraction digits.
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
import br.com.zalderen.idelivery.entities.Order;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.entities.ProductComplement;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OrdersAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context mContext;
    /**
     * Backing list read by count, item, id, header and body binding; setContent replaces the
     * reference.
     */
    private ArrayList<Order> mOrders;
    private LayoutInflater mInflater;
    /**
     * Bold face loaded once from the app assets and applied to the footer total and currency views
     * of each new body row.
     */
    private final Typeface tfTitle;

    public OrdersAdapter(Context context,
                         ArrayList<Order> orders) {
        mContext = context;
        mOrders = orders;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tfTitle = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
    }

    @Override
    public int getCount() {
        return mOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item id is the order id, the same value getHeaderId returns, so the list pairs each
        // order with a header of its own.
        return mOrders.get(position).getId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.my_orders_header, parent, false);
            holder.dateHour = (TextView) convertView.findViewById(R.id.my_orders_header_data);
            holder.statusName = (TextView) convertView.findViewById(R.id.my_orders_header_opened);
            holder.customerName = (TextView) convertView.findViewById(R.id.tvCustomerName);
            // The holder rides in the view tag so a recycled header skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }


        holder.dateHour.setText(mOrders.get(position).getDate());
        // Status line reads as the localized order label, a space, then the order's statusName
        // field.
        holder.statusName.setText(String.format("%s %s",
                mContext.getResources().getString(R.string.order_order_lbl),
                mOrders.get(position).statusName));

        if (!"".isEmpty()) {
            holder.customerName.setText(mOrders.get(position).getCustomerName());
        } else {
            holder.customerName.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return mOrders.get(position).getId();
    }

    private class HeaderViewHolder {
        TextView statusName, dateHour, customerName;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Formatters are created on every bind. The number format takes the currency's default
        // fraction digits as both minimum and maximum, so with two digits 12.5 prints as "12.50"
        // and 3 as "3.00".
        NumberFormat nfC = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        nf.setMaximumFractionDigits(nfC.getCurrency().getDefaultFractionDigits());
        nf.setMinimumFractionDigits(nfC.getCurrency().getDefaultFractionDigits());

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_orders, null);
            holder.myOrdersContentLayout = (LinearLayout) convertView.findViewById(R.id.my_orders_content_layout);
            holder.footerOrder = (TextView) convertView.findViewById(R.id.my_orders_footer_order);
            holder.footerDeliveryFee = (TextView) convertView.findViewById(R.id.my_orders_content_complements_delivery);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.my_orders_footer_price);
            holder.totalCurrency = (TextView) convertView.findViewById(R.id.my_orders_footer_currency);

            holder.totalPrice.setTypeface(tfTitle);
            holder.totalCurrency.setTypeface(tfTitle);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guard so an empty list binds nothing and the recycled view is returned as it is.
        if (!mOrders.isEmpty()) {
            Order o = mOrders.get(position);
            // A recycled row still holds the previous order's product views, so they are cleared
            // before this order's products are added.
            holder.myOrdersContentLayout.removeAllViews();

            for (OrderProduct product : o.getProducts()) {
                // Each product gets a freshly inflated sub-view, stretched to the row width with
                // content height.
                View content = mInflater.inflate(R.layout.my_orders_content, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                content.setLayoutParams(lp);

                TextView title = (TextView) content.findViewById(R.id.my_orders_content_title);
                title.setText(String.valueOf(product.getQuantity()) + "x " + product.getName());

                // Only a positive price is printed; zero or negative prices leave the price text
                // blank.
                if (product.getPrice() > 0) {
                    TextView price = (TextView) content.findViewById(R.id.my_orders_content_price);
                    price.setText(nfC.getCurrency().getSymbol() + " " + nf.format(product.getPrice()));
                } else {
                    ((TextView) content.findViewById(R.id.my_orders_content_price)).setText("");
                }

                /* COMPLEMENTOS */
                LinearLayout complementsLayout = (LinearLayout) content.findViewById(R.id.my_orders_content_complements_layout);
                TextView complements = (TextView) content.findViewById(R.id.my_orders_content_complements);
                TextView complementsPrice = (TextView) content.findViewById(R.id.my_orders_content_complements_price);

                // cmpText and cmpPrice are built line for line in parallel: an HTML column of
                // names and a plain column of fees, one line each.
                String cmpText = "";
                String cmpPrice = "";
                String lastCategory = "";

                if (product.getSelectedComplements().size() > 0) {
                    complementsLayout.setVisibility(View.VISIBLE);
                }

                // Grouping relies on complements of the same group being adjacent; a title that
                // reappears after another group gets a second heading.
                for (int i = 0; i < product.getSelectedComplements().size(); i++) {
                    if (!product.getSelectedComplements().get(i).getComplementGroupTitle().equals(lastCategory)) {
                        // The heading text is the complement's quantity, then "x ", then the group
                        // title, e.g. "2x Molhos". lastCategory keeps the bare title, so the
                        // heading is written once per group.
                        lastCategory = product.getSelectedComplements().get(i).getComplementGroupTitle();
                        cmpText += "<b>" + product.getSelectedComplements().get(i).getQuantity() + "x " + lastCategory + "</b><br/>";
                        // An empty price line matches the heading, keeping both columns the same
                        // height.
                        cmpPrice += "\n";
                    }

                    cmpText += product.getSelectedComplements().get(i).getName() + "<br/>";
                    // Free complements still add an empty price line. For example, "Molhos" with a
                    // free item and one costing 1.00 yields three name lines and price lines of
                    // blank, blank and the symbol with "1.00".
                    if (product.getSelectedComplements().get(i).getAdditionalFee() > 0) {
                        cmpPrice += (nfC.getCurrency().getSymbol() + " " + nf.format(product.getSelectedComplements().get(i).getAdditionalFee())) + "\n";
                    } else {
                        cmpPrice += "\n";
                    }

                }

                // Html.fromHtml turns the bold tags and br breaks into styled text.
                complements.setText(Html.fromHtml(cmpText));
                complementsPrice.setText(cmpPrice);
                // Right-aligns the fee column so each amount sits at the end of its name line.
                complementsPrice.setGravity(Gravity.END);

                holder.myOrdersContentLayout.addView(content); // adicionando o resto
            }

            // Footer labels the order with the same resource as the header, followed by the order
            // id.
            holder.footerOrder.setText(mContext.getResources().getString(R.string.order_order_lbl) + " " + String.valueOf(o.getId()));
            holder.footerDeliveryFee.setText(nfC.getCurrency().getSymbol() + " " + nf.format(o.getDelivery()));
            holder.totalCurrency.setText(mContext.getResources().getString(R.string.total_lbl) + " " + nfC.getCurrency().getSymbol());
            // The total is printed as a bare number; its label and currency symbol go to
            // totalCurrency.
            holder.totalPrice.setText(nf.format(o.getTotalPrice()));
        }

        return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setContent(ArrayList<Order> orders) {
        mOrders = orders;
    }

    public static class ViewHolder {
        public View content;
        public LinearLayout myOrdersContentLayout;
        public TextView footerOrder, footerDeliveryFee, totalCurrency, totalPrice;
    }

}

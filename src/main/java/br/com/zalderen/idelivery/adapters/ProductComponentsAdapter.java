/*
 * Feeds a sticky-header list of a product's complements, with each run of complements sharing a
 * complementGroupId under one header showing the group title. When mChecked is 1, each row shows a
 * checkbox reflecting quantity or selection. Otherwise each row shows a minus/plus selector that
 * changes the complement's quantity and its shown fee (unit fee times quantity). After each change
 * the selector refreshes this list and stores a "quantity name" line for every complement above
 * zero in the ComplementsIncrementalSelectorPage data, then notifies the page. Complements are
 * changed in place, so the list object handed to the constructor carries the new quantities.
 * Unavailable complements are dimmed and have their controls disabled.
 */
package br.com.zalderen.idelivery.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.components.ComplementsIncrementalSelectorPage;
import br.com.zalderen.idelivery.entities.ProductComplement;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProductComponentsAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    /**
     * Public and shared with the click handlers, which rescan it to build the page summary.
     */
    public ArrayList<ProductComplement> mComplements;
    private Context mContext;
    private ComplementsIncrementalSelectorPage mPage;
    /**
     * Currency format used only for its currency's symbol and fraction digits; nf does the digit
     * formatting in the device locale.
     */
    private NumberFormat nfC = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    private NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
    private double cachedAdditionalFee;

    public static class ViewHolder {
        public CheckBox complementCheckbox;
        private RelativeLayout complementCell;
        private TextView complementName, subtitle, complementAvailable, additionalFee;

        private LinearLayout incrementalLayout;

        private Button decrement;
        private EditText editText;
        private Button increment;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    private LayoutInflater mInflater;
    /**
     * <code>1</code> shows checkboxes; any other value shows the incremental
     * quantity selector.
     */
    private final int mChecked;
    private Typeface tfTitle;

    public ProductComponentsAdapter(Context context,
                                    ArrayList<ProductComplement> complements,
                                    int checkLevel,
                                    ComplementsIncrementalSelectorPage page) {
        mContext = context;
        mComplements = complements;
        mChecked = checkLevel;
        mPage = page;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tfTitle = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        // Fixes nf to the currency's default fraction digits on both bounds, e.g. 2.5 prints as
        // "2.50" for a two-digit currency.
        nf.setMaximumFractionDigits(nfC.getCurrency().getDefaultFractionDigits());
        nf.setMinimumFractionDigits(nfC.getCurrency().getDefaultFractionDigits());
    }

    @Override
    public int getCount() {
        return mComplements.size();
    }

    @Override
    public Object getItem(int position) {
        return mComplements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever the list content shifts.
        return position;
    }


    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(
                    R.layout.fragment_complements_header, parent, false);
            holder.text = (TextView) convertView
                    .findViewById(R.id.complements_header);
            convertView.setTag(holder);

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String headerText = mComplements.get(position)
                .getComplementGroupTitle();
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders groups consecutive rows with equal header ids under one header, so the
        // list must keep each group's complements together.
        return mComplements.get(position).complementGroupId;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only availability 1 makes a row clickable; any other value disables it.
        return mComplements.get(position).getIsAvailable() == 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.fragment_product_complements_cell, null);

            holder.complementCell = (RelativeLayout) convertView.findViewById(R.id.complements_cell_rl);
            holder.complementName = (TextView) convertView
                    .findViewById(R.id.complements_cell_name_tv);
            holder.complementName.setTypeface(tfTitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.complements_cell_name_tv_subtitle);
            holder.complementAvailable = (TextView) convertView.findViewById(R.id.complements_cell_name_tv_available);
            holder.complementCheckbox = (CheckBox) convertView
                    .findViewById(R.id.complements_cell_cb);
            holder.complementCheckbox.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));

            holder.incrementalLayout = (LinearLayout) convertView.findViewById(R.id.compements_cell_incremental);
            holder.decrement = (Button) convertView.findViewById(R.id.add_product_decrement_btn);
            holder.editText = (EditText) convertView.findViewById(R.id.add_product_qtd_et);
            // Centers the quantity digits between the two buttons.
            holder.editText.setGravity(Gravity.CENTER);
            holder.increment = (Button) convertView.findViewById(R.id.add_product_increment_btn);

            holder.additionalFee = (TextView) convertView.findViewById(R.id.complements_cell_name_extra);
            holder.additionalFee.setTypeface(tfTitle);
            cachedAdditionalFee = mComplements.get(position).getAdditionalFee();

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!mComplements.isEmpty()) {
            final ProductComplement complement = mComplements.get(position);

            if (mChecked == 1) {
                // A complement counts as checked if its quantity is above zero or it is flagged
                // selected.
                holder.complementCheckbox.setChecked(complement.quantity > 0 || complement.isSelected());
            } else {
                // Incremental mode hides the checkbox and shows the selector instead.
                holder.complementCheckbox.setVisibility(View.GONE);
                holder.incrementalLayout.setVisibility(View.VISIBLE);

                // Shows the current quantity, or "0" for zero or negative.
                holder.editText.setText(complement.quantity > 0 ? Integer.toString(complement.quantity) : "0");

                // Listeners are reassigned on every bind so a recycled row's buttons act on the
                // complement now bound to it.
                holder.decrement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quantity never drops below zero; a click at zero does nothing.
                        if (complement.quantity > 0) {
                            complement.quantity = complement.quantity - 1;
                            // The fee follows the quantity: with a unit fee of 2.50, quantity 3
                            // shows 7.50, 2 shows 5.00, and 0 falls back to the unit 2.50.
                            if (complement.quantity > 0)
                                complement.setAdditionalFee(complement.cachedAdditionalFee * complement.quantity);
                            else
                                complement.setAdditionalFee(complement.cachedAdditionalFee);

                            // Rebinds all rows so the quantity field and the fee text show the new
                            // values.
                            notifyDataSetChanged();
                            ArrayList<String> complementsToString = new ArrayList<>();
                            for (int i = 0; i < mComplements.size(); i++) {
                                if (mComplements.get(i).quantity > 0)
                                    complementsToString.add(mComplements.get(i).quantity + " " + mComplements.get(i).getName());
                            }
                            // The summary list replaces whatever the page data held under the "_"
                            // key before the page is told its data changed.
                            mPage.getData().putStringArrayList("_", complementsToString);
                            mPage.notifyDataChanged();
                        }
                    }
                });

                holder.increment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No upper bound; each click adds one and rescales the fee to unit fee
                        // times the new quantity.
                        complement.quantity = complement.quantity + 1;
                        complement.setAdditionalFee(complement.cachedAdditionalFee * complement.quantity);
                        notifyDataSetChanged();
                        ArrayList<String> complementsToString = new ArrayList<>();
                        for (int i = 0; i < mComplements.size(); i++) {
                            if (mComplements.get(i).quantity > 0)
                                complementsToString.add(mComplements.get(i).quantity + " " + mComplements.get(i).getName());
                        }
                        mPage.getData().putStringArrayList("_", complementsToString);
                        mPage.notifyDataChanged();
                    }
                });
            }
            holder.complementName.setText(complement.getName());
            // getDescription must not return null, since isEmpty is called on it directly.
            if (complement.getDescription().isEmpty()) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(complement.getDescription());
            }

            // Cleared first so a recycled row does not keep the previous complement's fee.
            holder.additionalFee.setText("");
            if (complement.getAdditionalFee() > 0) {
                // Text reads as symbol, amount and " adicionais", e.g. the symbol then "5.00
                // adicionais".
                holder.additionalFee.setText((nfC.getCurrency().getSymbol() + " " + nf.format(complement.getAdditionalFee())) + " adicionais");
                holder.additionalFee.setVisibility(View.VISIBLE);
            }

            // Only availability 0 dims the row to 40% opacity, shows the unavailable label and
            // disables the checkbox and both buttons; other values restore full opacity and
            // controls.
            if (complement.getIsAvailable() == 0) {
                holder.complementCell.setAlpha(0.4f);
                holder.complementAvailable.setVisibility(View.VISIBLE);
                holder.complementCheckbox.setEnabled(false);
                holder.decrement.setEnabled(false);
                holder.increment.setEnabled(false);
            } else {
                holder.complementCell.setAlpha(1f);
                holder.complementAvailable.setVisibility(View.GONE);
                holder.complementCheckbox.setEnabled(true);
                holder.decrement.setEnabled(true);
                holder.increment.setEnabled(true);
            }

        }
        return convertView;
    }

    /**
     * Replaces the reference without notifying; callers must call notifyDataSetChanged.
     */
    public void setContent(ArrayList<ProductComplement> complements) {
        mComplements = complements;

    }

}

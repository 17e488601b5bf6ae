/*
 * Shows branches as a mix of section headers, which say whether the user's region is served, and
 * customer cards that open that customer's menu. Each Branch's type picks the layout and holder.
 * Tapping a card may first ask to clear the cart held in the application's order. Navigation saves
 * the chosen customer to shared preferences and to the application object before starting the next
 * activity. The context passed in must be the IDApplication itself, because the constructor casts
 * it.
 */
package br.com.zalderen.idelivery.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.AboutActivity;
import br.com.zalderen.idelivery.MenuActivity;
import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.entities.Branch;
import br.com.zalderen.idelivery.entities.Customer;
import br.com.zalderen.idelivery.internal.Constants;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<Branch> mBranchArrayList;

    private IDApplication mApp;

    /**
     * This is the private preferences file where the chosen customer's name and CNPJ are written
     * on navigation.
     */
    private SharedPreferences prefs;

    public BranchAdapter(Context context, ArrayList<Branch> mBranchArrayList) {
        this.context = context;
        this.mBranchArrayList = mBranchArrayList;
        prefs = context.getSharedPreferences("br.com.zalderen.idelivery.PREFS_NAME", Context.MODE_PRIVATE);

        // The cast throws ClassCastException unless the given context is the IDApplication
        // instance, so an Activity context fails here.
        this.mApp = (IDApplication) this.context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header row; any other value is bound as a customer card.
        return mBranchArrayList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the region header
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.branch_title, parent, false);
            return new HeaderHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.branch_customer, parent, false);
            return new ContentHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            final HeaderHolder headerHolder = (HeaderHolder) holder;
            // The header's object is compared with the resource id as an Integer. If it equals
            // serve_your_region, that text is shown; anything else shows not_serve_your_region.
            if (mBranchArrayList.get(position).getObject().equals(R.string.serve_your_region)) {
                headerHolder.tvServe.setText(R.string.serve_your_region);

            } else {
                headerHolder.tvServe.setText(R.string.not_serve_your_region);
            }
        } else {
            // A non-header row must hold a Customer, or this cast fails.
            final Customer mCustomer = (Customer) mBranchArrayList.get(position).getObject();

            ContentHolder contentHolder = (ContentHolder) holder;

            // The image is requested again on every bind, into the recycled ImageView.
            Picasso.with(context).load(mCustomer.getCustomerImageUrl()).into(contentHolder.ivCustomerImage);

            contentHolder.tvCustomerName.setText(mCustomer.getCustomerName());
            contentHolder.tvCustomerSpecialty.setText(mCustomer.getCustomerSpecialty());
            contentHolder.tvCustomerAddress.setText(String.format("%s - %s", mCustomer.getCustomerDistrict(), mCustomer.getCustomerCity()));

            // Both branches set the text and the top drawable, so a recycled card never keeps the
            // other state.
            if (mCustomer.getCustomerIsOpen()) {
                contentHolder.tvCustomerClock.setText(R.string.open);
                contentHolder.tvCustomerClock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock_open, 0, 0);
            } else {
                contentHolder.tvCustomerClock.setText(R.string.close);
                contentHolder.tvCustomerClock.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.clock_closed, 0, 0);
            }

            // A new listener is set on each bind, and it captures this row's customer.
            contentHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The prompt appears only when a CNPJ is stored, it differs from the tapped
                    // customer's CNPJ, and the application's order holds products. A null stored
                    // CNPJ, the same customer, or an empty cart goes straight to the menu.
                    if (Constants.getCustomerCNPJ(context) != null && !Constants.getCustomerCNPJ(context).equals(mCustomer.getCustomerCNPJ())) {
                        if (!mApp.order.getProducts().isEmpty()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setMessage(R.string.cart_has_items)
                                    .setPositiveButton(R.string.cart_clear, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The cart is emptied before navigating, so the new
                                            // customer's menu starts with none of the previous
                                            // customer's products.
                                            mApp.order.getProducts().clear();
                                            goToBranchRestaurantMenu(mCustomer);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        // Choosing no just closes the dialog, leaving the cart and
                                        // the current screen as they were.
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                            AlertDialog alertCart = builder.create();

                            alertCart.show();

                        } else {
                            goToBranchRestaurantMenu(mCustomer);

                        }
                    } else {
                        goToBranchRestaurantMenu(mCustomer);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mBranchArrayList.size();
    }

    /**
     * Name and CNPJ are saved with apply, which writes in the background. mApp.customer is then
     * set before the activity starts, so the next screen can read it from the application.
     */
    private void goToBranchRestaurantMenu(Customer customer) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_CUSTOMER_NAME", customer.getCustomerName());
        editor.putString("KEY_CUSTOMER_CNPJ", customer.getCustomerCNPJ());

        editor.apply();

        mApp.customer = customer;

        String flavor = "disnil_gas";

        Class activityClass;

        // With flavor set to "disnil_gas", this test fails and MenuActivity becomes the target.
        if ("carnetti_gas".equals(flavor)) {
            activityClass = AboutActivity.class;
        } else {
            activityClass = MenuActivity.class;
        }

        Intent menuActivity = new Intent(context, activityClass);
        // NEW_TASK is needed because the stored context is the application, not an Activity.
        menuActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(menuActivity);
    }

    /**
     * Holds a card's views; the outer adapter reads these private fields directly, which Java
     * allows for nested classes.
     */
    public static class ContentHolder extends RecyclerView.ViewHolder {

        private LinearLayout llMain;
        private ImageView ivCustomerImage;
        private TextView tvCustomerName;
        private TextView tvCustomerSpecialty;
        private TextView tvCustomerAddress;
        private TextView tvCustomerClock;

        public ContentHolder(View itemView) {
            super(itemView);
            llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
            ivCustomerImage = (ImageView) itemView.findViewById(R.id.ivCustomerImage);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
            tvCustomerSpecialty = (TextView) itemView.findViewById(R.id.tvCustomerSpecialty);
            tvCustomerAddress = (TextView) itemView.findViewById(R.id.tvCustomerAddress);
            tvCustomerClock = (TextView) itemView.findViewById(R.id.tvCustomerClock);
        }
    }

    /**
     * Holds the single text view of a region header row.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView tvServe;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvServe = (TextView) itemView.findViewById(R.id.tvServe);
        }
    }
}

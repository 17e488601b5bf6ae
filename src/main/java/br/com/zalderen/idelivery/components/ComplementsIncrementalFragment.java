/*
 * Shows one page of an ordering wizard where the user picks the complements for a product from a
 * sticky-header list. The host activity has to implement PageFragmentCallbacks. onAttach stores
 * it, and onCreate uses it to look up the ComplementsIncrementalSelectorPage for this key.
 * initView builds a label from the type's min and max limits. It then attaches the list adapter
 * and writes the current selection into the page's data, both at startup and after each click in
 * checkbox mode. The page later reads that data back for its review summary.
 */
package br.com.zalderen.idelivery.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalderen.idelivery.R;
import br.com.zalderen.idelivery.adapters.ProductComponentsAdapter;
import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.ProductComplement;

import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ComplementsIncrementalFragment extends Fragment {
    /**
     * Argument key for the page key. The complement type uses the literal "productComplement", and
     * create and onCreate must use the same literals.
     */
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    /**
     * Page that owns this fragment's shared data bundle. It is resolved in onCreate and written on
     * every selection change.
     */
    private ComplementsIncrementalSelectorPage mPage;

    private String mKey;
    private ComplementType mComplementType;

    private ProductComponentsAdapter mAdapter;

    private StickyListHeadersListView mList;

    /**
     * Factory used by the page's createFragment. It packs the key and the complement type into the
     * arguments so they can be read back in onCreate.
     */
    public static ComplementsIncrementalFragment create(String key, ComplementType item) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putParcelable("productComplement", item);

        ComplementsIncrementalFragment fragment = new ComplementsIncrementalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ComplementsIncrementalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so mCallbacks is already set when the page is looked up.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mComplementType = args.getParcelable("productComplement");

        // The cast assumes the page registered under this key is a
        // ComplementsIncrementalSelectorPage. Any other page type throws ClassCastException here.
        mPage = (ComplementsIncrementalSelectorPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_complements, container, false);
        ((TextView) rootView.findViewById(R.id.wizard_title)).setText(mPage.getTitle());
        return initView(rootView);
    }

    @SuppressLint("InflateParams")
    private View initView(View parentView) {

        final TextView maxMinLabel = (TextView) parentView.findViewById(R.id.complements_max_min);

        final LinearLayout chargeByHighestAlert = (LinearLayout) parentView
                .findViewById(R.id.charge_by_highest_alert);
        TextView chargeByHighestClose = (TextView) parentView
                .findViewById(R.id.charge_by_highest_close);

        // The price alert shows only when the flag is the string "1". Its close link just hides it
        // for this view.
        if (mComplementType.chargeByHighestPrice.equals("1")) {
            chargeByHighestAlert.setVisibility(View.VISIBLE);
            chargeByHighestClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chargeByHighestAlert.setVisibility(View.GONE);
                }
            });
        } else {
            chargeByHighestAlert.setVisibility(View.GONE);
        }

        String label = "";
        // Equal limits ask for an exact count. For example, min = max = 2 gives "Escolha 2
        // complemento(s)", and 0 gives the generic prompt. The type name is appended on a new line
        // unless it matches the group title.
        if (mComplementType.getMinComplements() == mComplementType.getMaxComplements()) {
            if (mComplementType.getMinComplements() == 0) {
                label = "Escolha o(s) complemento(s)";
            } else if (mComplementType.getMinComplements() > 0) {
                label = "Escolha " + mComplementType.getMinComplements() + " complemento(s)";
            }
            label += "\n";
            label += !mComplementType.getName().equals(mComplementType.complementGroupTitle) ? mComplementType
                    .getName() : "";

        } else {
            // A minimum of 0 is shown as "-" and a maximum of 0 as "∞". For example, min 1 and max
            // 0 fill the format string with 1 and "∞".
            String numberLabels = String
                    .format(getResources().getString(R.string.complements_max_min),
                            mComplementType.getMinComplements() == 0 ? "-"
                                    : mComplementType
                                            .getMinComplements(),
                            mComplementType.getMaxComplements() == 0 ? "∞" : mComplementType
                                    .getMaxComplements()
                    );

            String title = mComplementType.getName()
                    .equals(mComplementType.complementGroupTitle) ?
                    "" : mComplementType.getName() + "\n";
            // label is still empty at this point, so the result is the optional name line followed
            // by the limits text.
            label = label.equals("") ? title + numberLabels : "\n" + title + numberLabels;
        }

        maxMinLabel.setText(label);

        mAdapter = new ProductComponentsAdapter(getActivity(), mComplementType.getComplements(),
                mComplementType.getChecked(), mPage);

        mList = (StickyListHeadersListView) parentView.findViewById(R.id.complements_lv);

        mList.setAdapter(mAdapter);

        // Types whose checked value is 0 get a transparent row selector.
        if (mComplementType.getChecked() == 0)
            mList.setSelector(android.R.color.transparent);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> list, View v,
                                    final int position, long idw) {

                // Only checked mode (1) reacts to row taps. The checkbox and its selected flag are
                // toggled together, and quantity moves by one in step, so a ticked item has one
                // more than before.
                if (mComplementType.getChecked() == 1) {
                    CheckBox cb = ((ProductComponentsAdapter.ViewHolder) v.getTag()).complementCheckbox;

                    if (!cb.isChecked()) {
                        cb.setClickable(true);
                        cb.setChecked(true);
                        mAdapter.mComplements.get(position).setSelected(true);
                        mAdapter.mComplements.get(position).quantity += 1;
                        // The checkbox is left non-clickable after each change, so only the row
                        // click changes it.
                        cb.setClickable(false);
                    } else {
                        cb.setClickable(true);
                        cb.setChecked(false);
                        mAdapter.mComplements.get(position).setSelected(false);
                        mAdapter.mComplements.get(position).quantity -= 1;
                        cb.setClickable(false);
                    }

                    // The selection is rebuilt from scratch after each tap, so the page always
                    // holds every currently selected name, not just the delta.
                    ArrayList<String> selectedComplements = new ArrayList<>();

                    for (int i = 0; i < mComplementType.getComplements()
                            .size(); i++) {
                        if (mComplementType.getComplements().get(i).isSelected()) {
                            selectedComplements.add(mComplementType.getComplements().get(i)
                                    .getName());
                        }
                    }
                    // Stores the list under the page's simple data key and notifies listeners.
                    // getReviewItems reads the list from that key.
                    mPage.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selectedComplements);
                    mPage.notifyDataChanged();
                }
            }
        });

        ArrayList<String> selectedComplements = new ArrayList<>();

        // The initial publish has two formats. Checked mode lists plain names. Otherwise each
        // complement with quantity above 0 is listed as "quantity name", so a quantity of 2 for
        // "Bacon" becomes "2 Bacon".
        if (mComplementType.getChecked() == 1) {
            for (int i = 0; i < mComplementType.getComplements().size(); i++) {
                if (mComplementType.getComplements().get(i).isSelected()) {
                    selectedComplements.add(mComplementType.getComplements().get(i).getName());
                }
            }
        } else {
            for (int i = 0; i < mComplementType.getComplements().size(); i++) {
                if (mComplementType.getComplements().get(i).quantity > 0) {
                    selectedComplements.add(mComplementType.getComplements().get(i).quantity + " "
                            + mComplementType.getComplements().get(i).getName());
                }
            }
        }

        // Runs on every view creation, so the page data matches the restored selection even before
        // any tap.
        mPage.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selectedComplements);
        mPage.notifyDataChanged();

        return parentView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when the host cannot supply pages, rather than failing later in onCreate.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }
}

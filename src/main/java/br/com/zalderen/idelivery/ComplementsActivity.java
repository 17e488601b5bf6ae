/*
 * Runs a paged wizard over ComplementsWizardModel. The ViewPager shows one fragment for each page
 * of the model's current page sequence, and the prev and next buttons walk through it. After the
 * last page, next swaps the pager for a review list, and a second tap on next (now labelled add)
 * opens AddProductActivity for the product at position 0. The activity registers as the model's
 * listener, so every change to a page's data rebuilds the review rows. Page fragments find their
 * Page by key through onGetPage.
 */
package br.com.zalderen.idelivery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.zalderen.idelivery.internal.Constants;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The complements wizard of the product in productComplements: one page per complement type, then
 * a review of every choice, from which the product goes on to AddProductActivity.
 */
public class ComplementsActivity extends AppCompatActivity implements PageFragmentCallbacks, ModelCallbacks {

    /**
     * Built in onCreate with this activity as context; the listener it registers there is removed
     * in onDestroy.
     */
    private ComplementsWizardModel mWizardModel;
    private ViewPager mPager;
    private ListView mReviewList;
    private Button mPrevButton;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complements);

        mWizardModel = new ComplementsWizardModel(this);
        mWizardModel.registerListener(this);

        mPager = (ViewPager) findViewById(R.id.complements_pager);
        mReviewList = (ListView) findViewById(R.id.complements_review_lv);
        mPrevButton = (Button) findViewById(R.id.complements_prev_btn);
        mNextButton = (Button) findViewById(R.id.complements_next_btn);

        // getCount and getItem both ask the model for its current page sequence each time they
        // run, rather than keeping a list of their own.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mWizardModel.getCurrentPageSequence().get(position).createFragment();
            }

            @Override
            public int getCount() {
                return mWizardModel.getCurrentPageSequence().size();
            }
        });

        // Prev uses the Back logic, so from the review it first returns to the last page before
        // paging backwards.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review only becomes visible after next on the last page, so here next acts
                // as the add action.
                if (mReviewList.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(ComplementsActivity.this, AddProductActivity.class);
                    // Position 0 is the first product of productComplements; MenuFragment puts
                    // exactly one product there before opening this wizard.
                    intent.putExtra(Constants.KEY_ORDER_PRODUCT_POSITION_EXTRA, 0);
                    startActivity(intent);
                } else if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    showReview(true);
                }
            }
        });
        // Starts on the pager with the next label; the review stays gone until the last page is
        // passed.
        showReview(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the model would keep calling back into a destroyed activity.
        mWizardModel.unregisterListener(this);
    }

    /**
     * Back leaves the review for the last page, then steps back through the pages.
     */
    @Override
    public void onBackPressed() {
        if (mReviewList.getVisibility() == View.VISIBLE) {
            showReview(false);
        } else if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Exactly one of review and pager is visible, and the next button's label shows which mode is
     * active.
     */
    private void showReview(boolean show) {
        mReviewList.setVisibility(show ? View.VISIBLE : View.GONE);
        mPager.setVisibility(show ? View.GONE : View.VISIBLE);
        mNextButton.setText(show ? R.string.action_add : R.string.next_lbl);
    }

    @Override
    public Page onGetPage(String key) {
        // Page fragments resolve their Page by key through this lookup on the model.
        return mWizardModel.findByKey(key);
    }

    /**
     * Rebuilds the review lines, title and choices, from every page.
     */
    @Override
    public void onPageDataChanged(Page page) {
        ArrayList<ReviewItem> reviewItems = new ArrayList<>();
        // Each page appends its own items to the shared list, so the rows follow the page order.
        for (Page aPage : mWizardModel.getCurrentPageSequence()) {
            aPage.getReviewItems(reviewItems);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (ReviewItem item : reviewItems) {
            Map<String, String> row = new HashMap<>();
            // The keys title and value are bound below to text1 and text2 of the two-line list
            // item.
            row.put("title", item.getTitle());
            row.put("value", item.getDisplayValue());
            rows.add(row);
        }
        mReviewList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}

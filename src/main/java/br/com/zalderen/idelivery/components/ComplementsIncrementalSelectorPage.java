/*
 * Represents one wizard page for a single complement type. createFragment builds the
 * ComplementsIncrementalFragment that edits this page's data. getReviewItems summarizes the string
 * list that the fragment stores under SIMPLE_DATA_KEY.
 */
package br.com.zalderen.idelivery.components;

import android.support.v4.app.Fragment;

import br.com.zalderen.idelivery.entities.ComplementType;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.ReviewItem;

import java.util.ArrayList;

public class ComplementsIncrementalSelectorPage extends Page {
    public static final String NAME_DATA_KEY = "name";
    public static final String EMAIL_DATA_KEY = "email";
    private ComplementType mComplementType;

    public ComplementsIncrementalSelectorPage(ModelCallbacks callbacks,
                                              String title, ComplementType item) {
        super(callbacks, title);
        mComplementType = item;
    }

    @Override
    public Fragment createFragment() {
        return ComplementsIncrementalFragment.create(getKey(), mComplementType);
    }

    @Override
    public void getReviewItems(ArrayList<ReviewItem> dest) {
         StringBuilder sb = new StringBuilder();

        // The list may be absent if the fragment never stored one. Null and empty are treated the
        // same.
        ArrayList<String> selectedComplements = mData.getStringArrayList(SIMPLE_DATA_KEY);

        if (selectedComplements != null && selectedComplements.size() > 0) {

            // Joins the entries with a comma and a space. For example, ["Bacon", "Queijo"] becomes
            // "Bacon, Queijo".
            for (String str : selectedComplements) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(str);
            }
        }

        if (selectedComplements != null && selectedComplements.size() > 0) {
            dest.add(new ReviewItem(getTitle(), sb.toString(), getKey()));
        } else {
            // With no selection, the review still shows this page with a fixed "nothing selected"
            // text.
            dest.add(new ReviewItem(getTitle(), "Sem items selecionados", getKey()));
        }

    }

    @Override
    public boolean isCompleted() {
        // Always reports the page as complete, so selecting nothing never blocks the wizard.
        return true;
    }
}

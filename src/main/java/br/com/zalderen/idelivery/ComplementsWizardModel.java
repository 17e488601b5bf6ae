/*
 * Builds the wizard's page list from the complement types of the first product held in the
 * application's product complements. Each type becomes one incremental selector page titled with
 * the type's name, and a page is marked required when the type asks for at least one complement.
 */
package br.com.zalderen.idelivery;

import android.content.Context;

import br.com.zalderen.idelivery.components.ComplementsIncrementalSelectorPage;
import br.com.zalderen.idelivery.entities.ComplementType;
import br.com.zalderen.idelivery.entities.OrderProduct;
import br.com.zalderen.idelivery.internal.IDApplication;

import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;

import java.util.ArrayList;

/**
 * A simple model with multiple pages.
 */
public class ComplementsWizardModel extends AbstractWizardModel {
    /**
     * Filled by onNewRootPageList, so it is null until the framework first asks for the root page
     * list.
     */
    private ArrayList<ComplementType> mComplementTypes;

    public ComplementsWizardModel(final Context context) {
        super(context);
    }

    @Override
    protected PageList onNewRootPageList() {
        // The products list must hold at least one product, since get(0) throws on an empty list.
        ArrayList<OrderProduct> products = ((IDApplication) mContext.getApplicationContext()).productComplements.getProducts();
        //one page per complement type of the first product
        mComplementTypes = products.get(0).getComplementTypes();
        ComplementsIncrementalSelectorPage[] complements = new ComplementsIncrementalSelectorPage[mComplementTypes.size()];
        for (int i = 0; i < mComplementTypes.size(); i++) {
            complements[i] = new ComplementsIncrementalSelectorPage(this, mComplementTypes.get(i).getName(),
                    mComplementTypes.get(i));
            // For example, a type with a minimum of 2 gives a required page, while a minimum of 0
            // leaves the page optional.
            if (mComplementTypes.get(i).getMinComplements() > 0) {
                complements[i].setRequired(true);
            }

        }

        return new PageList(complements);
    }
}

/*
 * Stand-in for WizardPager's PageList (the library is served by no registry here).
 */
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        addAll(Arrays.asList(pages));
    }
}

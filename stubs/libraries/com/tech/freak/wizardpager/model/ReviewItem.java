/*
 * Stand-in for WizardPager's ReviewItem (the library is served by no registry here): one line of
 * the review step.
 */
package com.tech.freak.wizardpager.model;

public class ReviewItem {
    private String mTitle;
    private String mDisplayValue;
    private String mPageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        mTitle = title;
        mDisplayValue = displayValue;
        mPageKey = pageKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getPageKey() {
        return mPageKey;
    }
}

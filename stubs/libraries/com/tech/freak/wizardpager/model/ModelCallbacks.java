/*
 * Stand-in for WizardPager's ModelCallbacks (the library is served by no registry here): only what
 * this app calls.
 */
package com.tech.freak.wizardpager.model;

public interface ModelCallbacks {
    void onPageDataChanged(Page page);
}

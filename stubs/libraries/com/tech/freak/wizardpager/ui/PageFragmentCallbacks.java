/*
 * Stand-in for WizardPager's PageFragmentCallbacks (the library is served by no registry here):
 * the host activity hands each page fragment its page.
 */
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}

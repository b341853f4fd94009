package com.bravenix.pmkino3.views.web;

import com.bravenix.pmkino3.views.base.FragmentActivity;

/**
 * Shows a web page; the extra "web_url" goes to the fragment.
 */
public class WebContentActivity extends FragmentActivity<WebContentFragment> {

    @Override
    protected Class<WebContentFragment> fragmentClass() {
        return WebContentFragment.class;
    }
}

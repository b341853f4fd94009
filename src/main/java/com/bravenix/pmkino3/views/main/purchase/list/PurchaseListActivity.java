package com.bravenix.pmkino3.views.main.purchase.list;

import com.bravenix.pmkino3.views.base.FragmentActivity;

/**
 * "My tickets": hosts PurchaseListFragment. Also the target of the my-tickets app shortcut.
 */
public class PurchaseListActivity extends FragmentActivity<PurchaseListFragment> {

    @Override
    protected Class<PurchaseListFragment> fragmentClass() {
        return PurchaseListFragment.class;
    }
}

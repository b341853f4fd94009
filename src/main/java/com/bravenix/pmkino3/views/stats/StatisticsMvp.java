/*
 * Contract for a statistics page: the presenter checks whether the page's module is enabled, and
 * the view reacts with moduleNotActivated or a login-required event.
 */
package com.bravenix.pmkino3.views.stats;

import com.bravenix.pmkino3.models.event.LoginRequired;
import com.bravenix.pmkino3.models.mvp.MvpView;

public interface StatisticsMvp {

    interface View extends MvpView {
        void onLoginRequiredEvent(LoginRequired event);

        void moduleNotActivated();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        /**
         * moduleId is the page's menu item id.
         */
        void requestCheckModuleEnabled(int moduleId);
    }
}

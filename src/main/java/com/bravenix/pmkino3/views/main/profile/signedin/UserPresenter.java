package com.bravenix.pmkino3.views.main.profile.signedin;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.utils.LoginHelper;
import com.bravenix.util.PMUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Common part of registering and editing a profile: the managers both flows need, the running
 * submit request, and the input checks shared by both.
 */
public abstract class UserPresenter extends AppPresenter<UserMvp.View> implements UserMvp.Presenter {

    protected AuthManager authManager;
    protected CinemaInfoProvider cinemaInfoProvider;
    protected ApiManager apiManager;
    protected FeatureManager featureManager;
    protected LoginHelper loginHelper;

    /**
     * The running submit request of the subclass.
     */
    protected Disposable subscription = Disposables.empty();

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        authManager = component.authManager();
        cinemaInfoProvider = component.cinemaInfoProvider();
        apiManager = component.apiManager();
        featureManager = component.featureManager();
        loginHelper = new LoginHelper(apiManager, component.schedulers(), authManager, cinemaInfoProvider);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscription.dispose();
    }

    /**
     * Subclasses go on only when this returns true. A card number needs its PIN; a new submit
     * replaces one still running.
     */
    @Override
    public boolean performAction(Inputs inputs) {
        if (!PMUtil.isNullOrEmpty(inputs.cardId) && PMUtil.isNullOrEmpty(inputs.cardPin)) {
            getView().onErrorPinMissing();
            return false;
        }
        subscription.dispose();
        return true;
    }

    @Override
    public void expandCustomerCardArea() {
        getView().updateCustomerCardArea(CustomerCardState.EXPANDED_NO_ACCOUNT);
    }
}

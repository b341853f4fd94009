/*
 * Contract for the main screen: the view receives drawer contents, drawer selections, the server
 * alert and the request to open the movie list, and the presenter answers requests for these.
 */
package com.bravenix.pmkino3.views.main;

import android.view.MenuItem;

import com.bravenix.pmkino3.models.Alert;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.drawer.DrawerContents;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.models.mvp.MvpView;

public interface MainMvp {

    interface View extends MvpView {
        void onDrawerItemSelected(DrawerItem item);

        void gotoMovieList();

        void showAlertDialog(Alert alert, Cinema cinema);

        void onDrawerContentsUpdated(DrawerContents drawerContents);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestInitialScreen();

        void requestDrawerItems();

        void requestServerInfoUpdate();

        /**
         * MainPresenter reads the item's group id and item id as indexes into the current drawer
         * contents.
         */
        void handleDrawerItemClick(MenuItem item);
    }
}

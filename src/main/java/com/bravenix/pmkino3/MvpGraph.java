package com.bravenix.pmkino3;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.image.ImageLoader;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.interfaces.notify.PushManager;

/**
 * The part of the object graph that presenters and push handling rely on.
 */
public interface MvpGraph {

    RxSchedulers schedulers();

    ImageLoader imageLoader();

    Storage storage();

    PushManager pushManager();

    CinemaInfoProvider cinemaInfoProvider();
}

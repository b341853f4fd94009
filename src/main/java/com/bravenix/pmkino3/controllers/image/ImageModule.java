package com.bravenix.pmkino3.controllers.image;

import com.bravenix.pmkino3.Pmkino3App;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

@Module
public class ImageModule {

    @Provides
    @Singleton
    ImageLoader provideImageLoader(Pmkino3App application, OkHttpClient client) {
        return new PicassoImageLoader(application, client);
    }
}

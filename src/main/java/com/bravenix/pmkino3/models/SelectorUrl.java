package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Content of the selector.json asset of multi-cinema builds: the base URL of the cinema selector
 * service (Retrofit base URL, ends with "/").
 */
@JsonObject
public class SelectorUrl {

    @JsonField(name = "url")
    String url;

    public String getUrl() {
        return url;
    }
}

package com.bravenix.pmkino3.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Store links of the cinema's own app (ServerAlert REDIRECT opens linkAndroid).
 */
@JsonObject
public class AppStores {

    @JsonField(name = "linkAndroid")
    String linkAndroid;

    public String getLinkAndroid() {
        return linkAndroid;
    }
}

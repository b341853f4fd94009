package com.bravenix.pmkino3.models;

import android.util.Base64;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A pass file (.pkpass) created by the server, transported base64-encoded.
 */
@JsonObject
public class Passbook {

    @JsonField(name = "data")
    String data;

    public byte[] bytes() {
        return data != null ? Base64.decode(data, Base64.DEFAULT) : new byte[0];
    }
}

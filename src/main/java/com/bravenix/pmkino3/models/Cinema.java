package com.bravenix.pmkino3.models;

import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.utils.Json;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A cinema as delivered by the cinema.json asset, the selector service or the cinema's own API.
 * The enum-valued keys "type" and "environment" are kept as their names.
 */
@JsonObject
public class Cinema {

    /**
     * The backend system the cinema runs on; it decides how users sign in.
     */
    public enum Type {
        MARS,
        KINOHELD
    }

    /**
     * Server environment; its lower-case name prefixes the FCM topics.
     */
    public enum Environment {
        PRODUCTION,
        STAGE
    }

    public static final Comparator<Cinema> ALPHABETICALLY = (c1, c2) ->
            String.CASE_INSENSITIVE_ORDER.compare(c1.name != null ? c1.name : "", c2.name != null ? c2.name : "");

    @JsonField(name = "id")
    String id;
    @JsonField(name = "name")
    String name;
    @JsonField(name = "url")
    String url;
    @JsonField(name = "type")
    String type;
    @JsonField(name = "environment")
    String environment;
    @JsonField(name = "modules")
    CinemaModules modules;
    @JsonField(name = "statics")
    List<CinemaStaticUrl> statics;
    @JsonField(name = "location")
    CinemaLocation location;
    @JsonField(name = "facebookUrl")
    String facebookUrl;
    @JsonField(name = "appStores")
    AppStores appStores;
    @JsonField(name = "locale")
    String locale;
    @JsonField(name = "onlineBookingUrl")
    String onlineBookingUrl;
    @JsonField(name = "privacyUrl")
    String privacyUrl;
    @JsonField(name = "termsConditionsUrl")
    String termsConditionsUrl;
    @JsonField(name = "imprintUrl")
    String imprintUrl;
    @JsonField(name = "healthRequirement")
    HealthRequirement healthRequirement;
    @JsonField(name = "alert")
    Alert alert;
    @JsonField(name = "referenceSeatTypeId")
    String referenceSeatTypeId;
    @JsonField(name = "wheelchairSeatTypeId")
    String wheelchairSeatTypeId;
    @JsonField(name = "fskFilteredIds")
    List<String> fskFilteredIds;

    public Cinema() {
        // LoganSquare, and the empty stand-in of SharedPrefsStorage
    }

    /**
     * The form of a server URL used as API base: trimmed and ending with "/" (Retrofit requires
     * it), so push messages naming the server in either form match the current cinema.
     */
    public static String serverUrlToLoadBalanceUrl(String serverUrl) {
        if (serverUrl == null) return null;
        String url = serverUrl.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public String toJson() {
        return Json.to(this);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Base URL of the cinema's API (see {@link #serverUrlToLoadBalanceUrl(String)}).
     */
    public String getUrlForceLoadBalancing() {
        return serverUrlToLoadBalanceUrl(url);
    }

    /**
     * Throws IllegalArgumentException for a type this app does not know.
     */
    public Type getType() {
        return type != null ? Type.valueOf(type) : null;
    }

    /**
     * Null when missing or unknown.
     */
    public Environment getEnvironment() {
        if (environment == null) return null;
        for (Environment e : Environment.values()) {
            if (e.name().equalsIgnoreCase(environment)) return e;
        }
        return null;
    }

    public CinemaModules getModules() {
        if (modules == null) modules = new CinemaModules();
        return modules;
    }

    public List<CinemaStaticUrl> getStatics() {
        return statics != null ? statics : Collections.emptyList();
    }

    public CinemaLocation getLocation() {
        return location;
    }

    public Optional<String> getFacebookUrl() {
        return TextUtils.isEmpty(facebookUrl) ? Optional.empty() : Optional.of(facebookUrl);
    }

    public AppStores getAppStores() {
        return appStores;
    }

    /**
     * The cinema's locale ("de_DE" or "de-DE"); the device locale when not given.
     */
    public Locale getLocale() {
        if (TextUtils.isEmpty(locale)) return Locale.getDefault();
        return Locale.forLanguageTag(locale.replace('_', '-'));
    }

    public String getOnlineBookingUrl() {
        return onlineBookingUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsConditionsUrl() {
        return termsConditionsUrl;
    }

    public String getImprintUrl() {
        return imprintUrl;
    }

    public HealthRequirement getHealthRequirement() {
        return healthRequirement;
    }

    /**
     * The server's notice to this app (outdated, or moved to another app); null when there is none.
     */
    public Alert getAlert() {
        return alert;
    }

    public String getReferenceSeatTypeId() {
        return referenceSeatTypeId;
    }

    public String getWheelchairSeatTypeId() {
        return wheelchairSeatTypeId;
    }

    public Collection<String> getFskFilteredIds() {
        return fskFilteredIds != null ? fskFilteredIds : Collections.emptyList();
    }

    /**
     * Same cinema means same id and same server URL; other fields may change on a refresh.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cinema)) return false;
        Cinema cinema = (Cinema) o;
        return Objects.equals(id, cinema.id) && Objects.equals(url, cinema.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, url);
    }

    @Override
    public String toString() {
        return "Cinema{id=" + id + ", name=" + name + ", url=" + url + '}';
    }
}

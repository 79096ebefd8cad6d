/*
 * Gson-bound model of a locale payload. The locale field names the language, and two two-level
 * maps each map an outer key to a map of inner key to string, read as
 * localeJson.get(outer).get(inner). Either map stays null when its key is absent from the JSON, so
 * a lookup needs a null check at both levels.
 */
package com.renranex.medicaltest.model.miscs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LocalizedData {

    private static final String TAG = LocalizedData.class.getName();

    @SerializedName("@context")
    @Expose
    private String context;
    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    @SerializedName("locale")
    @Expose
    private String locale;
    @SerializedName("localeJson")
    @Expose
    private HashMap<String, HashMap<String, String>> localeJson = null;

    /**
     * The JSON key is spelled lableLocaleJson, so changing the SerializedName value would leave
     * this map unfilled.
     */
    @SerializedName("lableLocaleJson")
    @Expose
    private HashMap<String, HashMap<String,String>> lableLocaleJson = null;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public HashMap<String, HashMap<String, String>> getLocaleJson() {
        return localeJson;
    }

    public void setLocaleJson(HashMap<String, HashMap<String, String>> localeJson) {
        this.localeJson = localeJson;
    }

    public HashMap<String, HashMap<String, String>> getLableLocaleJson() {
        return lableLocaleJson;
    }

    public void setLableLocaleJson(HashMap<String, HashMap<String, String>> lableLocaleJson) {
        this.lableLocaleJson = lableLocaleJson;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}

package com.renranex.medicaltest.model.about;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One misc item of the miscs collection, such as login_section or forgot_password_text.
 */
public class HydraMember {

    @SerializedName("itemName")
    @Expose
    private String itemName;
    @SerializedName("itemValue")
    @Expose
    private String itemValue;

    public String getItemName() {
        return itemName;
    }

    /**
     * Null when the JSON has no itemValue. AboutData and TermsAndUsage read their HTML from here.
     */
    public String getItemValue() {
        return itemValue;
    }
}

package com.renranex.medicaltest.model.about;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The about_us misc item; itemValue holds the about HTML.
 */
public class AboutData {

    @SerializedName("itemName")
    @Expose
    private String itemName;
    @SerializedName("itemValue")
    @Expose
    private String itemValue;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }
}

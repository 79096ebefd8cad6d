package com.renranex.medicaltest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The terms misc item (GET miscs/2); itemValue holds the terms HTML.
 */
public class TermsAndUsage {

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

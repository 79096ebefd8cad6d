package com.renranex.medicaltest.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One drawer menu: its title, and data (a web address for the online store menu).
 */
public class HydraMember {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("data")
    @Expose
    private String data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Holds a web address for the online store menu. It is null when the JSON has no data key.
     */
    public String getData() {
        return data;
    }
}

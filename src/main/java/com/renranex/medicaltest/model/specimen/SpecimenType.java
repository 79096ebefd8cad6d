/*
 * Gson element for one entry of the specimen asset; only its name key is mapped.
 */
package com.renranex.medicaltest.model.specimen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One specimen type from the modified_specimen.json asset.
 */
public class SpecimenType {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package com.renranex.medicaltest.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model with no accessors, so its fields are only reachable through Gson or reflection.
 */
public class AboutUs {

    @SerializedName("@context")
    @Expose
    private String context;
    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    @Expose
    private List<HydraMember> hydraMember = new ArrayList<>();

}

/*
 * Gson-bound model for an FAQ Hydra response. Only the entry list is exposed, and it starts as an
 * empty ArrayList, so it is non-null when the key is missing from the JSON.
 */
package com.renranex.medicaltest.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Hydra collection of FAQ entries; the entries are in hydra:member.
 */
public class FAQData {

    @SerializedName("@context")
    @Expose
    private String context;
    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    @SerializedName("hydra:member")
    @Expose
    private List<HydraMember> hydraMember = new ArrayList<>();

    public List<HydraMember> getHydraMember() {
        return hydraMember;
    }
}

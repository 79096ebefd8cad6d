/*
 * Gson target for a paged history response: the top-level "@context", "@id" and "@type" strings
 * plus the "hydra:member" array of HydraMemberTest entries, which TestHistoryFragment iterates to
 * fill its list.
 */
package com.renranex.medicaltest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TestHistoryModel {

    @SerializedName("@context")
    @Expose
    private String context;
    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    /**
     * Starts as an empty list, so getHydraMember gives an empty list rather than null when the
     * JSON has no "hydra:member" key and Gson builds the object through the no-arg constructor.
     */
    @SerializedName("hydra:member")
    @Expose
    private List<HydraMemberTest> hydraMember = new ArrayList<HydraMemberTest>();
    /**
     * Plain flag defaulting to false, with no JSON annotations.
     */
    boolean mBoolean = false;

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The @id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The type
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The @type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     The hydraMember
     */
    public List<HydraMemberTest> getHydraMember() {
        // Returns the stored list itself, so changes a caller makes show in this model.
        return hydraMember;
    }

    /**
     * 
     * @param hydraMember
     *     The hydra:member
     */
    public void setHydraMember(List<HydraMemberTest> hydraMember) {
        this.hydraMember = hydraMember;
    }

    public boolean ismBoolean() {
        return mBoolean;
    }

    public void setmBoolean(boolean mBoolean) {
        this.mBoolean = mBoolean;
    }

    /**
     *
     * @return
     *     The context
     */
    public String getContext() {
        return context;
    }

    /**
     *
     * @param context
     *     The @context
     */
    public void setContext(String context) {
        this.context = context;
    }
}

/*
 * Gson model of the menus response. Its elements are the menus package's HydraMember, read through
 * getHydraMember.
 */
package com.renranex.medicaltest.model.menus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Hydra collection of the drawer menus; the menus are in hydra:member.
 */
public class MenuApi {

    @SerializedName("@id")
    @Expose
    private String id;
    @SerializedName("@type")
    @Expose
    private String type;
    /**
     * Empty by default, so a response without hydra:member gives an empty menu list rather than
     * null.
     */
    @SerializedName("hydra:member")
    @Expose
    private List<HydraMember> hydraMember = new ArrayList<HydraMember>();

    public List<HydraMember> getHydraMember() {
        return hydraMember;
    }
}

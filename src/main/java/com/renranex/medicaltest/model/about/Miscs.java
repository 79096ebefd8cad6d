/*
 * Holds one page of a Hydra (JSON-LD) collection as Gson maps it. The @-prefixed keys and the
 * hydra: paging keys are bound to fields through @SerializedName, and the entries land in a list
 * of HydraMember. All eight fields carry @Expose, so none are dropped when Gson is built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.renranex.medicaltest.model.about;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Miscs {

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
     * This is the count for the whole collection, while hydraMember holds only the current page.
     * Both Integer fields stay null when their key is absent.
     */
    @SerializedName("hydra:totalItems")
    @Expose
    private Integer hydraTotalItems;
    @SerializedName("hydra:itemsPerPage")
    @Expose
    private Integer hydraItemsPerPage;
    /**
     * The first and last page links are kept as plain strings, and nothing here follows them.
     */
    @SerializedName("hydra:firstPage")
    @Expose
    private String hydraFirstPage;
    @SerializedName("hydra:lastPage")
    @Expose
    private String hydraLastPage;
    /**
     * This stays null, not empty, when the response has no hydra:member key, so callers must
     * null-check it before iterating.
     */
    @SerializedName("hydra:member")
    @Expose
    private List<HydraMember> hydraMember = null;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getHydraTotalItems() {
        return hydraTotalItems;
    }

    public void setHydraTotalItems(Integer hydraTotalItems) {
        this.hydraTotalItems = hydraTotalItems;
    }

    public Integer getHydraItemsPerPage() {
        return hydraItemsPerPage;
    }

    public void setHydraItemsPerPage(Integer hydraItemsPerPage) {
        this.hydraItemsPerPage = hydraItemsPerPage;
    }

    public String getHydraFirstPage() {
        return hydraFirstPage;
    }

    public void setHydraFirstPage(String hydraFirstPage) {
        this.hydraFirstPage = hydraFirstPage;
    }

    public String getHydraLastPage() {
        return hydraLastPage;
    }

    public void setHydraLastPage(String hydraLastPage) {
        this.hydraLastPage = hydraLastPage;
    }

    public List<HydraMember> getHydraMember() {
        return hydraMember;
    }

    public void setHydraMember(List<HydraMember> hydraMember) {
        this.hydraMember = hydraMember;
    }

}

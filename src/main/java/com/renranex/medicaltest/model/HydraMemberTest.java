/*
 * Gson model of one test history row: the annotated fields come from the entry's JSON. expanded
 * has no JSON key and starts false until a list row sets it.
 */
package com.renranex.medicaltest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One test history entry from the test_histories collection.
 */
public class HydraMemberTest {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * test_date keeps the server's string as is; nothing here parses it, and it has no setter.
     */
    @SerializedName("test_date")
    @Expose
    private String test_date;
    @SerializedName("fname")
    @Expose
    private String fname;
    @SerializedName("lname")
    @Expose
    private String lname;
    /**
     * patient_id is held as text, not a number, and like test_date and json_response it cannot be
     * changed after parsing.
     */
    @SerializedName("patient_id")
    @Expose
    private String patient_id;
    /**
     * The result as HTML, shown when the entry is expanded.
     */
    @SerializedName("json_response")
    @Expose
    private String json_response;
    /**
     * Has no JSON mapping; holds the row's expanded state only.
     */
    private boolean expanded;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTest_date() {
        return test_date;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getJson_response() {
        return json_response;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

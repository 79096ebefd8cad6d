/*
 * Gson model of a user profile response; each field is read from the JSON key of the same name.
 * Every value is a string, zip and phone included, so leading zeros and formatting stay as sent.
 * Only fname and lname have setters, so the other fields stay as parsed.
 */
package com.renranex.medicaltest.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user profile (GET users/{id}) as ProfileFragment shows it.
 */
public class ProfileModel {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("fname")
    @Expose
    private String fname;
    @SerializedName("lname")
    @Expose
    private String lname;
    /**
     * address2 is a second address line held apart from address. Either is null when its key is
     * absent from the response.
     */
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("address2")
    @Expose
    private String address2;
    @SerializedName("organization")
    @Expose
    private String organization;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("note")
    @Expose
    private String note;
    /**
     * locale is kept as the raw string from the server; nothing here checks it against a list of
     * languages.
     */
    @SerializedName("locale")
    @Expose
    private String locale;

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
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

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    public String getOrganization() {
        return organization;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getNote() {
        return note;
    }

    public String getLocale() {
        return locale;
    }
}

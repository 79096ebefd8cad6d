package com.renranex.medicaltest.model;

import java.io.Serializable;

/**
 * Patient fields entered on the patient info screen, carried to the lot, camera and result screens
 * as the "patientinfo" extra.
 */
public class PatientInfo implements Serializable {

    /**
     * Serializable so the object can travel in an Intent extra. Any field added must be
     * Serializable too, or putting the extra fails at run time.
     */
    private String fname;
    private String lname;
    private String patentid;
    private String specimen;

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

    public String getPatentid() {
        return patentid;
    }

    public void setPatentid(String patentid) {
        this.patentid = patentid;
    }

    public String getSpecimen() {
        return specimen;
    }

    public void setSpecimen(String specimen) {
        this.specimen = specimen;
    }
}

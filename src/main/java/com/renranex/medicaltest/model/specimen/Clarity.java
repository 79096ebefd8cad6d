/*
 * Wraps a single string-to-string map that stays null until setClarity supplies one; it has no
 * Gson annotations.
 */
package com.renranex.medicaltest.model.specimen;

import java.util.HashMap;

public class Clarity {

    private HashMap<String, String> clarity = null;

    public HashMap<String, String> getClarity() {
        return clarity;
    }

    public void setClarity(HashMap<String, String> clarity) {
        this.clarity = clarity;
    }

}

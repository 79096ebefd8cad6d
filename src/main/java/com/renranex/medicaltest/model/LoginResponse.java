package com.renranex.medicaltest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the JWT that login_check answers, decoded from the token's second part.
 */
public class LoginResponse {

    /**
     * Reads 0 when the payload has no userId, because Gson leaves the int at its default.
     */
    @SerializedName("userId")
    @Expose
    private int userId;

    public int getUserId() {
        return userId;
    }
}

package com.renranex.medicaltest.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the analyzers API for one uploaded capture. testResult above 0 is a pass.
 */
public class TestAnalyzerResponse {

    /**
     * Only a value above 0 is a pass. A response without testResult leaves 0 here and so reads as
     * no pass.
     */
    @SerializedName("testResult")
    @Expose
    private int testResult;
    @SerializedName("testId")
    @Expose
    private int testId;
    /**
     * HTML: "<h1>heading</h1>values<hr>" followed by an "<img src=...>" graph.
     */
    @SerializedName("jsonResponse")
    @Expose
    private String jsonResponse;
    /**
     * The cropped capture that was uploaded; not part of the JSON, so Gson skips it.
     */
    private transient Bitmap croppedBitmap;

    public int getTestResult() {
        return testResult;
    }

    public int getTestId() {
        return testId;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public Bitmap getCroppedBitmap() {
        return croppedBitmap;
    }

    /**
     * The app sets this after parsing; Gson skips transient fields, so a freshly parsed response
     * holds null.
     */
    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
    }
}

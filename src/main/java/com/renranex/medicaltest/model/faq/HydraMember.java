package com.renranex.medicaltest.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One FAQ entry; the answer is HTML.
 */
public class HydraMember {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;
    /**
     * Has no JSON mapping; holds the row's expanded state only.
     */
    private boolean expanded;

    public String getQuestion() {
        return question;
    }

    /**
     * Null when the entry has no answer key.
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * False for every freshly parsed entry, so the FAQ list starts collapsed.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

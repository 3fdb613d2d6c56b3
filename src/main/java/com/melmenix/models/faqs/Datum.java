/*
 * Gson model of one question and answer pair, read through getters; either string is null when the
 * JSON leaves it out.
 */
package com.melmenix.models.faqs;

import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("question")
    private String question;
    @SerializedName("answer")
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}

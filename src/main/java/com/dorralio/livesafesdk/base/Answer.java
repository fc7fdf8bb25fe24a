/*
 * Read-only holder of an answer's text and numeric id.
 */
package com.dorralio.livesafesdk.base;

public class Answer {
    private String answer;
    private int id;

    public String getAnswer() {
        return answer;
    }

    public int getId() {
        return id;
    }
}

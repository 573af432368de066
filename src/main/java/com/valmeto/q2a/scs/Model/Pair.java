package com.valmeto.q2a.scs.Model;

/**
 * Holds one question/answer pair. Firebase writes it by its public getters and rebuilds it
 * through the no-argument constructor and setters.
 */
public class Pair {
    String question;
    String answer;
    String key;

    /**
     * Firebase needs a public no-argument constructor to rebuild a Pair when reading it back.
     */
    public Pair() {
    }

    public Pair(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Copies the question and the answer. The key keeps its own value.
     */
    public void setValues(Pair p) {
        this.question = p.question;
        this.answer = p.answer;
    }
}

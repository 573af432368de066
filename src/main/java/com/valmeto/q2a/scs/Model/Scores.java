package com.valmeto.q2a.scs.Model;

/**
 * Holds one finished attempt at a challenge: the player's name and the number of right answers,
 * kept as text.
 */
public class Scores {
    String name;
    String score;
    String key;

    /**
     * Firebase needs a public no-argument constructor to rebuild Scores when reading them back.
     */
    public Scores() {
    }

    public Scores(String name, String score) {
        this.name = name;
        this.score = score;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

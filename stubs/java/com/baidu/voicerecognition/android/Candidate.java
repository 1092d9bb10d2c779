// Stand-in for one candidate word of Baidu's speech client (its cloud service can't be had here).
package com.baidu.voicerecognition.android;

public class Candidate {

    private final String word;

    public Candidate(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}

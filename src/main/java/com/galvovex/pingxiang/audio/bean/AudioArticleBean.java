package com.galvovex.pingxiang.audio.bean;

import java.io.Serializable;

/** An audio article; only its label list entries are used so far. */
public class AudioArticleBean implements Serializable {

    public static class labelsBean implements Serializable {
        public int labelID;
        public String labelName;
    }
}

/*
 * Holds card states for serialization; @Keep stops code shrinking from removing or renaming these
 * classes and fields.
 */
package com.mi.android.pocolauncher.assistant.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class CardStatusMode {

    public List<CardStatus> cards;

    @Keep
    public static class CardStatus{
        public String cardId;
        public int platform;
        public boolean activated;
    }
}

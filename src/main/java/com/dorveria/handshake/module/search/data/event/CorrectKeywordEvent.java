package com.dorveria.handshake.module.search.data.event;

/**
 * Posted by the "search anyway" row. objectId names the search page it is meant for; correct is the
 * corrected keyword to search with, null to keep the keyword as typed.
 */
public class CorrectKeywordEvent {
    private final int objectId;
    private final String correct;

    public CorrectKeywordEvent(int objectId) {
        this(objectId, null);
    }

    public CorrectKeywordEvent(int objectId, String correct) {
        this.objectId = objectId;
        this.correct = correct;
    }

    public int getObjectId() {
        return objectId;
    }

    public int getTargetId() {
        return objectId;
    }

    public int getFragmentId() {
        return objectId;
    }

    public String getCorrect() {
        return correct;
    }

    public String getCorrection() {
        return correct;
    }

    public String getKeyword() {
        return correct;
    }
}

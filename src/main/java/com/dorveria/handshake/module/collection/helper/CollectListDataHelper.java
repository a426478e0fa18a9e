package com.dorveria.handshake.module.collection.helper;

import com.dorveria.handshake.api.model.Mentor;
import com.dorveria.handshake.common.helper.data.DataHelper;
import com.dorveria.handshake.mentorv1.model.MentorFeed;

import java.util.List;

/**
 * The collection list's data: the collected mentors (dataList) and the mentor feeds shown with
 * them, whether more pages remain, and whether the list's view was tracked once. Kept across
 * restarts as JSON.
 */
public class CollectListDataHelper extends DataHelper<Mentor> {
    private List<MentorFeed> mentorFeeds;
    private boolean noMoreData;
    private boolean initialized;
    private boolean tracked;
    private boolean trackEnabled = true;

    public List<MentorFeed> getMentorFeeds() {
        return mentorFeeds;
    }

    public void setMentorFeeds(List<MentorFeed> mentorFeeds) {
        this.mentorFeeds = mentorFeeds;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }
}

/*
 * A survey the server offers the player, as Gson reads it from the survey answer's data:
 * {"id","title","link"}. An empty link means no survey is offered now. CompleteInfo is one survey
 * the player has completed ({"id","title","completeTime"} in seconds), as the completed-survey list
 * gives it.
 */
package com.branelin.sdk.tencent_survey;

import com.IPublic;

public class SurveyInfo implements IPublic {
    private String id;
    private String title;
    private String link;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "SurveyInfo{id='" + id + "', title='" + title + "', link='" + link + "'}";
    }

    public static class CompleteInfo implements IPublic {
        private String id;
        private String title;
        private long completeTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public long getCompleteTime() {
            return completeTime;
        }

        @Override
        public String toString() {
            return "CompleteInfo{id='" + id + "', title='" + title + "', completeTime=" + completeTime + "}";
        }
    }
}

/*
 * Parses an invite-bonus response into a total invite count, a category string and a list of
 * BonusBean entries, one per element of "bonusList". The list is built once in the constructor,
 * and the getter returns that same list.
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKInviteBonusData implements IPublic {
    private final int totalInviteCount;
    private final List<BonusBean> bonusBeanList;
    private final String category;

    public BranelinSDKInviteBonusData(JSONObject jsonObject) {
        // optInt returns 0 when "total" is missing or not numeric.
        totalInviteCount = jsonObject.optInt("total");
        // optJSONArray gives null when "bonusList" is missing or not an array. In that case the
        // list stays empty instead of the constructor failing.
        JSONArray jsonArray = jsonObject.optJSONArray("bonusList");
        bonusBeanList = new ArrayList<>();
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject yields null for elements that are not objects. BonusBean turns a
                // null into an entry with empty ids and accept false, so the list length always
                // equals the array length.
                bonusBeanList.add(new BonusBean(jsonArray.optJSONObject(i)));
            }
        }
        category = jsonObject.optString("category");
    }

    public int getTotalInviteCount() {
        return totalInviteCount;
    }

    public List<BonusBean> getBonusBeanList() {
        return bonusBeanList;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "BranelinSDKInviteBonusData{" +
                "totalInviteCount=" + totalInviteCount +
                ", bonusBeanList=" + bonusBeanList +
                ", category='" + category + '\'' +
                '}';
    }

    public static class BonusBean implements IPublic {
        private final String inviteId;
        private final String bonusId;
        private final boolean accept;

        /**
         * The bonus id is read from the "pkey" key. Any non-zero "accept" counts as accepted: 1 or
         * 2 give true, while 0 or a missing key give false.
         */
        public BonusBean(JSONObject jsonObject) {
            if (jsonObject != null) {
                inviteId = jsonObject.optString("inviteId");
                bonusId = jsonObject.optString("pkey");
                accept = (jsonObject.optInt("accept") != 0);
            } else {
                inviteId = "";
                bonusId = "";
                accept = false;
            }
        }

        public String getInviteId() {
            return inviteId;
        }

        public String getBonusId() {
            return bonusId;
        }

        public boolean isAccept() {
            return accept;
        }

        @Override
        public String toString() {
            return "BonusBean{" +
                    "inviteId='" + inviteId + '\'' +
                    ", bonusId='" + bonusId + '\'' +
                    ", accept=" + accept +
                    '}';
        }
    }
}

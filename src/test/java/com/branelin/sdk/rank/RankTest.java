/*
 * A ranking page as a game fetches it through BranelinSDKCore, ranked by the server from the
 * scores it holds.
 */
package com.branelin.sdk.rank;

import static org.junit.Assert.assertEquals;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.social.SocialTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Five players p1 to p5 get scores of 10 to 50, and the page is checked for the total, the order
 * and the rank numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @Test
    public void aPageListsThePlayersByScore() throws Exception {
        SocialTestSupport.login();
        Map<String, Object> scores = new HashMap<>();
        for (int i = 1; i <= 5; i++) {
            scores.put("p" + i, (long) i * 10);
        }
        // The scores go straight into the server's rank_scores store under test-board, so the
        // ranking is computed from them alone.
        StubServer.start().store("rank_scores").put("test-board", scores);
        AccountTestSupport.Outcome<String> out = new AccountTestSupport.Outcome<>();
        // The page with arguments 2 and 2 starts at rank 3. In descending order that is p3 (30)
        // ranked 3, then p2 (20), while total still counts all five players.
        BranelinSDKCore.getInstance().fetchRanking("test-board", 2, 2, out);
        JSONObject page = new JSONObject(out.get());
        assertEquals(5, page.getInt("total"));
        JSONArray list = page.getJSONArray("list");
        assertEquals("p3", list.getJSONObject(0).getString("player"));
        assertEquals(3, list.getJSONObject(0).getInt("rank"));
        assertEquals("p2", list.getJSONObject(1).getString("player"));
    }
}

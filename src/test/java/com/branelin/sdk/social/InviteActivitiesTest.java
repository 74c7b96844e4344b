/*
 * Invite and share activities and invite bonuses as a game reads them through BranelinSDKCore:
 * the activities that run now (from the online params) and the bonuses for the players who entered
 * the current player's invite code, accepted once.
 */
package com.branelin.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.core.info.BranelinSDKInviteShareActivityBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/**
 * Reads invite data through BranelinSDKCore against the activities and bonuses held by StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivitiesTest {

    @Test
    public void theRunningInviteAndShareActivitiesAreFound() {
        // Only initialization is needed here, no login, since the activities come with the online
        // params.
        SocialTestSupport.game();
        assertEquals("invite-friends", BranelinSDKCore.getInstance()
                .getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.invite).getActivityName());
        assertEquals("share-daily", BranelinSDKCore.getInstance()
                .getInviteShareActivity(BranelinSDKInviteShareActivityBean.ActivityType.share).getActivityName());
    }

    @Test
    public void aBonusPerInviteeIsListedAndAcceptedOnce() {
        BranelinSDKAccessToken inviter = SocialTestSupport.login();
        // Stores one invitee under the inviter's uid. The bonus list is built from this store.
        StubServer.start().store("invitees").put(inviter.getUid(), new JSONArray().put("70009999"));

        AccountTestSupport.Outcome<List<BranelinSDKInviteBonusData>> list = new AccountTestSupport.Outcome<>();
        BranelinSDKCore.getInstance().fetchInviteBonusList(list);
        // One invitee gives one bonus, which is read as the first bean of the first data entry.
        BranelinSDKInviteBonusData.BonusBean bonus = list.get().get(0).getBonusBeanList().get(0);
        assertEquals("70009999", bonus.getInviteId());
        assertFalse(bonus.isAccept());

        AccountTestSupport.Outcome<String> accept = new AccountTestSupport.Outcome<>();
        // The accept call takes the inviter's uid and the bonus id from the list, and succeeds
        // with the string "success".
        BranelinSDKCore.getInstance().acceptInviteBonus(inviter.getUid(), bonus.getBonusId(), accept);
        assertEquals("success", accept.get());

        AccountTestSupport.Outcome<List<BranelinSDKInviteBonusData>> again = new AccountTestSupport.Outcome<>();
        // Fetching the list again shows that the server kept the accepted flag for that bonus.
        BranelinSDKCore.getInstance().fetchInviteBonusList(again);
        assertTrue(again.get().get(0).getBonusBeanList().get(0).isAccept());
    }
}

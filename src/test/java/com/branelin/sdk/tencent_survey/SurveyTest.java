/*
 * Surveys as a game offers them through BranelinSDKCore: the questionnaire listener hears the
 * survey the server offers, the page opens on its link, and once the player has answered and
 * closed the page nothing is offered any more. Then the rule that requests made while one is in
 * flight share its answer.
 */
package com.branelin.sdk.tencent_survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.social.SocialTestSupport;
import com.valderia.core.config.info.BranelinCoreError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    @Test
    public void theOfferedSurveyOpensAndIsNoLongerOfferedOnceAnswered() {
        BranelinSDKAccessToken token = SocialTestSupport.login();
        // One-element arrays let the anonymous listener store what it hears where the test body
        // can read it.
        SurveyInfo[] offered = new SurveyInfo[1];
        boolean[] ended = new boolean[1];
        BranelinSDKCore.getInstance().setOnQuestionnaireListener(new BranelinSDKCore.OnQuestionnaireListener() {
            @Override
            public void onQuestionnaireStart(SurveyInfo info) {
                offered[0] = info;
            }

            @Override
            public void onQuestionnaireEnd() {
                ended[0] = true;
            }
        });
        // Waits, while draining the main looper, until the logged-in player has been offered a
        // survey.
        SocialTestSupport.idleUntil(() -> offered[0] != null);
        assertEquals("s1", offered[0].getId());

        // openQuestionnairePage returns true when it launched the page; the launched intent is
        // then read from the shadow application.
        assertTrue(BranelinSDKCore.getInstance().openQuestionnairePage(SocialTestSupport.game()));
        SocialTestSupport.idle();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page link carries the survey id and the player's uid as query parameters.
        assertEquals("http://127.0.0.1:18080/survey/page?id=s1&uid=" + token.getUid(), page.getStringExtra("uri"));

        // The answer is recorded in the server's "survey_done" store, under the key uid/surveyId,
        // before the page closes, so the check made on close finds it answered.
        StubServer.start().store("survey_done").put(token.getUid() + "/s1", Boolean.TRUE);
        // The page activity is built from the exact intent that was launched, so it sees the same
        // "uri" extra.
        Activity survey = Robolectric.buildActivity(SurveyPageActivity.class, page).setup().get();
        survey.finish();
        // Closing the answered page should end the questionnaire through onQuestionnaireEnd.
        assertTrue(SocialTestSupport.idleUntil(() -> ended[0]));
    }

    @Test
    public void requestsMadeWhileOneIsInFlightShareItsAnswer() {
        SocialTestSupport.login();
        List<SurveyInfo> answers = Collections.synchronizedList(new ArrayList<>());
        TencentSurveyManager.OnRequestCallback first = callback(answers);
        TencentSurveyManager.OnRequestCallback second = callback(answers);
        // The server's request count is taken first because the server is shared across tests;
        // only the increase is compared.
        int requests = StubServer.start().received("api/request?method=tencentSurvey").size();

        TencentSurveyManager.getInstance().requestSurvey(first);
        TencentSurveyManager.getInstance().requestSurvey(second);
        // The first callback is passed a second time while its own request is still in flight.
        TencentSurveyManager.getInstance().requestSurvey(first);
        SocialTestSupport.idleUntil(() -> answers.size() >= 2);

        // Three calls made while one request is in flight lead to exactly one new server request.
        assertEquals(requests + 1, StubServer.start().received("api/request?method=tencentSurvey").size());
        // Two distinct callbacks receive two answers; the repeated first callback is not answered
        // a second time.
        assertEquals(2, answers.size());
        // Both callbacks receive the very same SurveyInfo instance from the shared request.
        assertSame(answers.get(0), answers.get(1));
    }

    @Test
    public void aCallbackThatRequestsAgainFromItsAnswerIsServedOnceAndTheNewOneToo() {
        SocialTestSupport.login();
        List<String> served = Collections.synchronizedList(new ArrayList<>());
        TencentSurveyManager.OnRequestCallback again = new TencentSurveyManager.OnRequestCallback() {
            @Override
            public void onSuccess(SurveyInfo info) {
                served.add("again");
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                throw new AssertionError("survey request failed: " + error);
            }
        };
        TencentSurveyManager.getInstance().requestSurvey(new TencentSurveyManager.OnRequestCallback() {
            @Override
            public void onSuccess(SurveyInfo info) {
                served.add("first");
                // A new request is started from inside the first answer's callback. It must be
                // served on its own and not lost while the first request is finishing.
                TencentSurveyManager.getInstance().requestSurvey(again);
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                throw new AssertionError("survey request failed: " + error);
            }
        });
        assertTrue(SocialTestSupport.idleUntil(() -> served.contains("again")));
        // Each callback runs once, in the order first then again.
        assertEquals(Arrays.asList("first", "again"), new ArrayList<>(served));
    }

    /**
     * Builds a callback that appends each answer to the shared list and fails the test on any
     * error.
     */
    private static TencentSurveyManager.OnRequestCallback callback(List<SurveyInfo> answers) {
        return new TencentSurveyManager.OnRequestCallback() {
            @Override
            public void onSuccess(SurveyInfo info) {
                answers.add(info);
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                throw new AssertionError("survey request failed: " + error);
            }
        };
    }
}

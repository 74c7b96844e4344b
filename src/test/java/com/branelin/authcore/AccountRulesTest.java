/*
 * Rules the account jobs rest on: login-type parsing (exact, case-sensitive names, unknown ->
 * UNKNOW), the transform of a server account into the game's access token, the server's
 * success-state check, and the retry helpers the account calls go through (the CN host's last try
 * goes to its backup host).
 */
package com.branelin.authcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.account.CommonAccount;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import stubserver.StubServer;

/**
 * Robolectric gives the SDK classes an Android application, so the config manager and the Retrofit
 * callbacks that these tests reach can run without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The route that both retry tests send through: a POST whose path is joined to the base URL
     * given to CoreUrlManager, so one interface reaches test/account-retry, cnp/test/account-retry
     * or cnb/test/account-retry depending on that URL.
     */
    interface RetryRoute {
        @POST("test/account-retry")
        Call<SDKServerResponse> call(@Body String body);
    }

    @Test
    public void loginTypesParseByExactName() {
        // The string "TOURIST" maps to ACCOUNT_TYPE_VISITOR, so parse matches a name the type
        // carries, not the constant's own name.
        assertSame(BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VISITOR, BaseAdditionAccount.AccountType.parse("TOURIST"));
        // The match is case-sensitive: "tourist" does not find the visitor type.
        assertSame(BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW, BaseAdditionAccount.AccountType.parse("tourist"));
        // A null name is answered with ACCOUNT_TYPE_UNKNOW rather than an exception.
        assertSame(BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW, BaseAdditionAccount.AccountType.parse(null));
        // Whatever "HMS" parses to, isValidateAccountType rejects it as a login type.
        assertFalse(BaseAdditionAccount.AccountType.isValidateAccountType(BaseAdditionAccount.AccountType.parse("HMS")));
        assertSame(BranelinSDKAccountType.Google, BranelinSDKAccountType.parse("GOOGLE_PLAY_GAME"));
        // The constant's own name "Google" is not accepted; only "GOOGLE_PLAY_GAME" finds Google.
        assertSame(BranelinSDKAccountType.Unknow, BranelinSDKAccountType.parse("Google"));
    }

    @Test
    public void serverAccountBecomesTheAccessToken() {
        // The relogin block holds the account type and id that the token reports, and the second
        // linked account has a type ("NOPE") that no known type matches.
        String json = "{\"game_account_id\":\"70000001\",\"session_token\":\"st_1\",\"new_account\":true,"
                + "\"extValues\":{\"regtime\":1700000000,\"is_gray\":true},"
                + "\"relogin\":{\"account_type\":\"EMAIL\",\"account_id\":\"a@b.c\",\"token\":\"rl\",\"expire_at\":1},"
                + "\"link_accounts\":[{\"type\":\"EMAIL\",\"id\":\"a@b.c\",\"nickname\":\"a\"},{\"type\":\"NOPE\",\"id\":\"x\"}]}";
        BranelinSDKAccessToken token = BranelinSDKAccessToken.parse(CommonAccount.parseLoginServiceInfo(json));

        assertEquals("70000001", token.getUid());
        assertEquals("st_1", token.getSessionToken());
        // The account type and id come from the relogin block, not from the top level of the
        // answer.
        assertEquals("EMAIL", token.getAccount_type());
        assertEquals("a@b.c", token.getAccountID());
        assertTrue(token.isNew_account());
        // regtime arrives as a JSON number and is read as a long.
        assertEquals(1700000000L, token.getExtValue().getRegtime());
        assertTrue(token.getExtValue().isIs_gray());
        assertEquals("a@b.c", token.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Email).getId());
        // The linked account of unknown type "NOPE" is still kept, filed under Unknow, rather than
        // dropped.
        assertNotNull(token.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Unknow));
        // A type with no linked account gives null.
        assertNull(token.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Device));
        // Without the relogin block the server answer is not an account.
        assertNull(CommonAccount.parseLoginServiceInfo("{\"game_account_id\":\"1\",\"session_token\":\"s\",\"link_accounts\":[]}"));
    }

    @Test
    public void onlyStateCodeZeroIsSuccess() {
        SDKServerResponseState state = new SDKServerResponseState();
        state.setCode(0);
        // Only code 0 counts as success; 5006 stands for any other code.
        assertTrue(SDKRetrofitHelper.isSucceedState(state));
        state.setCode(5006);
        assertFalse(SDKRetrofitHelper.isSucceedState(state));
        // A null state is reported as not successful instead of throwing.
        assertFalse(SDKRetrofitHelper.isSucceedState(null));
    }

    /** Counts the retries (10 ms apart) and keeps the answer's data, or "failed ..." in data[0]. */
    private static SDKRetrofitHelper.RetryCallback<SDKServerResponse> recording(String[] data, AtomicInteger retries) {
        return new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> c, Throwable t, int tryTimes) {
                retries.incrementAndGet();
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                // A 10 ms delay between tries keeps the retry test short.
                return 10;
            }

            @Override
            public void onResponse(Call<SDKServerResponse> c, Response<SDKServerResponse> response) {
                // The answer's data is stored as text, so the test can search it for "\"n\":3".
                data[0] = response.body().getData();
            }

            @Override
            public void onFailure(Call<SDKServerResponse> c, Throwable t) {
                // A failure also fills data[0], so a wait for data[0] also ends when the call
                // fails, and the assertion message shows the throwable.
                data[0] = "failed " + t;
            }
        };
    }

    @Test
    public void retryHelperRetriesFailedCallsUntilOneAnswers() throws Exception {
        StubServer server = StubServer.start();
        AtomicInteger calls = new AtomicInteger();
        // incrementAndGet gives 1 and 2 on the first two requests, both below 3, so they get a
        // 500; the third request gets 200 with n = 3.
        server.route("test/account-retry", req -> calls.incrementAndGet() < 3
                ? new StubServer.Answer(500, "{}") : StubServer.ok(new org.json.JSONObject().put("n", calls.get())));
        AtomicInteger retries = new AtomicInteger();
        String[] data = new String[1];
        Call<SDKServerResponse> call = CoreUrlManager.getRetrofitFromUrl(StubServer.baseUrl()).create(RetryRoute.class).call("{}");
        // With 3 tries and two 500 answers, the test expects three requests, two onRetryFailure
        // calls and the final answer passed to onResponse.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, recording(data, retries), 3);
        // The callbacks are run by idling the main looper, so the test idles it until data[0] is
        // set.
        AccountTestSupport.idleUntil(() -> data[0] != null);
        assertEquals(3, calls.get());
        assertEquals(2, retries.get());
        assertTrue(data[0], data[0].contains("\"n\":3"));
    }

    @Test
    public void syncRequestsTryTheBackupHostAfterTheCnHostFails() throws Exception {
        StubServer server = StubServer.start();
        server.route("cnp/test/account-retry", req -> new StubServer.Answer(500, "{}"));
        server.route("cnb/test/account-retry", req -> StubServer.ok(new org.json.JSONObject().put("host", "backup")));
        Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
        config.setAccessible(true);
        // Reading a value first makes the manager load its config, so jsonConfig holds the
        // JSONObject that the next line fetches.
        SDKConfigManager.getInstance().getStringConfig("cn_sdk_host", RuntimeEnvironment.getApplication());
        org.json.JSONObject json = (org.json.JSONObject) config.get(SDKConfigManager.getInstance());
        // Points the CN host and its backup at two paths of the stub server: cnp/ always answers
        // 500, and cnb/ answers with host "backup".
        json.put("cn_sdk_host", StubServer.baseUrl() + "cnp/").put("cn_sdk_backup_host", StubServer.baseUrl() + "cnb/");
        try {
            String[] data = new String[1];
            Call<SDKServerResponse> call = CoreUrlManager.getRetrofitFromUrl(StubServer.baseUrl() + "cnp/").create(RetryRoute.class).call("{}");
            // syncEnqueue has returned with the outcome already recorded, so the assertions follow
            // without idling the looper.
            SDKRetrofitHelper.getInstance().syncEnqueue(call, recording(data, new AtomicInteger()), 1);
            // With 1 passed as the tries, the test still expects three requests at the CN host
            // before the backup answers.
            assertEquals(3, server.received("cnp/test/account-retry").size());
            assertTrue(data[0], data[0] != null && data[0].contains("backup"));
        } finally {
            json.remove("cn_sdk_host");
            json.remove("cn_sdk_backup_host");
        }
    }
}

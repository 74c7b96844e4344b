/*
 * Invite codes of the logged-in player, kept by the account server: createInviteCode asks for the
 * player's own code (the server answers {"code": ...}), uploadInviteCode hands in the code of the
 * player who invited them, and fetchInviteeList lists the players who entered the player's code
 * ({"invitees": [...]}). Every call needs a current account and fails with 10049 without one.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.InviteCodeRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public call reads the current account when it is made, builds a JSON body from it with
 * body(), and stops at once with an error if no body comes back. Otherwise it signs that exact
 * body string for the header and enqueues the request on the account Retrofit through
 * AccountRequest, tagged with its own network-error name. A DataListener then passes the server
 * data, reshaped, to the caller's callback. The singleton keeps no fields, so calls share no state
 * and need no order beyond a prior login.
 */
public class BranelinSDKInviteCodeManager implements IPublic {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final BranelinSDKInviteCodeManager instance = new BranelinSDKInviteCodeManager();

    private BranelinSDKInviteCodeManager() {
    }

    public static BranelinSDKInviteCodeManager getInstance() {
        return instance;
    }

    public void createInviteCode(final BranelinSDKCreateInviteCodeCallback callback) {
        String body = body(null);
        if (body == null) {
            callback.onFail(notLoggedIn());
            return;
        }
        // The header sign is computed from the same body string that is sent, so the two must not
        // be built separately.
        AccountRequest.enqueue(request().create(HeaderManager.getInstance().getHeaderSign(body), body),
                "createInviteCodeNetworkError", new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        // If the data is not a JSON object, readObject gives an empty object and
                        // optString returns "", so the callback gets an empty code instead of an
                        // exception.
                        callback.onSuccess(readObject(data).optString("code"));
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        callback.onFail(error);
                    }
                });
    }

    public void uploadInviteCode(final String inviteCode, final BranelinSDKUploadInviteCodeCallback callback) {
        // Checked before the login check, so a blank code reports 100002 even when nobody is
        // logged in.
        if (StringUtil.isBlank(inviteCode)) {
            callback.onFail(BranelinSDKError.newBuilder(100002).setClientMessage("invite code is blank")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        String body = body(inviteCode);
        if (body == null) {
            callback.onFail(notLoggedIn());
            return;
        }
        AccountRequest.enqueue(request().upload(HeaderManager.getInstance().getHeaderSign(body), body),
                "uploadInviteCodeNetworkError", new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        // The server data is ignored; success echoes the code the caller passed
                        // in.
                        callback.onSuccess(inviteCode);
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        callback.onFail(error);
                    }
                });
    }

    public void fetchInviteeList(final BranelinSDKFetchInviteeListCallback callback) {
        String body = body(null);
        if (body == null) {
            callback.onFail(notLoggedIn());
            return;
        }
        AccountRequest.enqueue(request().invitees(HeaderManager.getInstance().getHeaderSign(body), body),
                "fetchInviteeListNetworkError", new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        List<String> list = new ArrayList<>();
                        JSONArray array = readObject(data).optJSONArray("invitees");
                        // A missing array or unparsable data gives an empty list. optString
                        // converts each entry, so a number 42 arrives as "42".
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        callback.onFail(error);
                    }
                });
    }

    private static InviteCodeRequest request() {
        // A new proxy is created on each call, from whatever account Retrofit SdkUrlManager holds
        // at that time.
        return SdkUrlManager.getAccountRetrofit().create(InviteCodeRequest.class);
    }

    /**
     * The body with the current account's id and session, or null when nobody is logged in.
     */
    private static String body(String inviteCode) {
        CommonAccount account = CommonAccountManager.getInstance(null).getCurrentAccount();
        // Each public call turns this null into its not-logged-in error.
        if (account == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("game_account_id", account.getGameAccountId());
            json.put("session_token", account.getSessionToken());
            // createInviteCode and fetchInviteeList pass null, so their body has only the account
            // id and session token.
            if (inviteCode != null) {
                json.put("invite_code", inviteCode);
            }
            return AccountRequest.bodyOf(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject readObject(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static BranelinSDKError notLoggedIn() {
        // Same code and domain for all three calls, so callers can test for 10049 alone.
        return BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                .setErrorDomain("SDKErrorDomainSDKClient").build();
    }
}

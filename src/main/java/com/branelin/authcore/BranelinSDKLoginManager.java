/*
 * The game's entry for accounts. Each login kind (device, visitor, email, mobile, account and
 * password, WeChat, Facebook, Google Play Games, TapTap, market group) copies its request onto the
 * start info of its login task (CmdLoginDevice, CmdLoginEmail ...) and runs it; the CommonAccount
 * the task finishes with becomes a BranelinSDKLoginResult holding its access token. autoLoginAndLink
 * runs CmdLogin, which picks the login and the link to try from the distributor and the last login.
 * The link calls run the link tasks and answer with the access token after the link. Codes (email,
 * SMS), password resets, the session check and the phone change go straight to the account server.
 * Task errors reach the callback as they are; a core error is converted with
 * BranelinSDKError.parseBranelinCoreError.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.HMHelper;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.FacebookLinkRequest;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginRequest;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithTapTapRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.AccountLoginStartInfo;
import com.branelin.sdk.commond.Info.ChangeBindPhoneInfo;
import com.branelin.sdk.commond.Info.EmailAuthCodeStartInfo;
import com.branelin.sdk.commond.Info.LinkFacebookStartInfo;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.commond.Info.SingleLoginTypeStartInfo;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.commond.task.CmdClearLoginInfo;
import com.branelin.sdk.commond.task.CmdGetMobileAuthCode;
import com.branelin.sdk.commond.task.CmdLinkAccountInfo;
import com.branelin.sdk.commond.task.CmdLinkEmail;
import com.branelin.sdk.commond.task.CmdLinkFacebook;
import com.branelin.sdk.commond.task.CmdLinkGooglePlayGame;
import com.branelin.sdk.commond.task.CmdLinkHms;
import com.branelin.sdk.commond.task.CmdLinkMobile;
import com.branelin.sdk.commond.task.CmdLinkOppoNet;
import com.branelin.sdk.commond.task.CmdLinkTapTap;
import com.branelin.sdk.commond.task.CmdLinkTwitter;
import com.branelin.sdk.commond.task.CmdLinkVivoNet;
import com.branelin.sdk.commond.task.CmdLogUnlink;
import com.branelin.sdk.commond.task.CmdLogin;
import com.branelin.sdk.commond.task.CmdLoginAccount;
import com.branelin.sdk.commond.task.CmdLoginDevice;
import com.branelin.sdk.commond.task.CmdLoginEmail;
import com.branelin.sdk.commond.task.CmdLoginFacebook;
import com.branelin.sdk.commond.task.CmdLoginGoogle;
import com.branelin.sdk.commond.task.CmdLoginHms;
import com.branelin.sdk.commond.task.CmdLoginMarketGroupPlatform;
import com.branelin.sdk.commond.task.CmdLoginMobile;
import com.branelin.sdk.commond.task.CmdLoginNutaku;
import com.branelin.sdk.commond.task.CmdLoginOppoNet;
import com.branelin.sdk.commond.task.CmdLoginQooApp;
import com.branelin.sdk.commond.task.CmdLoginTapTap;
import com.branelin.sdk.commond.task.CmdLoginTwitter;
import com.branelin.sdk.commond.task.CmdLoginVisitor;
import com.branelin.sdk.commond.task.CmdLoginWeChat;
import com.branelin.sdk.commond.task.CmdLogout;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.login.customsvc.CustomSVCAccount;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LoginAccountRequest;
import com.branelin.sdk.qianguo.CmdLoginQianGuo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class BranelinSDKLoginManager implements IPublic {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object and no
     * state is kept per caller; every method below works only through its arguments and the SDK's
     * own singletons.
     */
    private static final BranelinSDKLoginManager instance = new BranelinSDKLoginManager();

    /**
     * Private so the only instance is the static one above.
     */
    private BranelinSDKLoginManager() {
    }

    public static BranelinSDKLoginManager getInstance() {
        return instance;
    }

    /////////////////////////////////////////////// login ///////////////////////////////////////////////

    /**
     * Logs in with the best channel for this distributor and, after a fallback device login, links
     * that channel; type is the kind the game would like (Facebook or WeChat steer the choice).
     */
    public void autoLoginAndLink(Activity activity, BranelinSDKAccountType type, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // A null type is passed on as a null name, leaving CmdLogin to choose the login without
        // any preference from the game; its CommonAccount is turned into a login result by
        // loginListener.
        BaseTask.runTask(CmdLogin.class, new LoginInfo(activity, type == null ? null : type.getName()), loginListener(callback));
    }

    /**
     * Tries Google Play Games first (without creating an account); when that does not log in, runs
     * autoLoginAndLink.
     */
    public void autoLoginAndLinkWithGooglePlayPriority(final Activity activity, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Runs the Google task directly with a bare start info, so no create-account flag, active
        // code or auth code is set for this first try.
        BaseTask.runTask(CmdLoginGoogle.class, new SingleLoginTypeStartInfo(activity), new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // Both checks are needed: a task that finishes with no account counts as a miss
                // here, unlike loginListener, which reports any finished task as a success.
                if (taskResult.isFinish() && taskResult.getFinishResult() != null) {
                    callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getFinishResult())));
                } else {
                    // The fallback passes the Google type so CmdLogin still leans toward Google;
                    // the same callback then hears the outcome of that whole flow instead of the
                    // first failure.
                    autoLoginAndLink(activity, BranelinSDKAccountType.Google, callback);
                }
            }
        });
    }

    public void loginWithDevice(Activity activity, LoginWithDeviceRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // startInfo copies the request's create-account flag, active code, user-verify flag and
        // auth code onto the start info before the device task runs; a null request leaves them
        // unset.
        BaseTask.runTask(CmdLoginDevice.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithVisitor(Activity activity, LoginWithVisitorRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Same shape as the device login; only the task class differs.
        BaseTask.runTask(CmdLoginVisitor.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    /**
     * Logs in with the address and password, or with the address and the emailed code.
     */
    public void loginWithEmail(Activity activity, LoginWithEmailRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // A null request or a blank address fails at once with code 100002 and the message "Param
        // Error:email is blank", and no task is started.
        if (request == null || StringUtil.isBlank(request.getEmail())) {
            callback.failure(paramError("email is blank"));
            return;
        }
        // The false in second place is where linkEmail passes isForceLink, so a login never forces
        // a link; the code and password both travel, and either may be blank depending on which
        // way the user signs in.
        EmailAuthCodeStartInfo info = new EmailAuthCodeStartInfo(activity, false, null, request.getEmail());
        info.setCode(request.getCode());
        info.setPwd(request.getPassword());
        BaseTask.runTask(CmdLoginEmail.class, startInfo(info, request), loginListener(callback));
    }

    /**
     * The phone number may be blank only for a one-click login; otherwise a null request or blank
     * number fails with 100002 before any task runs.
     */
    public void loginWithMobile(Activity activity, LoginWithMobileRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        if (request == null || (StringUtil.isBlank(request.getPhoneNumber()) && !request.isOneClick())) {
            callback.failure(paramError("phone number is blank"));
            return;
        }
        // As with email, false takes the place of the force-link flag that linkMobile passes; the
        // selected-code flag, one-click flag and password ride along for the task to choose the
        // sign-in way.
        MobileAuthCodeStartInfo info = new MobileAuthCodeStartInfo(activity, false, null, request.getPhoneNumber());
        info.setCode(request.getCode());
        info.setSelCode(request.isSelCode());
        info.setIsOneClickLogin(request.isOneClick());
        info.setPwd(request.getPwd());
        BaseTask.runTask(CmdLoginMobile.class, startInfo(info, request), loginListener(callback));
    }

    public void loginWithAccount(Activity activity, LoginWithAccountRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // The account name is required, the password is not checked here; the task receives
        // whatever the request holds.
        if (request == null || StringUtil.isBlank(request.getAccount())) {
            callback.failure(paramError("account is blank"));
            return;
        }
        // The null in fourth place is filled by nothing from the request, and the custom-account
        // flag tells the task which kind of account name this is.
        AccountLoginStartInfo info = new AccountLoginStartInfo(activity, request.getAccount(), request.getPassword(), null, request.isCustomAccount());
        BaseTask.runTask(CmdLoginAccount.class, startInfo(info, request), loginListener(callback));
    }

    public void loginWithWeChat(Activity activity, LoginWithWeChatRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // WeChat needs no fields of its own from the request; only the common ones copied by
        // startInfo reach the task.
        BaseTask.runTask(CmdLoginWeChat.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithFacebook(Activity activity, LoginWithFacebookRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Facebook login; common request fields only, as for WeChat.
        BaseTask.runTask(CmdLoginFacebook.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithGooglePlayGame(Activity activity, LoginWithGooglePlayGameRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // The same task as autoLoginAndLinkWithGooglePlayPriority, but here with the request's
        // fields copied, so the game can ask for an account to be created.
        BaseTask.runTask(CmdLoginGoogle.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithTaptap(Activity activity, LoginWithTapTapRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // TapTap login with the common request fields.
        BaseTask.runTask(CmdLoginTapTap.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithMarketGroupPlatform(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Market group platform login, using the base LoginRequest with no fields of its own.
        BaseTask.runTask(CmdLoginMarketGroupPlatform.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    /**
     * The logins of the channels the game picks itself (Twitter, HUAWEI ID, OPPO, Nutaku, QooApp,
     * QianGuo): the channel signs the user in, then the SDK logs in with its server. vivo logs in
     * through autoLoginAndLink on a VIVO build.
     */
    public void loginWithTwitter(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Each of these channel logins takes the base LoginRequest, so only the common fields
        // copied by startInfo reach the task.
        BaseTask.runTask(CmdLoginTwitter.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithHms(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // HUAWEI ID login task with the common fields.
        BaseTask.runTask(CmdLoginHms.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithOppo(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // OPPO login task with the common fields.
        BaseTask.runTask(CmdLoginOppoNet.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithNutaku(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Nutaku login task with the common fields.
        BaseTask.runTask(CmdLoginNutaku.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithQooApp(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // QooApp login task with the common fields.
        BaseTask.runTask(CmdLoginQooApp.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    public void loginWithQianGuo(Activity activity, LoginRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // QianGuo login task; its task class sits in a package of its own but is run the same way.
        BaseTask.runTask(CmdLoginQianGuo.class, startInfo(new SingleLoginTypeStartInfo(activity), request), loginListener(callback));
    }

    /**
     * Logs the device in for the customer-service page: a CUSTOM_SVC account made from the
     * device's puid, created on the server when new.
     */
    public void loginWithCustomSVC(Context context, final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // Bypasses the task runner and goes straight to CommonLoginManager, so the result arrives
        // through commonLoginListener, where a cancel becomes error 100001.
        CommonLoginManager.getInstance().loginWithAccount(context, new CustomSVCAccount(Puid.getPuid(context)), true, null, commonLoginListener(callback));
    }

    /**
     * Logs the current account (or the last one in the history) in again with the relogin token
     * the server gave it, without its channel.
     */
    public void reLoginFlow(Activity activity, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // The account manager is fetched with the activity as its context.
        CommonAccountManager manager = CommonAccountManager.getInstance(activity);
        // Prefers the account logged in now; only when there is none does it fall back to the
        // newest account in the history, which may itself be null.
        CommonAccount account = manager.getCurrentAccount() != null ? manager.getCurrentAccount() : manager.getLastAccount();
        // A relogin answers through the same listener as loginWithCustomSVC, so success, failure
        // and cancel reach the callback the same way.
        CommonLoginManager.getInstance().reloginAccount(activity, account, commonLoginListener(callback));
    }

    /**
     * The kind of the last successful login (Unknow before the first).
     */
    public BranelinSDKAccountType lastLoginType(Context context) {
        // Goes through the type's name, so a last login kind with no matching
        // BranelinSDKAccountType comes back as Unknow rather than failing.
        return BranelinSDKAccountType.parse(CommonLoginManager.getInstance().getLastLoginType(context).getName());
    }

    /////////////////////////////////////////////// codes and passwords ///////////////////////////////////////////////

    public void fetchMobileAuthCode(Activity activity, String phoneNumber, final BranelinSDKCallback<String> callback) {
        // A blank number fails with 100002 and the message "Param Error:phone number is blank"
        // before any request is made.
        if (StringUtil.isBlank(phoneNumber)) {
            callback.failure(paramError("phone number is blank"));
            return;
        }
        // The task's string result is passed to the callback as it is by stringListener.
        BaseTask.runTask(CmdGetMobileAuthCode.class, new MobileAuthCodeStartInfo(activity, false, null, phoneNumber), stringListener(callback));
    }

    public void fetchEmailAuthCode(String email, BranelinSDKCallback<String> callback) {
        // Delegates with a null activity, which the email-code path never reads since it posts
        // straight to the server.
        fetchEmailAuthCode(null, email, callback);
    }

    /**
     * Asks the server to email a verification code to the address; the code later goes into
     * LoginWithEmailRequest.setCode, LinkWithEmailRequest or resetPasswordWithEmail.
     */
    public void fetchEmailAuthCode(Activity activity, String email, final BranelinSDKCallback<String> callback) {
        // Same blank check as the phone path, with the message about the email.
        if (StringUtil.isBlank(email)) {
            callback.failure(paramError("email is blank"));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "getEmailAuthCodeNetworkError" is the client message for both a failed body build and
        // whatever error the request reports.
        post(json, "getEmailAuthCodeNetworkError", callback, new Poster() {
            @Override
            public Call<SDKServerResponse> call(LoginAccountRequest request, String body) {
                // The header signature is computed from the exact body string that is sent, so the
                // body must not change after it is built.
                return request.getEmailAuthCode(HeaderManager.getInstance().getHeaderSign(body), body);
            }
        });
    }

    /**
     * Sets a new password for an email account, proved by the emailed code.
     */
    public void resetPasswordWithEmail(Activity activity, String email, String password, String code, BranelinSDKCallback<String> callback) {
        // The email reset posts the address under the "email" key; the activity is not passed on.
        resetPassword("email", email, password, code, callback);
    }

    /**
     * Sets a new password for a mobile account, proved by the SMS code.
     */
    public void resetPasswordWithMobile(Activity activity, String phoneNumber, String code, String password, BranelinSDKCallback<String> callback) {
        // The caller gives code before password, but resetPassword takes password before code, so
        // the two are swapped here; the number goes under "phone_number".
        resetPassword("phone_number", phoneNumber, password, code, callback);
    }

    private void resetPassword(String key, String value, String password, String code, BranelinSDKCallback<String> callback) {
        // All three values must be non-blank; for the mobile case the failure reads "Param
        // Error:phone_number, password and code are required", code 100002.
        if (StringUtil.isBlank(value) || StringUtil.isBlank(password) || StringUtil.isBlank(code)) {
            callback.failure(paramError(key + ", password and code are required"));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            json.put("code", code);
            // The server receives the MD5 hex of the password with a fixed suffix appended, never
            // the password itself, so any other client resetting passwords must hash the same way.
            json.put("password", MD5Util.getMD5String(password + "YOUR_PASSWORD_SALT"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(json, "resetPasswordNetworkError", callback, new Poster() {
            @Override
            public Call<SDKServerResponse> call(LoginAccountRequest request, String body) {
                return request.resetPassword(HeaderManager.getInstance().getHeaderSign(body), body);
            }
        });
    }

    /**
     * Moves the account's phone binding from the old number to the new one, each proved by its
     * SMS code.
     */
    public void changeBindPhone(ChangeBindPhoneInfo info, final BranelinCoreCallback<String> callback) {
        // All five fields come from the info object, which must not be null here; any of them may
        // be null or empty and is sent as given.
        JSONObject json = new JSONObject();
        try {
            json.put("old_phone_number", info.getOldMobile());
            json.put("old_code", info.getOldCode());
            json.put("new_phone_number", info.getNewMobile());
            json.put("new_code", info.getNewCode());
            json.put("id_card", info.getIdCard());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adapts the SDK callback used by post into the core callback the caller gave, converting
        // only the error.
        post(json, "changeBindPhoneNetworkError", new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                callback.success(result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                // A server-domain error maps to the core server domain, any other domain to the
                // client domain; e.g. an error with domain code 0 and client code 10059 is rebuilt
                // with domain code 10059 and its client message.
                callback.failure(BranelinCoreError.newBuilder("SDKErrorDomainSDKServer".equals(error.getErrorDomain())
                                ? "BranelinErrorDomainServer" : "BranelinErrorDomainClient")
                        .setDomainCode(error.getDomainCode() != 0 ? error.getDomainCode() : error.getClientCode())
                        .setDomainMessage(error.getDomainMessage() != null ? error.getDomainMessage() : error.getClientMessage())
                        .build());
            }
        }, new Poster() {
            @Override
            public Call<SDKServerResponse> call(LoginAccountRequest request, String body) {
                // The phone change is posted to the account server through the same signed-body
                // route as the other direct calls.
                return request.changeBindPhone(HeaderManager.getInstance().getHeaderSign(body), body);
            }
        });
    }

    /////////////////////////////////////////////// session ///////////////////////////////////////////////

    /**
     * Asks the server whether the session token is still valid; an expired session fails with the
     * server's state (domain code 5006).
     */
    public void verifySessionToken(Context context, String sessionToken, final BranelinSDKCallback<String> callback) {
        // The token is sent as given; this overload answers with the server's raw data string.
        JSONObject json = new JSONObject();
        try {
            json.put("session_token", sessionToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failures, including the server rejecting an expired session, reach the callback through
        // post unchanged.
        post(json, "verifySessionTokenNetworkError", callback, new Poster() {
            @Override
            public Call<SDKServerResponse> call(LoginAccountRequest request, String body) {
                return request.verifySessionToken(HeaderManager.getInstance().getHeaderSign(body), body);
            }
        });
    }

    /**
     * The same check, answering with the current access token. With updateAccount true, an
     * account the server answers with replaces the current one first.
     */
    public void verifySessionToken(final Context context, String sessionToken, final BranelinSDKCallback<BranelinSDKAccessToken> callback,
                                   final boolean updateAccount) {
        // Reuses the string overload, so the request, signing and error handling are the same;
        // only the success answer differs.
        verifySessionToken(context, sessionToken, new BranelinSDKCallback<String>() {
            @Override
            public void success(String data) {
                // The account is only replaced when the caller asked for it and the server sent
                // data; a null parse result leaves the current account untouched.
                if (updateAccount && !StringUtil.isBlank(data)) {
                    CommonAccount account = CommonAccount.parseLoginServiceInfo(data);
                    if (account != null) {
                        // The true is passed along to the account manager with the replacement;
                        // the new account becomes the one every later currentAccessToken call
                        // reads.
                        CommonAccountManager.getInstance(context).setCurrentAccount(account, true);
                    }
                }
                // Read after any replacement, so with updateAccount true the token reflects the
                // server's account, otherwise whatever account was current before the check.
                callback.success(BranelinSDKAccessToken.currentAccessToken());
            }

            @Override
            public void failure(BranelinSDKError error) {
                callback.failure(error);
            }
        });
    }

    /////////////////////////////////////////////// link ///////////////////////////////////////////////

    public void linkEmail(Activity activity, LinkWithEmailRequest request, BranelinSDKCallback<LinkResult> callback) {
        // A null request or blank address fails with 100002; no link task is started.
        if (request == null || StringUtil.isBlank(request.getEmail())) {
            callback.failure(paramError("email is blank"));
            return;
        }
        // Unlike loginWithEmail, the request's force-link flag and auth code are passed, letting
        // the task take the address from another account when allowed.
        EmailAuthCodeStartInfo info = new EmailAuthCodeStartInfo(activity, request.isForceLink(), null, request.getEmail());
        info.setCode(request.getCode());
        info.setPwd(request.getPassword());
        info.setAuthCode(request.getAuthCode());
        BaseTask.runTask(CmdLinkEmail.class, info, linkListener(callback));
    }

    public void linkMobile(Activity activity, LinkWithMobileRequest request, BranelinSDKCallback<LinkResult> callback) {
        // As in loginWithMobile, a blank number is allowed only for one-click.
        if (request == null || (StringUtil.isBlank(request.getPhoneNumber()) && !request.isOneClick())) {
            callback.failure(paramError("phone number is blank"));
            return;
        }
        // Carries the force-link flag and auth code besides the login fields, so the link task can
        // override an existing binding when asked.
        MobileAuthCodeStartInfo info = new MobileAuthCodeStartInfo(activity, request.isForceLink(), null, request.getPhoneNumber());
        info.setCode(request.getCode());
        info.setSelCode(request.isSelCode());
        info.setIsOneClickLogin(request.isOneClick());
        info.setPwd(request.getPwd());
        info.setAuthCode(request.getAuthCode());
        BaseTask.runTask(CmdLinkMobile.class, info, linkListener(callback));
    }

    public void linkFacebook(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // No bonus is given, the same as calling the request overload with a null request.
        BaseTask.runTask(CmdLinkFacebook.class, new LinkFacebookStartInfo(activity, null), linkListener(callback));
    }

    public void linkFacebook(Activity activity, FacebookLinkRequest request, BranelinSDKCallback<LinkResult> callback) {
        // A null request yields a null bonus, so this matches the two-argument overload in that
        // case.
        BaseTask.runTask(CmdLinkFacebook.class, new LinkFacebookStartInfo(activity, request == null ? null : request.getBonus()), linkListener(callback));
    }

    /**
     * The email and Facebook links of the SDK's own screens (bind an email before paying): with
     * showErrorToast true a failure is also shown as the SDK's error toast before the callback
     * hears it; with false only the callback hears it.
     */
    public void linkEmail(final Activity activity, LinkWithEmailRequest request, BranelinSDKCallback<LinkResult> callback, boolean showErrorToast) {
        // Wraps the callback first, then takes the ordinary link path, so validation failures are
        // toasted too when asked.
        linkEmail(activity, request, toastOnFailure(activity, callback, showErrorToast));
    }

    public void linkFacebook(final Activity activity, FacebookLinkRequest request, BranelinSDKCallback<LinkResult> callback, boolean showErrorToast) {
        // Same wrapping for Facebook.
        linkFacebook(activity, request, toastOnFailure(activity, callback, showErrorToast));
    }

    private static BranelinSDKCallback<LinkResult> toastOnFailure(final Activity activity, final BranelinSDKCallback<LinkResult> callback, boolean showErrorToast) {
        // Without the toast the game's own callback is used unchanged, so no extra layer sits
        // between task and game.
        if (!showErrorToast) {
            return callback;
        }
        return new BranelinSDKCallback<LinkResult>() {
            @Override
            public void success(LinkResult result) {
                callback.success(result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                // The toast is shown before the callback so a game that closes the screen on
                // failure still leaves the message visible.
                BranelinSDKError.showErrorToast(error, activity);
                callback.failure(error);
            }
        };
    }

    public void linkGooglePlayGame(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // These channels get a plain BaseTaskStartInfo, while TapTap below gets a
        // SingleLoginTypeStartInfo; each task expects the kind it is given here.
        BaseTask.runTask(CmdLinkGooglePlayGame.class, new BaseTaskStartInfo(activity), linkListener(callback));
    }

    public void linkTapTap(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // TapTap link with a single-login start info and no request fields.
        BaseTask.runTask(CmdLinkTapTap.class, new SingleLoginTypeStartInfo(activity), linkListener(callback));
    }

    public void linkTwitter(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // Twitter link.
        BaseTask.runTask(CmdLinkTwitter.class, new BaseTaskStartInfo(activity), linkListener(callback));
    }

    public void linkHms(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // HUAWEI ID link.
        BaseTask.runTask(CmdLinkHms.class, new BaseTaskStartInfo(activity), linkListener(callback));
    }

    public void linkOppo(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // OPPO link.
        BaseTask.runTask(CmdLinkOppoNet.class, new BaseTaskStartInfo(activity), linkListener(callback));
    }

    public void linkVivo(Activity activity, BranelinSDKCallback<LinkResult> callback) {
        // vivo link; its login goes through autoLoginAndLink instead.
        BaseTask.runTask(CmdLinkVivoNet.class, new BaseTaskStartInfo(activity), linkListener(callback));
    }

    /**
     * Links WeChat: the WeChat channel gets a start info of its own, then the bind runs as the
     * other link kinds do.
     */
    public void linkWeChat(Activity activity, final BranelinSDKCallback<LinkResult> callback) {
        // Must run before the bind: the WeChat channel is handed its start info here, and
        // bindAdditionAccount relies on the channel being set up.
        WeChatLoginManager.init(new SingleLoginTypeStartInfo(activity));
        // Uses the bind listener of CommonLoginManager instead of a task, so success carries no
        // account and the answer is read from the current token.
        CommonLoginManager.getInstance().bindAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT,
                new CommonLoginManager.BindAccountListener() {
                    @Override
                    public void onSucceed() {
                        // The bind has already updated the current account, so the current access
                        // token is the one after the link.
                        callback.success(new LinkResult(BranelinSDKAccessToken.currentAccessToken()));
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        callback.failure(error);
                    }

                    @Override
                    public void onCancel() {
                        // A user cancel is reported as a failure with client code 100001 and
                        // message "Operate Canceled", the same error commonLoginListener gives.
                        callback.failure(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                });
    }

    /**
     * The channel accounts linked to the current account.
     */
    public void linkAccountInfo(Activity activity, final BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>> callback) {
        // The task yields the list of linked accounts directly, so no conversion is needed on
        // success.
        BaseTask.runTask(CmdLinkAccountInfo.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void onFinish(TaskResult<List<BranelinSDKThirdPartyAccount>> taskResult) {
                if (taskResult.isFinish()) {
                    // The finished result is passed as it is, which may be an empty list when
                    // nothing is linked.
                    callback.success(taskResult.getFinishResult());
                } else {
                    callback.failure(errorOf(taskResult));
                }
            }
        });
    }

    /////////////////////////////////////////////// logout ///////////////////////////////////////////////

    /**
     * Logs out of the current account's channel and the server, then clears the login.
     */
    public void logout(Activity activity, BranelinSDKCallback<String> callback) {
        // The task's string answer goes to the game as is through stringListener.
        BaseTask.runTask(CmdLogout.class, new BaseTaskStartInfo(activity), stringListener(callback));
    }

    /**
     * Drops the current login locally (no server call).
     */
    public void clearLoginInfo(Context context) {
        // No listener is given, so the result of clearing is not reported to anyone.
        BaseTask.runTask(CmdClearLoginInfo.class, new BaseTaskStartInfo(context), null);
    }

    /**
     * Deletes the account: every linked kind is unlinked on the server (unlink_all), which also
     * clears the login.
     */
    public void deleteAccount(Activity activity, final BranelinSDKCallback<LogUnlinkInfo> callback) {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        // Without a logged-in account the task is not run; the failure is code 10049 with message
        // "SDKIsNotLoggedIn".
        if (token == null) {
            callback.failure(BranelinSDKError.newBuilder(10049).setClientMessage("SDKIsNotLoggedIn")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The account type comes from the current token and the true requests unlinking every
        // kind; the task answers with the same info type it was given.
        BaseTask.runTask(CmdLogUnlink.class, new LogUnlinkInfo(activity, token.getAccount_type(), true), new BaseTask.FinishListner<LogUnlinkInfo>() {
            @Override
            public void onFinish(TaskResult<LogUnlinkInfo> taskResult) {
                if (taskResult.isFinish()) {
                    callback.success(taskResult.getFinishResult());
                } else {
                    callback.failure(errorOf(taskResult));
                }
            }
        });
    }

    /**
     * Re-sends the player's web-to-app data with the current account (after a link), then tells the
     * listener.
     */
    public void sendOnlyUpdateHmInfo(HMHelper.OnUploadListener listener) {
        // Only forwards to HMHelper, which calls the listener once in every path, including when
        // there is no data or no account.
        HMHelper.getInstance().uploadHmInfo(listener);
    }

    /////////////////////////////////////////////// helpers ///////////////////////////////////////////////

    private static <T extends SingleLoginTypeStartInfo> T startInfo(T info, LoginRequest request) {
        // A null request leaves the start info as built by the caller; the same object is returned
        // so calls can be nested inline.
        if (request != null) {
            info.setCreateAccount(request.isCreateAccount());
            info.setActiveCode(request.getActiveCode());
            info.setUserVerify(request.isUserVerify());
            info.setAuthCode(request.getAuthCode());
            // A non-blank active code is also stored on the SDK core, so it outlives this request
            // and later steps that read it from there see it.
            if (!StringUtil.isBlank(request.getActiveCode())) {
                BranelinSDKCore.getInstance().setmActivateCode(request.getActiveCode());
            }
        }
        return info;
    }

    private static BranelinSDKError paramError(String message) {
        // Every parameter check shares code 100002 and the client domain; only the message after
        // "Param Error:" tells them apart.
        return BranelinSDKError.newBuilder(100002).setClientMessage("Param Error:" + message)
                .setErrorDomain("SDKErrorDomainSDKClient").build();
    }

    private static BranelinSDKError errorOf(TaskResult<?> taskResult) {
        // A task error already in SDK form wins; only when there is none is the core error
        // converted, which covers tasks that failed in the core layer.
        if (taskResult.getErrorResult() != null) {
            return taskResult.getErrorResult();
        }
        return BranelinSDKError.parseBranelinCoreError(taskResult.getBranelinCoreError());
    }

    private static BaseTask.FinishListner<CommonAccount> loginListener(final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        return new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                // A null callback lets a caller run a login without hearing the result; the task
                // still runs to its end.
                if (callback == null) {
                    return;
                }
                if (taskResult.isFinish()) {
                    // Any finished task counts as success here, and its account is parsed into the
                    // access token inside the login result.
                    callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(taskResult.getFinishResult())));
                } else {
                    callback.failure(errorOf(taskResult));
                }
            }
        };
    }

    private static CommonLoginManager.LoginListener commonLoginListener(final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        return new CommonLoginManager.LoginListener() {
            @Override
            public void onSucceed(CommonAccount account) {
                // The account from CommonLoginManager becomes a login result the same way a task's
                // account does in loginListener.
                callback.success(new BranelinSDKLoginResult(BranelinSDKAccessToken.parse(account)));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callback.failure(error);
            }

            @Override
            public void onCancel() {
                // Cancel is turned into error 100001 because the game's callback has only success
                // and failure.
                callback.failure(BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        };
    }

    private static BaseTask.FinishListner<CommonAccount> linkListener(final BranelinSDKCallback<LinkResult> callback) {
        return new BaseTask.FinishListner<CommonAccount>() {
            @Override
            public void onFinish(TaskResult<CommonAccount> taskResult) {
                if (callback == null) {
                    return;
                }
                if (taskResult.isFinish()) {
                    // The link task finishes with the account after the link, and its parsed token
                    // goes into the link result.
                    callback.success(new LinkResult(BranelinSDKAccessToken.parse(taskResult.getFinishResult())));
                } else {
                    callback.failure(errorOf(taskResult));
                }
            }
        };
    }

    private static BaseTask.FinishListner<String> stringListener(final BranelinSDKCallback<String> callback) {
        return new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> taskResult) {
                if (callback == null) {
                    return;
                }
                if (taskResult.isFinish()) {
                    // Used by logout and the mobile code fetch, whose tasks finish with a string.
                    callback.success(taskResult.getFinishResult());
                } else {
                    callback.failure(errorOf(taskResult));
                }
            }
        };
    }

    /**
     * Picks the endpoint of LoginAccountRequest for one call; it is given the body so the header
     * signature matches exactly what is sent.
     */
    private interface Poster {
        Call<SDKServerResponse> call(LoginAccountRequest request, String body);
    }

    /**
     * Signs and posts a body to the account server and answers with the response's data.
     */
    private static void post(JSONObject json, String clientMessage, final BranelinSDKCallback<String> callback, Poster poster) {
        String body;
        try {
            // Building the body from the JSON can fail; then the callback gets code 10059 with the
            // caller's message and the exception, and nothing is sent.
            body = AccountRequest.bodyOf(json);
        } catch (Exception e) {
            callback.failure(BranelinSDKError.newBuilder(10059).setClientMessage(clientMessage)
                    .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // Each call creates the request interface from the account server's Retrofit; the client
        // message goes along to enqueue for the errors it reports.
        AccountRequest.enqueue(poster.call(SdkUrlManager.getAccountRetrofit().create(LoginAccountRequest.class), body),
                clientMessage, new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        // Only the response's data string reaches the callback, so callers parse
                        // it themselves, as verifySessionToken does.
                        callback.success(data);
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        // Errors from the request are passed on unchanged, so changeBindPhone's
                        // conversion sees the domain and codes as enqueue built them.
                        callback.failure(error);
                    }
                });
    }
}

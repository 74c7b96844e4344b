/*
 * Runs Facebook login and logout as tasks and turns their results into FacebookAccount objects for
 * AdditionLoginListener callers. login and silentLogin both start FacebookLoginTask, which either
 * reuses a still-valid cached token (silent requests only) or starts the interactive flow through
 * LoginManager. Either way it then fetches id, name and email with a Graph me request. The
 * interactive flow completes only if the host forwards onActivityResult, which passes results to
 * the CallbackManager that the task stores on the shared instance. Logout runs FaceBookLogoutTask,
 * which clears the cached token through innerLogout.
 */
package com.branelin.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginManager extends BaseAdditionLoginManager<FacebookAccount> {

    /**
     * Holder class: the instance is created when getInstance first touches Instance, which the JVM
     * does once under class-initialization locking.
     */
    private static class Instance {
        static FacebookLoginManager instance = new FacebookLoginManager();
    }
    public static FacebookLoginManager getInstance() {
        return Instance.instance;
    }

    /**
     * Bonus passed into every FacebookAccount built from a successful login; it stays null until
     * init is called.
     */
    private String bonus;
    public void init(String bonus) {
        this.bonus = bonus;
    }

    @Override
    public void login(Activity activity,AdditionLoginListener<FacebookAccount> listener) {
        startLoginTask(activity,false,listener);
    }

    @Override
    public void silentLogin(Activity activity,AdditionLoginListener<FacebookAccount> listener) {
        startLoginTask(activity,true,listener);
    }

    @Override
    public void logout(Activity activity,AdditionLogoutListener logoutListener) {
        // The task's finish result carries no data, so only error versus success is forwarded to
        // the listener.
        BaseTask.runTask(FaceBookLogoutTask.class,new BaseTaskStartInfo(activity), new BaseTask.FinishListner<Object>() {
            @Override
            public void onFinish(TaskResult<Object> result) {
                // The logout still runs when the listener is null; only the report is dropped.
                if(logoutListener == null)
                    return;
                if(result.isError()) {
                    logoutListener.onFail(result.getErrorResult());
                } else {
                    logoutListener.onSucceed();
                }
            }
        });
    }

    /**
     * Logs out of the Facebook SDK and clears the cached token only when one exists and has not
     * expired; otherwise nothing changes. Success is reported in every case.
     */
    private  void innerLogout(AdditionLogoutListener listener) {
        AccessToken accessToken = AccessToken
                .getCurrentAccessToken();

        if (accessToken != null && !accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
        }
        listener.onSucceed();
    }

    /**
     * Set by each interactive login attempt, replacing the previous manager; it stays null until
     * the first interactive login.
     */
    private CallbackManager callbackManager = null;

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }


    /**
     * The callback reads bonus when the task finishes, not when it starts, so an init call made in
     * between changes what the account carries.
     */
    private void startLoginTask(Activity activity,boolean silently, final AdditionLoginListener<FacebookAccount> listener) {
        FacebookLoginManager.getInstance().init(bonus);
        BaseTask.runTask(
                FacebookLoginTask.class,
                new FacebookLoginStartInfo(activity,silently),
                new BaseTask.FinishListner<FacebookLoginFinishMessage>() {
                    @Override
                    public void onFinish(TaskResult<FacebookLoginFinishMessage> result) {
                        if(listener == null)
                            return;
                        // Order matters: errors are checked first, then the cancel flag. A cancel
                        // message has no token, and building an account from it would carry nulls.
                        if(result.isError()) {
                            listener.onFail(result.getErrorResult());
                        } else if(result.getFinishResult().isCancel()) {
                            listener.onCancel();
                        } else {
                            FacebookLoginFinishMessage facebookLoginFinishMessage = result.getFinishResult();
                            listener.onSucceed(
                                    new FacebookAccount(
                                            facebookLoginFinishMessage.getAccessToken(),
                                            facebookLoginFinishMessage.getAvatar(),
                                            facebookLoginFinishMessage.getNickName(),
                                            facebookLoginFinishMessage.getEmail(),
                                            bonus
                                    ));
                        }

                    }
                }
        );
    }

    /**
     * The host activity's onActivityResult must call this for interactive login to complete,
     * because the registered callback fires only through callbackManager. Returns true whether or
     * not a callback manager was set.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**************************************************************************************
     *Facebook 登录Task
     **************************************************************************************/



    public static class FacebookLoginTask extends FacebookAccountBaseTask<FacebookLoginStartInfo,FacebookLoginFinishMessage> {

        @Override
        public String getTaskName() {
            return "FacebookLoginTask";
        }

        @Override
        protected void onStart(final FacebookLoginStartInfo startInfo, final BaseTask<FacebookLoginStartInfo, FacebookLoginFinishMessage>.CallbackHelper callbackHelper) {
            // Both context checks fail with code 100002 before anything is logged, because the
            // interactive flow needs an Activity.
            if(startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            if(!(startInfo.getContext() instanceof  Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            BranelinSDKEvents.logSDKInfo(
                    "SDK_FacebookLogin",
                    new BranelinSDKModuleInfo("sdk","facebooklogin")
            );
            // A silent request with a cached, unexpired token skips the login screen. A silent
            // request without such a token falls through to the interactive flow below.
            final AccessToken currentToken = AccessToken.getCurrentAccessToken();
            if (startInfo.isSilently() && currentToken != null && !currentToken.isExpired()) {
                GraphRequest meRequest = GraphRequest
                        .newMeRequest(currentToken, new GraphRequest.GraphJSONObjectCallback() {
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                String email = "";
                                String nickName = "";
                                String profileImageUrl = "";
                                // A null response object leaves all three fields empty, and the
                                // login still finishes with the cached token.
                                if (object != null) {
                                    email = object.optString("email");
                                    nickName = object.optString("name");
                                    // The avatar is the large-size Graph picture URL for the
                                    // returned id; a missing id leaves that path segment empty.
                                    profileImageUrl = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
                                }
                                callbackHelper.onFinish(new FacebookLoginFinishMessage(currentToken,profileImageUrl,nickName,email));
                            }
                        });
                Bundle meParameters = new Bundle();
                // Limits the me request to id, name and email, the three fields the callback above
                // reads.
                meParameters.putString("fields", "id,name,email");
                meRequest.setParameters(meParameters);
                meRequest.executeAsync();
                return;
            }
            // A fresh CallbackManager for each attempt is stored on the singleton, so
            // onActivityResult can route the login result to the callback registered below.
            CallbackManager callbackManager = CallbackManager.Factory.create();
            FacebookLoginManager.getInstance().setCallbackManager(callbackManager);
            LoginManager loginManager=LoginManager.getInstance();
            loginManager.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    LogUtil.i("FacebookLoginManager 1");
                    final AccessToken accessToken = loginResult.getAccessToken();
                    GraphRequest request = GraphRequest
                            .newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    String email = "";
                                    String nickName = "";
                                    String profileImageUrl = "";
                                    // If object is null, the first optString throws and the catch
                                    // logs it. The login still finishes with empty email, name and
                                    // avatar but a valid token.
                                    try {
                                       email = object.optString("email");
                                        nickName = object.optString("name");
                                        profileImageUrl = "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large";
                                        LogUtil.i("FacebookLoginManager email:" + email + " name:" + nickName + " profileImageUrl:" + profileImageUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.i("FacebookLoginManager 2:" + e);
                                    }

                                    callbackHelper.onFinish(new FacebookLoginFinishMessage(accessToken,profileImageUrl,nickName,email));
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    LogUtil.i("FacebookLoginManager 3");
                    // Cancellation is a normal finish flagged as cancel, not an error;
                    // startLoginTask turns it into listener.onCancel.
                    callbackHelper.onFinish(new FacebookLoginFinishMessage().setCancel(true));
                }

                @Override
                public void onError(FacebookException error) {
                    // An authorization failure clears any cached token so the next attempt starts
                    // without it, while other errors keep the token. Every error maps to code
                    // 102000 with the Facebook message.
                    if (error instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                            AccessToken.setCurrentAccessToken(null);
                        }
                    }
                    LogUtil.e("Facebook Login onError:" + error.toString());
                    BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(102000).setClientMessage(error.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build();
                    callbackHelper.onError(branelinSDKError);
                }
            });
            // Opens the Facebook login UI and asks for public_profile and email. The outcome
            // arrives later through onActivityResult and the callback above.
            loginManager.logInWithReadPermissions((Activity)startInfo.getContext(), Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Start info for FacebookLoginTask: the context plus whether reusing a cached token silently
     * is allowed.
     */
    static class FacebookLoginStartInfo extends BaseTaskStartInfo {

        /**
         * Defaults to false, so the one-argument constructor always gives an interactive login.
         */
        boolean silently = false;
        public FacebookLoginStartInfo(Context context) {
            this(context,false);
        }
        public FacebookLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }
        public boolean isSilently() {
            return silently;
        }

    }

    /**
     * Carries the task result back to startLoginTask. A cancel message comes from the no-arg
     * constructor and has a null token and null profile fields.
     */
    private static class FacebookLoginFinishMessage {
        private AccessToken accessToken;

        private String avatar;

        private String nickName;

        private String email;

        boolean cancel = false;

        public FacebookLoginFinishMessage() {

        }

        public FacebookLoginFinishMessage(AccessToken accessToken, String avatar, String nickName, String email) {
            this.accessToken = accessToken;
            this.avatar = avatar;
            this.nickName = nickName;
            this.email = email;
        }


        public AccessToken getAccessToken() {
            return accessToken;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public boolean isCancel() {
            return cancel;
        }

        public FacebookLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }

        public String getEmail() {
            return email;
        }
    }

    /**************************************************************************************
     *Facebook 登出Task
     **************************************************************************************/

    public static  class FaceBookLogoutTask extends FacebookAccountBaseTask<BaseTaskStartInfo,Object> {

        @Override
        public String getTaskName() {
            return null;
        }

        @Override
        protected void onStart(BaseTaskStartInfo startInfo, final BaseTask<BaseTaskStartInfo, Object>.CallbackHelper callbackHelper) {

            FacebookLoginManager.getInstance().innerLogout(new AdditionLogoutListener() {
                @Override
                public void onSucceed() {
                    // The finish type is Object, so null is passed as the result.
                    callbackHelper.onFinish(null);
                }

                @Override
                public void onFail(BranelinSDKError branelinSDKError) {
                    callbackHelper.onError(branelinSDKError);
                }
            });
        }
    }

    /**************************************************************************************
     *Facebook Task单例
     **************************************************************************************/

    public static abstract class FacebookAccountBaseTask<StartInfo extends BaseTaskStartInfo,FinishMessage> extends SingleTask<StartInfo,FinishMessage> {

        /**
         * Returns the shared base class, so the login and logout tasks both report this one tag
         * rather than their own class.
         */
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return FacebookAccountBaseTask.class;
        }
    }
}

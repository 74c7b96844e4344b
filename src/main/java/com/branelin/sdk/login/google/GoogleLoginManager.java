/*
 * Runs Google sign-in and sign-out for the SDK as tasks and reports each outcome to an addition
 * listener. login runs GoogleLoginTask, which checks for an Activity, loads the client id from
 * sub-SDK config, and then calls signInWithUI. signInWithUI stores a forwarding listener in
 * loginListener, signs out, and only then launches the Google sign-in intent. The result comes
 * back through onActivityResult, which reports to the stored listener; the task turns that into a
 * GoogleLoginFinishMessage, and login maps the message onto onSucceed, onCancel or onFail. logout
 * runs GoogleLogoutTask, which calls innerLogout. The static client id and the loginListener field
 * are shared state, written on the login path before the intent's result is read.
 */
package com.branelin.sdk.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.base.ActivityLauncher;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.HashMap;

public class GoogleLoginManager extends BaseAdditionLoginManager<GoogleAccount> {
    /**
     * Request code that the launcher callback passes to onActivityResult, which ignores every
     * other code.
     */
    private static final int GOOGLE_SIGN_IN = 111111;
    /**
     * GoogleLoginTask.onStart writes this before startSignInIntent reads it for requestIdToken, so
     * the UI sign-in only gets a client id when it is started through the task.
     */
    private static String google_play_games_client_id;

    public static GoogleLoginManager getInstance() {
        return Instance.instance;
    }

    private GoogleLoginManager() {
    }

    @Override
    public void silentLogin(final Activity activity, AdditionLoginListener<GoogleAccount> listener) {
        // 不处理
    }


    /**
     * Listener for the most recent UI sign-in. Each signInWithUI call replaces it, and
     * onActivityResult reports to whichever listener is current.
     */
    AdditionLoginListener<GoogleAccount> loginListener;

    @Override
    public void login(final Activity activity, final AdditionLoginListener<GoogleAccount> mloginListener) {
        // The start info is built with silently false, so the task always takes the UI path. The
        // checks run in order: error first, then cancel, then success. A success wraps whatever
        // account the finish message holds, which may be null.
        BaseTask.runTask(GoogleLoginTask.class, new GoogleLoginStartInfo(activity, false), new BaseTask.FinishListner<GoogleLoginFinishMessage>() {

            @Override
            public void onFinish(TaskResult<GoogleLoginFinishMessage> result) {
                if (null == mloginListener) return;
                if (result.isError()) {
                    mloginListener.onFail(result.getErrorResult());
                } else if (result.getFinishResult().isCancel()) {
                    mloginListener.onCancel();
                } else {
                    mloginListener.onSucceed(new GoogleAccount(result.getFinishResult().getSignedInAccount()));
                }
            }
        });
    }

    /**
     * The forwarding listener is stored before sign-out starts, so it is already in place when the
     * intent's result reaches onActivityResult. Signing out first means the intent starts with no
     * cached Google session.
     */
    private void signInWithUI(final Activity activity, final AdditionLoginListener<GoogleAccount> mloginListener) {
        loginListener = new AdditionLoginListener<GoogleAccount>() {
            @Override
            public void onSucceed(GoogleAccount account) {
                mloginListener.onSucceed(account);
            }

            @Override
            public void onFail(BranelinSDKError e) {
                mloginListener.onFail(e);
            }

            @Override
            public void onCancel() {
                mloginListener.onCancel();
            }
        };
        // The intent is launched only from the sign-out listener's onSucceed. innerLogout calls
        // that once the sign-out task completes, for any non-null activity.
        innerLogout(activity, new AdditionLogoutListener() {
            @Override
            public void onSucceed() {
                startSignInIntent(activity);
            }

            @Override
            public void onFail(BranelinSDKError e) {

            }
        });

    }

    @Override
    public void logout(Activity activity, final AdditionLogoutListener mlogoutListener) {
        // The activity is the task's context. The listener gets onSucceed on a finish and the
        // task's error on failure, and a null listener is skipped.
        BaseTask.runTask(GoogleLogoutTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<Object>() {

            @Override
            public void onFinish(TaskResult<Object> result) {
                if (null == mlogoutListener) return;
                if (result.isError()) {
                    mlogoutListener.onFail(result.getErrorResult());
                } else {
                    mlogoutListener.onSucceed();
                }
            }
        });
    }

    /**
     * A null activity fails at once with error 100002 in domain SDKErrorDomainSDKClient. Otherwise
     * an SDK event is logged and a client built with the default games options is signed out. The
     * completion listener is registered with the activity, so Play services scopes it to that
     * activity.
     */
    private void innerLogout(Activity mcontext, final AdditionLogoutListener mlogoutListener) {
        if (null == mcontext) {
            if (null != mlogoutListener) {
                mlogoutListener.onFail(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("Param Error:activity null")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        BranelinSDKEvents.logSDKInfo("SDK_GoogleLogout",new BranelinSDKModuleInfo("sdk", "googlelogin"));
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mcontext, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        mGoogleSignInClient.signOut().addOnCompleteListener(mcontext, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                task.isSuccessful();
                // Success is reported whenever the sign-out task completes, whatever its outcome.
                if (null != mlogoutListener) {
                    mlogoutListener.onSucceed();
                }
            }
        });
    }

    private void startSignInIntent(final Activity activity) {
        // Requests profile, email and an ID token for the configured client id on top of the
        // default sign-in options. The ID token is what GoogleAccount later exposes as the account
        // token.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestProfile()
                        .requestIdToken(google_play_games_client_id)
                        .requestEmail()
                        .build());
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // ActivityLauncher returns only the result code and data, so the callback supplies
        // GOOGLE_SIGN_IN itself; this lets onActivityResult accept the result.
        ActivityLauncher.init(activity).startActivityForResult(signInIntent, new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                GoogleLoginManager.getInstance().onActivityResult(activity, GOOGLE_SIGN_IN, resultCode, data);
            }
        });


    }

    /**
     * On success the signed-in account is wrapped in a GoogleAccount. On failure the status code
     * and message are logged. The two codes in the switch become onCancel; any other code, say 7,
     * becomes onFail with error code 7 and the client message "Login Error:" plus the status
     * message. Nothing is reported when no listener is stored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (requestCode == GOOGLE_SIGN_IN) {

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (null != loginListener)
                    loginListener.onSucceed(new GoogleAccount(acct));
            } else {
                String errorMsg = result.getStatus().getStatusMessage();
                int errorCode = result.getStatus().getStatusCode();
                LogUtil.i("onActivityResult errorCode:" + errorCode + " errorMsg:" + errorMsg);
                if (null != loginListener) {

                    // 12501: sign-in cancelled, 16: cancelled
                    switch (errorCode) {
                        case 12501:
                        case 16:
                            loginListener.onCancel();
                            break;
                        default:
                            loginListener.onFail(BranelinSDKError.newBuilder(errorCode).setClientMessage("Login Error:" + errorMsg).setErrorDomain("SDKErrorDomainSDKClient").build());
                            break;

                    }


                }
            }

        }
    }

    /**
     * Holder class: the JVM creates the instance the first time getInstance touches Instance, and
     * class initialisation runs only once across threads.
     */
    private static class Instance {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    public static class GoogleLoginTask extends GoogleAccountBaseTask<GoogleLoginStartInfo, GoogleLoginFinishMessage> {

        @Override
        protected void onStart(final GoogleLoginStartInfo startInfo, final CallbackHelper callbackHelper) {
            // A null or non-Activity context fails with 100002, and the message names the
            // context's class name, or null.
            if (null == startInfo.getContext() || !(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("Param Error:" + new StringBuilder()
                                .append("contextNotActivity:").append(null == startInfo.getContext() ? "null" : startInfo.getContext().getClass().getName())
                                .toString())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
            // The config default is an empty string, so a missing key is caught by the blank
            // check. That check runs before any event is logged or sign-in is started.
            google_play_games_client_id = SubSDKConfigManager.getInstance().getStringConfig("google_play_games_client_id",startInfo.getContext(),"");
           if(StringUtil.isBlank(google_play_games_client_id)){
               callbackHelper.onError(BranelinSDKError.newBuilder(100002)
                       .setClientMessage("Param Error:google_play_games_client_id is null")
                       .setErrorDomain("SDKErrorDomainSDKClient")
                       .build());
               return;
           }

            BranelinSDKEvents.logSDKInfo("SDK_GoogleLogin", new HashMap<String, Object>() {{
                put("isSilently", startInfo.isSilently());
            }},new BranelinSDKModuleInfo("sdk", "googlelogin"));
            // Only the non-silent path starts a sign-in here.
            if (!startInfo.isSilently()) {
                GoogleLoginManager.getInstance().signInWithUI((Activity) startInfo.getContext(),new AdditionLoginListener<GoogleAccount>() {
                    @Override
                    public void onSucceed(GoogleAccount account) {
                        // The wrapper is unwrapped back to the raw account because the finish
                        // message carries a GoogleSignInAccount; login wraps it again.
                        callbackHelper.onFinish(new GoogleLoginFinishMessage()
                                .setSignedInAccount(null != account ? account.getRealAccount() : null));
                    }

                    @Override
                    public void onFail(BranelinSDKError e) {
                        callbackHelper.onError(e);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel is reported as a finish, not an error, so that login reaches
                        // its isCancel branch.
                        callbackHelper.onFinish(new GoogleLoginFinishMessage().setCancel(true));
                    }
                });
            }
        }

        @Override
        public String getTaskName() {
            return "GoogleLoginTask";
        }
    }


    public static class GoogleLogoutTask extends GoogleAccountBaseTask<BaseTaskStartInfo, Object> {

        @Override
        protected void onStart(final BaseTaskStartInfo startInfo, final CallbackHelper callbackHelper) {
            // The start info's context is cast to Activity. The task finishes with a null payload
            // on success and passes along any error from innerLogout.
            GoogleLoginManager.getInstance().innerLogout((Activity) startInfo.getContext(), new AdditionLogoutListener() {
                @Override
                public void onSucceed() {
                    callbackHelper.onFinish(null);
                }

                @Override
                public void onFail(BranelinSDKError e) {
                    callbackHelper.onError(e);
                }
            });
        }


        @Override
        public String getTaskName() {
            return "GoogleLogoutTask";
        }
    }


    /**
     * Both Google tasks return this same class as their single tag, so SingleTask sees login and
     * logout under one tag.
     */
    public abstract static class GoogleAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return GoogleAccountBaseTask.class;
        }
    }


    /**
     * A success message carries the account with cancel left false. A cancel message carries
     * cancel true and no account.
     */
    private static class GoogleLoginFinishMessage {
        GoogleSignInAccount signedInAccount;
        boolean cancel = false;

        public GoogleSignInAccount getSignedInAccount() {
            return signedInAccount;
        }

        public GoogleLoginFinishMessage setSignedInAccount(GoogleSignInAccount signedInAccount) {
            this.signedInAccount = signedInAccount;
            return this;
        }


        public boolean isCancel() {
            return cancel;
        }

        public GoogleLoginFinishMessage setCancel(boolean cancel) {
            this.cancel = cancel;
            return this;
        }
    }

    /**
     * The one-argument constructor defaults silently to false. The silently flag is logged with
     * the login event and picks the path in GoogleLoginTask.onStart.
     */
    static class GoogleLoginStartInfo extends BaseTaskStartInfo {

        boolean silently;

        public GoogleLoginStartInfo(Context context) {
            this(context, false);
        }

        public GoogleLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }
}

/*
 * Signs a user in to Twitter through the Twitter Android kit and returns the session's token,
 * token secret, user name and user id. login and silentLogin both start a TwitterLoginTask through
 * BaseTask.runTask. The task checks for an Activity, decrypts the consumer key pair from the
 * encrypt key held on the singleton, initializes Twitter with it and calls
 * TwitterAuthClient.authorize. It then stores that client on the singleton, so the host's
 * onActivityResult can forward the authorization result and fire the callback that finishes or
 * fails the task. setEncryptKey therefore has to be called before any login.
 */
package com.branelin.sdk.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

/**
 * Reached through getInstance; encryptKey and twitterAuthClient live on this one instance and are
 * read and written by the static task class.
 */
public class TwitterLoginManager extends BaseAdditionLoginManager<TwitterAccount> {
    /**
     * Encrypted consumer key pair, decrypted again on every login; if it is null or fails to
     * decrypt, the task ends with the "twitter key is null" error.
     */
    private String encryptKey;

    @Override
    public void login(Activity activity, AdditionLoginListener<TwitterAccount> listener) {
        // Interactive login; passes silently=false into the start info and otherwise runs the same
        // task as silentLogin.
        startLoginTask(activity, false, listener);
    }

    @Override
    public void silentLogin(Activity activity, AdditionLoginListener<TwitterAccount> listener) {
        startLoginTask(activity, true, listener);
    }

    @Override
    public void logout(Activity activity, AdditionLogoutListener listener) {
        // No Twitter session is cleared here; logout only reports success to a non-null listener.
        if (listener != null) {
            listener.onSucceed();
        }
    }

    /**
     * Created when the Instance holder class is first loaded, which is on the first call, under
     * the JVM's class-initialization rules.
     */
    public static TwitterLoginManager getInstance() {
        // 进行初始化
        return Instance.instance;
    }

    private void TwitterLoginManager() {
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    /**
     * Client of the most recent login task; it is null until a login reaches authorize, and each
     * new login replaces it.
     */
    private TwitterAuthClient twitterAuthClient = null;

    public void setTwitterAuthClient(TwitterAuthClient twitterAuthClient) {
        this.twitterAuthClient = twitterAuthClient;
    }

    /**
     * Must be called from the host activity's onActivityResult so the pending authorize call gets
     * its result; it forwards to the last stored client and always returns true, even when no
     * client is set.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (twitterAuthClient != null) {
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * Errors go to onFail, and a success is copied field by field into a TwitterAccount; with a
     * null listener the result is dropped.
     */
    private void startLoginTask(Activity activity, boolean silently, final AdditionLoginListener<TwitterAccount> mloginListener) {
        BaseTask.runTask(TwitterLoginTask.class, new TwitterLoginStartInfo(activity, silently), new BaseTask.FinishListner<TwitterLoginFinishMessage>() {
            @Override
            public void onFinish(TaskResult<TwitterLoginFinishMessage> result) {
                if (mloginListener == null) {
                    return;
                }
                if (result.isError()) {
                    mloginListener.onFail(result.getErrorResult());
                } else {
                    TwitterLoginFinishMessage finishResult = result.getFinishResult();
                    mloginListener.onSucceed(new TwitterAccount(finishResult.getToken(), finishResult.getTokenSecret(), finishResult.getUserName(), finishResult.getUserId()));
                }
            }
        });
    }

    /**
     * Returns the shared base class rather than each subclass, so every Twitter account task
     * reports the same tag to SingleTask.
     */
    public static abstract class TwitterAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
        @Override
        protected Class<? extends SingleTask> getSingleTag() {
            return TwitterAccountBaseTask.class;
        }
    }

    public static class TwitterLoginTask extends TwitterAccountBaseTask<TwitterLoginStartInfo, TwitterLoginFinishMessage> {
        @Override
        protected void onStart(TwitterLoginStartInfo startInfo, CallbackHelper callbackHelper) {
            // The auth flow needs an Activity, so a missing or non-Activity context ends the task
            // with error 100002 before any Twitter call is made.
            if (startInfo.getContext() == null) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            if (!(startInfo.getContext() instanceof Activity)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("contextNotActivity:" + startInfo.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            LogUtil.d("twitter login start");

            BranelinSDKEvents.logSDKInfo("SDK_TwitterLogin", new BranelinSDKModuleInfo("sdk","twitterlogin"));

            String consumerKey;
            String consumerSecret;
            String twitterKey = null;

            // Decryption exceptions are swallowed, so twitterKey stays null and the blank check
            // below turns that into error 100002.
            try {
                twitterKey = AESUtil.decryptAesEcbP5_128_Base64("YOUR_AES_KEY_128", TwitterLoginManager.getInstance().getEncryptKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (StringUtil.isBlank(twitterKey)) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100002).setClientMessage("twitter key is null").setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }
            // 解密后的内容为以空白分隔的 consumerKey 和 consumerSecret
            String[] keyTemp = twitterKey.split("\\s+");
            // Example: a decrypted value "abc  def" gives consumerKey "abc" and consumerSecret
            // "def", because a run of spaces or tabs counts as one separator.
            consumerKey = keyTemp[0];
            consumerSecret = keyTemp[1];

            // Twitter is initialized again on every login with the decrypted pair, and the kit's
            // debug mode follows whether the host app is a debug build.
            TwitterConfig config = new TwitterConfig.Builder(startInfo.getContext())
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(AppUtils.isDebugApp(AppUtils.getApp()))
                    .build();
            Twitter.initialize(config);

            // A fresh client for each login; it is published to the singleton only after authorize
            // has been called on it.
            TwitterAuthClient twitterAuthClient = new TwitterAuthClient();

            twitterAuthClient.authorize((Activity) startInfo.getContext(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    String token = result.data.getAuthToken().token;
                    String tokenSecret = result.data.getAuthToken().secret;
                    String userName = result.data.getUserName();
                    // getUserId() is numeric; appending an empty string gives its decimal text,
                    // e.g. 12345 becomes "12345".
                    String userId = result.data.getUserId() + "";
                    LogUtil.i(String.format("twitter login successful userName:%s,userId:%S", userName, userId));
                    callbackHelper.onFinish(new TwitterLoginFinishMessage(token, tokenSecret, userName, userId));
                }

                @Override
                public void failure(TwitterException exception) {
                    LogUtil.e("twitter login fail:" + exception);
                    if (exception instanceof TwitterAuthException) {
                        /**
                         * 应用授权出现问题重置授权状态
                         * 清除本地保存的会话
                         */
                        twitterLogout();
                    }
                    // Every Twitter failure, whether an auth failure or not, maps to error 103000
                    // with the exception's message as the client message.
                    BranelinSDKError error = BranelinSDKError.newBuilder(103000).setClientMessage(exception.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build();

                    callbackHelper.onError(error);
                    exception.printStackTrace();
                }
            });

            // Stored after authorize so that onActivityResult can route the returned result to
            // this client and its callback above.
            TwitterLoginManager.getInstance().setTwitterAuthClient(twitterAuthClient);
        }

        @Override
        public String getTaskName() {
            return "TwitterLoginTask";
        }
    }

    /**
     * Start info for TwitterLoginTask; the one-argument constructor defaults silently to false.
     */
    static class TwitterLoginStartInfo extends BaseTaskStartInfo {
        boolean silently;

        public TwitterLoginStartInfo(Context context) {
            this(context, false);
        }

        public TwitterLoginStartInfo(Context context, boolean silently) {
            super(context);
            this.silently = silently;
        }

        public boolean isSilently() {
            return silently;
        }
    }

    /**
     * Carries the authorized session's values from the task callback to startLoginTask, which
     * turns them into a TwitterAccount.
     */
    private static class TwitterLoginFinishMessage {
        private String token;
        private String tokenSecret;
        private String userName;
        private String userId;

        public TwitterLoginFinishMessage(String token, String tokenSecret, String userName, String userId) {
            this.token = token;
            this.tokenSecret = tokenSecret;
            this.userName = userName;
            this.userId = userId;
        }

        public String getToken() {
            return token;
        }

        public String getTokenSecret() {
            return tokenSecret;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }


    /**
     * Uses the active session to ask the account service for the user's profile, with email
     * included, and only logs the name, id, email, avatar URL and description; without an active
     * session no request is sent.
     */
    private static void twitterUserInfo() {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session == null) {
            return;
        }

        TwitterApiClient twitterApiClient = new TwitterApiClient(session);

        twitterApiClient.getAccountService()
                .verifyCredentials(false, false, true)
                .enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                    @Override
                    public void success(Result<User> result) {
                        // Removing "_normal" from the avatar URL changes, for example, a URL
                        // ending in photo_normal.jpg to one ending in photo.jpg.
                        User user = result.data;
                        //获取用户头像
                        String headImgUrl = user.profileImageUrl.replace("_normal", "");

                        // 组识userid。
                        String userId = user.idStr;

                        LogUtil.d(String.format("twitter user info:%s,%s,%s,%s,%s", user.name, userId, user.email, headImgUrl, user.description));
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                    }
                });


    }

    /**
     * Clears the locally stored active session, if there is one, so the next authorize does not
     * reuse it; called after a TwitterAuthException.
     */
    private static void twitterLogout() {
        TwitterSession twitterSession = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession != null) {
            TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }
    }

    /**
     * Holder class whose static field is built the first time getInstance touches it.
     */
    private static class Instance {
        //初始化单例
        static TwitterLoginManager instance = new TwitterLoginManager();
    }

}

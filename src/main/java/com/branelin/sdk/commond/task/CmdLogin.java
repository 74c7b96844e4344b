/*
 * Runs the automatic login once SDK init has finished. It rejects the call unless the context is
 * an Activity, login is not disabled in config and a distributor is set. It then picks one account
 * type to log in with and one to bind afterwards, using the distributor string, whether Google
 * Play services answer, the last login type CommonLoginManager remembers, the requested type and
 * stored WeChat values. The chosen type is tried first without creating an account. On failure or
 * cancel it falls back to a device login that may create one, and only the failure path then
 * starts a bind.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LoginInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.login.BaseAdditionAccount;
import com.branelin.sdk.login.CommonLoginManager;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.task.BaseTask;

/**
 * Login task that takes LoginInfo and resolves to a CommonAccount; all of its work runs in
 * onSdkinitFinish, after SDK init completes.
 */
public class CmdLogin extends SdkinitDependentSingleTask<LoginInfo, CommonAccount> {

    /**
     * Returns as soon as the first asynchronous login call is made, so every result reaches the
     * caller only through mCallbackHelper, and each listener branch reports to it once.
     */
    @Override
    protected void onSdkinitFinish(LoginInfo startInfo, final BaseTask<LoginInfo, CommonAccount>.CallbackHelper mCallbackHelper) {
        LogUtil.e("testLog CmdLogin start");
        // Every CommonLoginManager call below casts the context to Activity, so anything else is
        // rejected with 100002 before any config is read.
        if (startInfo.getContext() == null || !(startInfo.getContext() instanceof Activity)) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("contextError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // A true disable_login flag (false when the key is absent) ends the task with 10050 before
        // any login starts.
        if (SubSDKConfigManager.getInstance().getBooleanConfig("disable_login", false, startInfo.getContext())) {
            LogUtil.d("testLog CmdLogin---disable login");
            mCallbackHelper.onError(BranelinSDKError.newBuilder(10050)
                    .setClientMessage("SDKNotAllowLogin")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        String distributor = SubSDKConfigManager.getInstance().getFinalDistributor(startInfo.getContext());
        // A null distributor cannot be matched to any channel and is reported as 100002; an empty
        // string passes and takes the Google Play branch below.
        if (distributor == null) {
            mCallbackHelper.onError(BranelinSDKError.newBuilder(100002)
                    .setClientMessage("distributor is null")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // The prefix is the text before the first run of digits: "DUAOS12" gives "DUAOS" and
        // "DUA7" gives "DUA". An all-digit value such as "123" splits to an empty array, which is
        // why the length is checked, and the prefix then stays empty.
        String[] disSplit = distributor.split("\\d+");
        String preFix = "";
        if (disSplit.length > 0) {
            preFix = disSplit[0];
        }
        boolean isSupportGoogle = false;
        // Play services are probed only for GOOGLE_PLAY and DUAOS-prefixed distributors; for every
        // other channel, including an empty distributor, isSupportGoogle stays false.
        if (distributor.equals("GOOGLE_PLAY") || preFix.equals("DUAOS")) {
            int isExistGms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(startInfo.getContext());
            // isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS, which is 0, when the
            // services are usable; any other status counts as unavailable.
            isSupportGoogle = isExistGms == 0;
            LogUtil.e("Check whether Google services are normal:" + isSupportGoogle );
        }
        Activity activity = (Activity) startInfo.getContext();

        // The remembered type from the previous login is only a fallback; it is overwritten below
        // whenever the usable bind type passes isValidateAccountType.
        BaseAdditionAccount.AccountType lastLoginType = CommonLoginManager.getInstance().getLastLoginType(activity);
        // The requested type only steers the default bind choice toward Facebook or WeChat; it is
        // never passed straight to a login call.
        final BaseAdditionAccount.AccountType startLoginType = startInfo.getLoginType();
        LogUtil.e("startLoginType:"+startLoginType);
        // A non-null client id is what makes Google the default bind type on the Google-style
        // channels; a null value leaves device.
        String googlePlayGamesClientId = SubSDKConfigManager.getInstance().getStringConfig("google_play_games_client_id", startInfo.getContext());

        //根据渠道不同，选择不同的默认绑定方式
        BaseAdditionAccount.AccountType defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
        // Branch order matters: DUAOS is tested here, before the DUA prefix, so a DUAOS
        // distributor never reaches the WeChat branch. Distributors that match no branch keep the
        // device default.
        if (distributor.length() == 0 || distributor.equals("GOOGLE_PLAY") || preFix.equals("DUAOS"))
        {
            //gp或者duaos的推荐绑定方式，有google，选google（或fb），没有那就选设备
            defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
            if (googlePlayGamesClientId != null) {
                defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE;
                // An explicit Facebook request replaces Google, but only when the Google client id
                // is configured.
                if (startLoginType == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK)
                    defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK;

            }
        }
        else if (distributor.equals("OPPO"))
        {
            defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET;
        }
        else if (distributor.equals("VIVO"))
        {
            defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET;
        }
        else if (distributor.equals("CHN_ANDROID") || preFix.equals("DUA"))
        {
            //国服推荐绑定方式，有微信选微信，没有选设备
            defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
            // WeChat becomes the default when both a stored open id and a login token are
            // non-blank, or when the caller asked for WeChat; one value without the other falls
            // back to device.
            String wxOpenId = PreferencesUtil.getString(startInfo.getContext(), "wx_openid");
            String wxLoginToken = PreferencesUtil.getString(startInfo.getContext(), "wx_login_token");
            if ((!StringUtil.isBlank(wxOpenId) && !StringUtil.isBlank(wxLoginToken)) || startLoginType == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT)
                defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT;
            else
                defBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
        }


        //如果gms服务不可用，但 defBindLoginType 却是 google的情况下，可用的绑定方式改成设备
        BaseAdditionAccount.AccountType usableBindLoginType = defBindLoginType;
        // Example: GOOGLE_PLAY with a client id but no working Play services gives default GOOGLE
        // and usable DEVICE. The default is kept separately because the later steps still compare
        // against it.
        if (!isSupportGoogle && defBindLoginType == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE)
            usableBindLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;

        //确定本次要登录的账号类型
        if (BaseAdditionAccount.AccountType.isValidateAccountType(usableBindLoginType))
        {
            // When the usable type is valid, it overrides the remembered one, but the value
            // assigned is the default type. A Google default therefore survives here and is only
            // downgraded by the check after this block.
            lastLoginType = defBindLoginType;
        }
        else if (!BaseAdditionAccount.AccountType.isValidateAccountType(lastLoginType))
        {
            // If neither the usable nor the remembered type is valid, a valid default yields the
            // usable type and device is the last resort. If the remembered type is valid and the
            // usable one is not, the remembered type is kept.
            if (BaseAdditionAccount.AccountType.isValidateAccountType(defBindLoginType))
                lastLoginType = usableBindLoginType;
            else
                lastLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;
        }
        // Final guard so the login never starts as Google while Play services are unavailable; a
        // GOOGLE default assigned above becomes DEVICE here.
        if (!isSupportGoogle && lastLoginType == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE)
            lastLoginType = BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE;

        //确定设备登录成功后要绑定的账号类型
        BaseAdditionAccount.AccountType finalBindLoginType = defBindLoginType;
        // The bind type stays the default only for a device login with a valid default. Otherwise
        // && binds tighter than ||, so usable is chosen for a device login with a valid usable
        // type or when the login type is UNKNOW, and the login type itself in all other cases.
        // Example: GOOGLE_PLAY with working services and a client id, with GOOGLE valid, gives
        // login GOOGLE and bind GOOGLE through the else branch.
        if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE != lastLoginType
                || !BaseAdditionAccount.AccountType.isValidateAccountType(defBindLoginType))
        {
            if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE == lastLoginType
                    && BaseAdditionAccount.AccountType.isValidateAccountType(usableBindLoginType)
                    || lastLoginType == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_UNKNOW)
                finalBindLoginType = usableBindLoginType;
            else
                finalBindLoginType = lastLoginType;
        }

        // Copied into final locals because the anonymous listeners can only capture effectively
        // final values.
        final boolean finalIsGms = isSupportGoogle;
        final BaseAdditionAccount.AccountType finalBindLoginTypeEx = finalBindLoginType;
        LogUtil.e("finalBindLoginType:" + finalBindLoginType);
        // The first attempt uses the chosen type with account creation off and no active code;
        // success finishes the task directly, with no bind.
        CommonLoginManager.getInstance().loginAdditionAccount(activity, lastLoginType, false, null,
                new CommonLoginManager.LoginListener() {
                    @Override
                    public void onSucceed(CommonAccount account) {
                        LogUtil.i("CmdLogin---loginAdditionAccount---onSucceed");
                        mCallbackHelper.onFinish(account);
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // Any failure of the first attempt falls through to a device login with
                        // creation allowed.
                        LogUtil.e("CmdLogin---loginAdditionAccount---onFail:" + error.toString());
                        error.getDomainCode();
                        // 登录失败，尝试登陆设备账号
                        CommonLoginManager.getInstance().loginAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE, true, null,
                                new CommonLoginManager.LoginListener() {
                                    @Override
                                    public void onSucceed(CommonAccount account) {
                                        LogUtil.i("CmdLogin---loginDeviceAccount---onSucceed");
                                        // The task is finished before the bind starts, so the bind
                                        // outcome never reaches the caller and is only logged.
                                        mCallbackHelper.onFinish(account);

                                        // Precedence groups this as (Play services usable and
                                        // GOOGLE) or OPPO_NET, VIVO_NET, FACEBOOK or WECHAT; a
                                        // DEVICE or any other bind type skips binding.
                                        if (finalIsGms && finalBindLoginTypeEx == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_GOOGLE || finalBindLoginTypeEx == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_OPPO_NET || finalBindLoginTypeEx == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_VIVO_NET || finalBindLoginTypeEx == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_FACEBOOK || finalBindLoginTypeEx == BaseAdditionAccount.AccountType.ACCOUNT_TYPE_WECHAT) {
                                            //设备创建完后绑定附加账号
                                            CommonLoginManager.getInstance().bindAdditionAccount(activity, finalBindLoginTypeEx, new CommonLoginManager.BindAccountListener() {
                                                @Override
                                                public void onSucceed() {
                                                    LogUtil.i("CmdLogin---bindAdditionAccount---onSucceed");
                                                }

                                                @Override
                                                public void onFail(BranelinSDKError error) {
                                                    LogUtil.e("CmdLogin---bindAdditionAccount---onFail" + error.toString());
                                                }

                                                @Override
                                                public void onCancel() {
                                                    LogUtil.e("CmdLogin---bindAdditionAccount---onCancel");
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError error) {
                                        LogUtil.e("CmdLogin---loginDeviceAccount---onFail:" + error.toString());
                                        // The device fallback passes on its own error, so the
                                        // first attempt's error is not reported to the caller.
                                        mCallbackHelper.onError(error);
                                    }

                                    @Override
                                    public void onCancel() {
                                        LogUtil.e("CmdLogin---loginDeviceAccount---onCancel");
                                        // A cancelled fallback maps to 100001, the same code the
                                        // single-type login tasks use.
                                        mCallbackHelper.onError(BranelinSDKError.newBuilder(100001)
                                                .setClientMessage("Operate Canceled")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build());
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled first attempt also falls back to a device login with
                        // creation allowed, but unlike the failure path it never binds an
                        // additional account afterwards.
                        LogUtil.e("CmdLogin---loginAdditionAccount---onCancel");
                        // 登录取消，尝试登陆设备账号
                        CommonLoginManager.getInstance().loginAdditionAccount(activity, BaseAdditionAccount.AccountType.ACCOUNT_TYPE_DEVICE, true, null, new CommonLoginManager.LoginListener() {
                            @Override
                            public void onSucceed(CommonAccount account) {
                                mCallbackHelper.onFinish(account);
                            }

                            @Override
                            public void onFail(BranelinSDKError error) {
                                mCallbackHelper.onError(error);
                            }

                            @Override
                            public void onCancel() {
                                mCallbackHelper.onError(BranelinSDKError.newBuilder(100001)
                                        .setClientMessage("Operate Canceled")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                            }
                        });
                    }
                });
    }

    @Override
    protected boolean onSdkinitError(LoginInfo startInfo, BranelinSDKError error) {
        // Returns false for every start info and init error; this task adds no handling of its
        // own.
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }



}

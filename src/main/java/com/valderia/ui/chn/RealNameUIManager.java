/*
 * Drives the real-name and minor play-time checks for the login UI. queryRealnameInfo asks the SDK
 * real-name manager for the player's status and maps it to a ResultRealName value for the
 * registered listener. For players under 18 it runs an immediate heartbeat, then polls once a
 * minute through a main-looper Handler. realnameAuthentication checks a name and ID number,
 * submits them, and remembers pairs the server rejected so they are not sent again. One shared
 * instance holds the listener, the alreadyLogin flag and the pending handler messages; a first
 * query calls onDestroy to clear them before installing its listener.
 */
package com.valderia.ui.chn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.Base64;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.valderia.ui.BaseView;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealNameUIManager {
    /**
     * Preference key: once it is set true, the first-enter event is not logged again on later
     * entries. It survives resets of this manager because onDestroy does not touch it.
     */
    public static final String FIRTH_ENTER = "realname_firth_enter";
    private static final String TAG = "ui";

    /**
     * success fires when the player may enter the game; result carries every other outcome,
     * including limits reported later by the minute poll.
     */
    public interface RealNameListener {
        void result(ResultRealName result);
        void success();
    }

    /**
     * Receives the wait, in seconds, that the server returns after a failed authentication
     * attempt.
     */
    public interface CoolingTime {
        void time(int time);
    }

    /**
     * Outcome codes sent to RealNameListener.result; several SDK statuses fold into one code, e.g.
     * NotAuthentication, VerifyFailed and IDIllegal all become NOT_REALNAME in queryRealnameInfo.
     */
    public enum ResultRealName {
        Verifying, //已上传身份证件，核验中
        LIMIT_LOGIN, //未成年
        LIMIT_NOT_LOGIN, //未成年，还未点进入游戏
        SERVER_ERROR, //接口服务错误
        NOT_REALNAME, //未实名制（未上传身份证，或者身份证件不合法，非法，核验未通过等）
        VerifyFailedOverTimes, //今日认证次数已达上限，请明日再试
        UnDefined, //系统繁忙
        REALNAME_SUCC, //实名认证成功
        REALNAME_NAMENOT_MATCH_ID, //姓名与身份证不匹配
        Normal, //可以正常进游戏
        LIMIT //限制进入游戏
    }

    /**
     * Holder class: the instance is created when Instance is first loaded, which happens on the
     * first getInstance call, and class initialisation guarantees only one is made.
     */
    private static class Instance {
        private static RealNameUIManager instance = new RealNameUIManager();
    }

    public static RealNameUIManager getInstance() {
        return Instance.instance;
    }

    private RealNameUIManager() {

    }

    /**
     * Set only by a first query. Later queries and authentication report to whatever listener was
     * installed then.
     */
    private RealNameListener addictionCallBack;

    /**
     * Stops the minute poll by dropping every pending handler message. It also clears the login
     * flag and the listener, so the next first query starts fresh.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        alreadyLogin = false;
        addictionCallBack = null;
    }

    /**
     * True once allowEntryGame has run. It keeps success to at most one call per reset, and lets
     * the poll tell LIMIT_LOGIN (already in game) from LIMIT_NOT_LOGIN.
     */
    protected boolean alreadyLogin = false;

    /**
     * Called from the query result, from the Verifying status and from every NORMAL poll tick.
     * Only the first call after a reset logs events and calls success; later calls just keep
     * alreadyLogin true.
     */
    public void allowEntryGame() {
        LogUtil.i(TAG, "allowEntryGame alreadyLogin:" + alreadyLogin);
        if (!alreadyLogin) {
            LogUtil.e(TAG, "allowEntryGame--身份认证成功，且在可玩的时间内，可进入游戏");
            if (!PreferencesUtil.getBoolean(GlobalContextHolder.get(), FIRTH_ENTER)) {
                BranelinSDKEvents.logCustomEvent("realname_first_enter_game_ui", null);
                PreferencesUtil.putBoolean(GlobalContextHolder.get(), FIRTH_ENTER, true);
            }
            BranelinSDKEvents.logCustomEvent("addiction_normal", null);
            if (addictionCallBack != null) {
                addictionCallBack.success();
            }

        }
        // Set after the check, so the first call sees false and every later call skips the block.
        alreadyLogin = true;
    }

    /**
     * Reports LIMIT and logs the limited event only when a listener is registered; otherwise it
     * does nothing.
     */
    public void limitEntry() {
        if (addictionCallBack != null) {
            LogUtil.e(TAG, "limitTime--防成谜到时间");
            addictionCallBack.result(ResultRealName.LIMIT);
            BranelinSDKEvents.logCustomEvent("addiction_limited", null);
        }
    }

    /**
     * firstQuery resets state and installs the listener. A non-first query keeps the existing
     * listener; a minor who passes the heartbeat then gets Normal instead of a call to
     * allowEntryGame.
     */
    public void queryRealnameInfo(BaseView baseView, boolean firstQuery, RealNameListener realNameListener) {
        if (firstQuery) {
            onDestroy();
            addictionCallBack = realNameListener;
        }
        // Both onSuccess and onFail remove the loading view, so each query shows it for exactly
        // one round trip.
        baseView.addLoadingView(baseView.getActivity());
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                LogUtil.e(TAG, "queryRealnameInfo--身份验证成功：" + info);
                baseView.removeLoadingView(baseView.getActivity());
                switch (info.getStatus()) {
                    case Verified:
                    case IDExist: // 用户已经实名且通过防沉迷校验
                        LogUtil.e(TAG, "queryRealnameInfo Verified IDExist");
                        // Adults enter at once with no heartbeat or poll. Players under 18 need a
                        // NORMAL server heartbeat before they may enter.
                        if (BranelinSDKRealNameManager.getInstance().getAge() >= 18) {
                            allowEntryGame();
                        } else {
                            BranelinSDKRealNameManager.getInstance().heartBeatOnceImmediately(new BranelinSDKRealNameHeartBeatCallback() {
                                @Override
                                public void onSuccess(BranelinSDKRealnameHeartBeat info) {
                                    if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                                        LogUtil.i(TAG, "queryRealnameInfo--NORMAL-1");
                                        if (firstQuery) {
                                            allowEntryGame();
                                        } else if (addictionCallBack != null) {
                                            addictionCallBack.result(ResultRealName.Normal);
                                        }
                                        // Starts the minute poll: mHandler rechecks the heartbeat
                                        // 60,000 ms later and keeps rescheduling itself while the
                                        // status stays NORMAL.
                                        mHandler.removeMessages(0);
                                        mHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                                        BranelinSDKRealNameManager.getInstance().openPrevention();
                                    } else {
                                        if (addictionCallBack != null) {
                                            addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                                        }
                                    }
                                }

                                @Override
                                public void onFail(BranelinSDKError error) {
                                    if (addictionCallBack != null) {
                                        addictionCallBack.result(ResultRealName.SERVER_ERROR);
                                    }
                                }
                            });
                        }
                        break;
                    case NotAuthentication:  // 用户未实名认证或实名信息校验未通过
                    case VerifyFailed: // 姓名与身份证号不匹配，实名认证失败
                    case IDIllegal:
                        // Unverified, mismatched and illegal IDs all give NOT_REALNAME, so the UI
                        // can ask for authentication.
                        baseView.showToastViewWithView("您还没实名认证，请认证！");
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.NOT_REALNAME);
                        }
                        break;
                    case VerifyFailedOverTimes: // 当日认证失败次数超限
                        baseView.showToastViewWithView("身份正在审核，请稍后重试");
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.VerifyFailedOverTimes);
                        }
                        break;
                    case Verifying: // 实名信息正在校验中
                        LogUtil.d(TAG, "queryRealnameInfo--Verifying");
                        // A pending verification still lets the player in: allowEntryGame may fire
                        // success first, and then the listener also receives Verifying.
                        allowEntryGame();
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.Verifying);
                        }
                        break;
                    case UnDefined:
                    case SysBusy:
                        baseView.showToastViewWithView("系统繁忙，请稍后重试");
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.UnDefined);
                        }
                        break;
                    // AddictionPrevent is handled like a failed minor heartbeat: the player is
                    // blocked before entering.
                    case AddictionPrevent:
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                        }
                        break;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                baseView.removeLoadingView(baseView.getActivity());
                if (addictionCallBack != null) {
                    addictionCallBack.result(ResultRealName.SERVER_ERROR);
                }
            }
        });
    }

    /**
     * Name and ID pairs the server rejected as IDIllegal or VerifyFailed. They are kept in memory
     * only, and nothing here clears them, including onDestroy.
     */
    private List<Map<String, String>> errIdNum = new ArrayList<Map<String, String>>();


    /**
     * Checks run in order: blank ID, blank name, format, then the rejected-pairs list. Each
     * failure shows a toast and returns without sending a request.
     */
    public void realnameAuthentication(BaseView baseView, String name, String idCard, CoolingTime callbackTime) {
        if (StringUtil.isBlank(idCard)) {
            baseView.showToastViewWithView("身份证号不能为空");
            return;
        }

        if (StringUtil.isBlank(name)) {
            baseView.showToastViewWithView("姓名不能为空");
            return;
        }

        // Spaces are removed from both fields and the ID is uppercased, so spaced input or a
        // lowercase x ending still matches the stored rejected pairs.
        final String finName = name.replaceAll(" ", "");
        idCard = idCard.replaceAll(" ", "");
        idCard = idCard.toUpperCase();
        // Accepts 18 characters: a nonzero digit and five more digits, a year starting 18, 19, 20
        // or 3 plus a digit, two further year digits, month 01–12, a day from the listed
        // alternatives, three digits, and a final digit or X.
        String IdPattern = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
        if (!idCard.matches(IdPattern)) {
            baseView.showToastViewWithView("填写信息有误");
            return;
        }

        // 已核验失败的姓名与身份证号组合不再请求服务器
        for (Map<String, String> map : errIdNum) {
            if (idCard.equals(map.get("idCard")) && finName.equals(map.get("name"))) {
                baseView.showToastViewWithView("填写信息有误");
                return;
            }
        }
        // Only the Base64 form of the normalised ID goes into the click event; the plain value is
        // what is sent for authentication.
        final String idCard_base64 = Base64.encode(idCard, "UTF-8");
        final String finIdCard = idCard;
        BranelinSDKEvents.logCustomEvent("realname_click_auth_ui", new HashMap<String, String>() {{
            put("name", finName);
            put("idCard_base64", idCard_base64);
        }});
        baseView.addLoadingView(baseView.getActivity());
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(finName, finIdCard, new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                baseView.removeLoadingView(baseView.getActivity());
                LogUtil.e(TAG, "realnameAuthentication onSuccess--info:" + info.toString());
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = info.getStatus();
                String msg = info.getMsg();
                switch (status) {
                    case Verified:   // 用户实名且通过防沉迷校验
                    case IDExist:
                    // Verifying counts as success here, unlike queryRealnameInfo, which reports it
                    // separately.
                    case Verifying:
                        LogUtil.e(TAG, "realnameAuthentication Verified IDExist");
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.REALNAME_SUCC);
                        }
                        break;
                    case UnDefined:
                    case SysBusy:
                    case NotAuthentication:
                        // These retryable failures pass the server's wait to the cooldown
                        // callback. They show the server's message when there is one and send
                        // nothing to the listener.
                        callbackTime.time(info.getWaitSec());
                        LogUtil.e(TAG, "realnameAuthentication UnDefined SysBusy NotAuthentication Verifying");
                        if (StringUtil.isBlank(msg)) {
                            baseView.showToastViewWithView("实名认证失败,请重试");
                        } else {
                            baseView.showToastViewWithView("实名认证失败:" + msg);
                        }
                        break;
                    case IDIllegal: // 身份证件为非法类型
                    case VerifyFailed: // 姓名与身份证号不匹配，实名认证失败
                        LogUtil.e(TAG, "realnameAuthentication IDIllegal VerifyFailed");
                        callbackTime.time(info.getWaitSec());
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.REALNAME_NAMENOT_MATCH_ID);
                        }
                        // Records the rejected pair so an identical retry is stopped locally
                        // before it reaches the server.
                        Map map = new HashMap();
                        map.put("name", finName);
                        map.put("idCard", finIdCard);
                        errIdNum.add(map);
                        baseView.showToastViewWithView("填写信息有误");
                        break;
                    case VerifyFailedOverTimes: // 认证失败次数超限
                        LogUtil.e(TAG, "realnameAuthentication VerifyFailedOverTimes");
                        baseView.showToastViewWithView("您今日已经超过认证次数,请明日再试！");
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.VerifyFailedOverTimes);
                        }
                        break;
                    case AddictionPrevent:
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                        }
                        break;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                baseView.removeLoadingView(baseView.getActivity());
                baseView.showToastViewWithView("实名认证失败,请重试");
            }
        });


    }

    /**
     * Poll handler on the main looper. Every message, whatever its what value, reads the most
     * recently stored heartbeat status.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // No heartbeat is stored yet, so it keeps waiting by retrying in a minute without
            // reporting anything.
            if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                    LogUtil.d(TAG, "handleMessage--NORMAL");
                    // Each NORMAL tick calls allowEntryGame, which does nothing new after the
                    // first entry, then schedules the next check.
                    allowEntryGame();
                    sendEmptyMessageDelayed(0, 60 * 1000);
                } else {
                    // A non-NORMAL status ends the poll, because nothing is rescheduled. The code
                    // sent depends on whether the player has already entered.
                    LogUtil.d(TAG, "handleMessage--限制进入游戏");
                    if (!alreadyLogin) {
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_NOT_LOGIN);
                        }
                    } else {
                        if (addictionCallBack != null) {
                            addictionCallBack.result(ResultRealName.LIMIT_LOGIN);
                        }
                    }
                }
            } else {
                LogUtil.d(TAG, "handleMessage--getHeatBeat is null");
                sendEmptyMessageDelayed(0, 60 * 1000);
            }
        }
    };
}

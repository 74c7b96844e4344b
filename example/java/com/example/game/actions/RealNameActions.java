/*
 * The example start's actions for the SDK's realname part (JOBS.md 17), each pressed as a game
 * would, through the SDK's public managers (run them after "init; login ..."):
 *   realname query                 - BranelinSDKRealNameManager.queryRealnameInfo: the real-name
 *                                    status with the birthday, and the age the SDK now uses;
 *   realname auth <name> <idnumber> - realnameAuthentication ("-" as the name sends an empty one):
 *                                    an adult is verified; a minor is verified too and then gets its
 *                                    heartbeat (heartBeatOnceImmediately) with the play-time status;
 *                                    an empty name or a malformed ID number ends in onFail;
 *   addiction open | close         - openPrevention / closePrevention of both managers: the
 *                                    prevention manager's heartbeat loop reports online time every
 *                                    60 s (the main looper's clock is moved on), the real-name
 *                                    manager's loop reports for minors after 20:59;
 *   idcard verify <name> <id> | idcard fetch
 *                                  - BranelinSDKAddictionPreventionManager.verifyIdCard and
 *                                    fetchIdCardInfo (the birthday of the verified identity);
 *   paidamount [amount]            - fetchPaidAmount before an order of that amount: paid amount and
 *                                    paying status (minors' limits);
 *   taptap bindinfo                - queryTapTapBindPhoneState: the bind-phone notice config;
 *   realname ui <name> <idnumber>  - the real-name screen of the CN build's BaseView (what
 *                                    BranelinSDKUIManager.getBaseView makes when release_channel is
 *                                    cn): showRealNameView queries through RealNameUIManager, the form
 *                                    opens for a player without real name (screenshot), the name and
 *                                    ID are typed in, the agreement ticked and confirm pressed; the
 *                                    result dialog (screenshot) is confirmed and the game hears
 *                                    AddictionNormal, or a minor outside the play time sees the
 *                                    limit dialog; refused input shows the SDK's toast.
 */
package com.example.game.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.example.game.Example;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.chn.BaseViewAdapter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

final class RealNameActions {
    private RealNameActions() {
    }

    static void register() {
        Example.register("realname", (ex, args) -> {
            String what = arg(args, 0, "query");
            BranelinSDKRealNameManager manager = BranelinSDKRealNameManager.getInstance();
            Example.Waiter w = ex.waiter();
            if ("ui".equals(what)) {
                screen(ex, "-".equals(arg(args, 1, "-")) ? "" : args[1], arg(args, 2, ""));
                return;
            }
            if ("auth".equals(what)) {
                String name = "-".equals(arg(args, 1, "-")) ? "" : args[1];
                String id = arg(args, 2, "");
                ex.game.addButton("Real-name auth", () -> manager.realnameAuthentication(name, id, info(w, "realname auth"))).performClick();
                ex.await(w, 15000);
                if (w.get().contains("status=Verified") && manager.getAge() < 18) {
                    Example.Waiter beat = ex.waiter();
                    ex.game.addButton("Heartbeat", () -> manager.heartBeatOnceImmediately(new BranelinSDKRealNameHeartBeatCallback() {
                        @Override
                        public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
                            beat.done("minor heartbeat: " + heartBeat);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            beat.done("minor heartbeat failed: " + error);
                        }
                    })).performClick();
                    ex.await(beat, 15000);
                }
            } else {
                ex.game.addButton("Real-name query", () -> manager.queryRealnameInfo(info(w, "realname query"))).performClick();
                ex.await(w, 15000);
            }
            ex.print("age the SDK uses: " + manager.getAge());
        });

        Example.register("addiction", (ex, args) -> {
            BranelinSDKAddictionPreventionManager prevention = BranelinSDKAddictionPreventionManager.getInstance();
            BranelinSDKRealNameManager realname = BranelinSDKRealNameManager.getInstance();
            String key = "api/request?method=heartBeat";
            int before = StubServer.start().received(key).size();
            if ("close".equals(arg(args, 0, "open"))) {
                ex.game.addButton("Close prevention", () -> {
                    prevention.closePrevention();
                    realname.closePrevention();
                }).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(130));
                ex.idle();
                ex.print("addiction closed: " + (StubServer.start().received(key).size() - before)
                        + " heartbeats in the next two minutes; online time " + prevention.getTotalOnlineTime() + " ms");
                return;
            }
            ex.game.addButton("Open prevention", () -> {
                prevention.openPrevention();
                realname.openPrevention();
            }).performClick();
            // The first beat goes at once, the next one 60 s later: the looper's clock is moved on.
            boolean twoBeats = ex.awaitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return StubServer.start().received(key).size() >= before + 2 && prevention.getTotalOnlineTime() > 0;
            }, 30000);
            ex.print("addiction open: " + (StubServer.start().received(key).size() - before) + " heartbeats"
                    + (twoBeats ? "" : " (fewer than two in time)")
                    + ", online time the server counts: " + prevention.getTotalOnlineTime() + " ms"
                    + "; real-name heartbeat (age " + realname.getAge() + "): " + realname.getHeatBeat()
                    + ", its online time " + realname.getTotalOnlineTime() + " ms");
        });

        Example.register("idcard", (ex, args) -> {
            BranelinSDKAddictionPreventionManager manager = BranelinSDKAddictionPreventionManager.getInstance();
            Example.Waiter w = ex.waiter();
            if ("verify".equals(arg(args, 0, "fetch"))) {
                String name = "-".equals(arg(args, 1, "-")) ? "" : args[1];
                String id = arg(args, 2, "");
                ex.game.addButton("Verify ID card", () -> manager.verifyIdCard(name, id, new BranelinSDKVerifyIdCardCallback() {
                    @Override
                    public void onSuccess() {
                        w.done("idcard verify success");
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        w.done("idcard verify failed: " + error);
                    }
                })).performClick();
            } else {
                ex.game.addButton("Fetch ID card", () -> manager.fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
                    @Override
                    public void onSuccess(BranelinSDKIdCardInfo info) {
                        w.done("idcard fetch success: birthday " + info.getBirthday());
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        w.done("idcard fetch failed: " + error);
                    }
                })).performClick();
            }
            ex.await(w, 15000);
        });

        Example.register("paidamount", (ex, args) -> {
            int amount = Integer.parseInt(arg(args, 0, "30"));
            Example.Waiter w = ex.waiter();
            ex.game.addButton("Paid amount", () -> BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount,
                    new BranelinSDKFetchPaidAmountCallback() {
                        @Override
                        public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                            w.done("paid amount before an order of " + amount + ": " + info);
                        }

                        @Override
                        public void onFail(BranelinSDKError error) {
                            w.done("paid amount failed: " + error);
                        }
                    })).performClick();
            ex.await(w, 15000);
        });

        Example.register("taptap", (ex, args) -> {
            Example.Waiter w = ex.waiter();
            ex.game.addButton("TapTap bind info", () -> BranelinSDKRealNameManager.getInstance().queryTapTapBindPhoneState(new OnCommonListener() {
                @Override
                public void onSuccess(String json) {
                    w.done("taptap bind-phone info: " + json);
                }

                @Override
                public void onFailed(BranelinCoreError error) {
                    w.done("taptap bind-phone info failed: " + error);
                }
            })).performClick();
            ex.await(w, 30000);
        });
    }

    /** The real-name screen: form, typing, confirm, result dialog, the game's callback. */
    private static void screen(Example ex, String name, String id) {
        BaseView view = new BaseViewAdapter(ex.game);
        Example.Waiter w = ex.waiter();
        view.setUIListener((type, msg) -> w.done("real-name screen told the game: " + type));
        Dialog earlier = ShadowDialog.getLatestDialog();
        ex.game.addButton("Real-name screen", view::showRealNameView).performClick();
        if (!ex.awaitUntil(() -> (ShadowDialog.getLatestDialog() != earlier && find(R.id.btn_confirm_realName) != null) || w.isDone(), 15000)) {
            ex.print("realname ui: no real-name form opened");
            return;
        }
        if (w.isDone()) {
            ex.print(w.get() + " (the player has a real name already)");
            return;
        }
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_idnum)).setText(id);
        form.findViewById(R.id.iv_read).performClick();
        ex.screenshot("realname-ui-form");
        form.findViewById(R.id.btn_confirm_realName).performClick();
        boolean result = ex.awaitUntil(() -> find(R.id.btn_confirm_lower) != null || find(R.id.btn_confirm_height) != null, 10000);
        if (!result) {
            ex.print("realname ui: no result dialog; toast: " + toast());
            ex.screenshot("realname-ui-refused");
            // the example closes the form it leaves open, so that later screenshots show only theirs
            form.dismiss();
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        int text = find(R.id.btn_confirm_lower) != null ? R.id.tv_lower_hint : R.id.tv_height_hint_title;
        ex.print("realname ui result dialog: " + ((TextView) dialog.findViewById(text)).getText());
        ex.screenshot("realname-ui-result");
        if (text == R.id.tv_lower_hint) {
            dialog.findViewById(R.id.btn_confirm_lower).performClick();
            ex.awaitUntil(() -> w.isDone() || find(R.id.btn_confirm_height) != null, 10000);
            if (find(R.id.btn_confirm_height) != null) {
                ex.print("realname ui limit dialog: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_height_hint_title)).getText());
                ex.screenshot("realname-ui-limit");
                // its button closes the game; the example closes only the dialog
                ShadowDialog.getLatestDialog().dismiss();
                return;
            }
            ex.print(w.isDone() ? w.get() : "realname ui: no callback to the game");
        }
    }

    /** The view with this id in the latest dialog, if that dialog is showing. */
    private static View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.findViewById(id) : null;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View text = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.text);
        return text instanceof TextView ? ((TextView) text).getText().toString() : "none";
    }

    private static BranelinSDKRealNameInfoCallback info(Example.Waiter w, String what) {
        return new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                w.done(what + " success: " + info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                w.done(what + " failed: " + error);
            }
        };
    }

    private static String arg(String[] args, int i, String def) {
        return args.length > i ? args[i] : def;
    }
}

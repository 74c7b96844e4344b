/*
 * Shows the real-name verification dialogs and reacts to each verification state that
 * RealNameUIManager reports. showRealNameView starts a status query. The query listener then does
 * one of two things: it reports success to baseView.uiListener, or it maps the result to one of
 * three dialogs. While the state is Verifying, it queries again through a main-thread Handler with
 * growing delays. Dialog buttons feed back into the flow: a completed verification queries again,
 * a server error retries with loading, and a blocked result ends entry and closes the app. Each
 * dialog kind keeps its latest AlertDialog in a field so later steps can dismiss it.
 */
package com.valderia.ui.chn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.ui.BaseView;
import com.valderia.ui.R;
import com.valderia.ui.inner.BaseViewHolder;
import com.valderia.ui.inner.OnThrottleClickListener;
import com.valderia.ui.listener.UIListener;
import com.valderia.ui.utils.TimeUtils;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.bean.TapTapBindPhoneInfo;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;

import java.util.HashMap;
import java.util.Map;

public class RealNameUI extends BaseViewHolder {
    /** 查询实名结果 */
    private static final int QUERY_REAL_NAME = 1;
    private static final String TAG = "RealNameUI";
    
    public static final int VIEW_REAL_NAME_AUTH = 1;
    
    /**
     * Polling delays in seconds while the state is Verifying: 5 s, 30 s, 5 min, 30 min, then 1 h.
     * Once all five are used, polling stops until showRealNameView resets the index.
     */
    private static final int[] INTER_TIME_VALUES = new int[]{5,30,300,30*60,60*60};

    /**
     * Index into INTER_TIME_VALUES for the next scheduled poll. showRealNameView resets it to 0,
     * and it advances once per poll scheduled.
     */
    private int currInterTimeIndex = 0;

	private Activity mCurrActivity;
	/**
	 * Created lazily by the first showRealNameView outside the market group channel. Until then a
	 * Verifying result schedules nothing, because the send is null-guarded.
	 */
	private Handler mHandler;
	
	/**
	 * Agreement checkbox state. The confirm button refuses to submit while this is false.
	 */
	boolean read=false;
	
    /**
     * Each show method overwrites its field, so only the newest dialog of each kind can be
     * dismissed through these fields.
     */
    AlertDialog alertDialog_realname_auth;
    AlertDialog alertDialog_realname_retcange;
    AlertDialog alertDialog_realname_limit_not_login;

    /**
     * Public, and reassigned on every show_realname_auth call. It is null before the first auth
     * form is inflated.
     */
    public TextView tv_join_qq;

	public RealNameUI(BaseView baseView) {
		super(baseView);
		this.mCurrActivity = baseView.getActivity();
		// Registers on the Application so that pending polls are dropped when the activity this
		// holder was built from is destroyed. Without this, a delayed message could still run
		// queryRealname for a destroyed activity.
		mCurrActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
            @Override
            public void onActivityDestroyed(Activity activity) {
                if(mCurrActivity == activity){
                    // Unregistering inside the callback makes it run only once and stops the
                    // Application from holding this holder.
                    mCurrActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if(mHandler != null){
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}
        });
	}
	
	public void showRealNameView() {
	    // Market group channels skip verification entirely and report AddictionNormal straight
	    // away.
	    if(AppUtils.isMarketGroupChannel()) {
            callBackAdditionNormal();
        } else {
            //实名认证中时的轮询间隔
            currInterTimeIndex = 0;
            if(mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == QUERY_REAL_NAME) {
                            queryRealname(false);
                        }
                    }
                };
            }
            // Clears any pending poll, so calling showRealNameView twice does not run two polling
            // chains side by side.
            mHandler.removeMessages(QUERY_REAL_NAME);
            // Only this first query shows loading; polls triggered by the Handler pass false and
            // run without a loading view.
            queryRealname(true);
        }
    }

	/**
	 * Asks RealNameUIManager for the current state, then either finishes through success() or
	 * branches in result(). For the Verifying state it re-arms the Handler, so the query calls
	 * itself again after a delay.
	 */
	void queryRealname(boolean showLoading){
		RealNameUIManager.getInstance().queryRealnameInfo(baseView, showLoading, new RealNameUIManager.RealNameListener() {
			@Override
			public void success() {
                // With no access token, success reports nothing to uiListener.
                if (BranelinSDKAccessToken.currentAccessToken() != null) {
                    // The phone-binding check runs only when the final distributor name contains
                    // the checked substring and no Mobile account is linked. A loading view covers
                    // the async query.
                    if (SDKConfigManager.getInstance().getFinalDistributor(getActivity()).toLowerCase().contains("taptap") && BaseView.getLinkAccount(BranelinSDKAccountType.Mobile) == null) {
                        addLoadingView(getActivity());
                        BranelinSDKRealNameManager.getInstance().queryTapTapBindPhoneState(new OnCommonListener() {
                            @Override
                            public void onSuccess(String token) {
                                removeLoadingView(getActivity());
                                TapTapBindPhoneInfo bindInfo = BranelinSDKRealNameManager.getInstance().getTapTapBindInfo();
                                // The notice appears only when the bind info is enabled and its
                                // show path matches the constant. In every branch, including
                                // failure, the flow ends in AddictionNormal; with the notice, that
                                // happens only after the notice is dismissed.
                                if (bindInfo.isEnable() && "实名后".equals(bindInfo.getShowPath())) {
                                    baseView.showLoginNotice(new SDKUIDismissListener() {
                                        @Override
                                        public void onDismiss(String method) {
                                            callBackAdditionNormal();
                                        }
                                    });
                                } else {
                                    callBackAdditionNormal();
                                }
                            }

                            @Override
                            public void onFailed(BranelinCoreError coreError) {
                                removeLoadingView(getActivity());
                                callBackAdditionNormal();
                            }
                        });
                    } else {
                        callBackAdditionNormal();
                    }
                }
			}

			@Override
			public void result(RealNameUIManager.ResultRealName r) {
				switch (r) {
				case NOT_REALNAME:
					show_realname_auth();
					break;

				case REALNAME_SUCC:
					// Closes the auth form first, so the completion dialog is not stacked over it.
					if (alertDialog_realname_auth != null) {
						alertDialog_realname_auth.dismiss();
					}
					show_realname_retcange(RealNameUIManager.ResultRealName.REALNAME_SUCC);
					break;

				case LIMIT_NOT_LOGIN:
					show_realname_underage(RealNameUIManager.ResultRealName.LIMIT_NOT_LOGIN);
					break;

				case LIMIT_LOGIN:
					show_realname_retcange(RealNameUIManager.ResultRealName.LIMIT_LOGIN);
					break;

				case SERVER_ERROR:
					show_realname_retcange(RealNameUIManager.ResultRealName.SERVER_ERROR);
					break;

				// Normal reuses the underage dialog with its REALNAME_SUCC text, whose button
				// calls allowEntryGame.
				case Normal:
					show_realname_underage(RealNameUIManager.ResultRealName.REALNAME_SUCC);
					break;

				case LIMIT:
					//防沉迷
					if(baseView.uiListener != null) {
						baseView.uiListener.onCallBack(UIListener.CallBackType.Addiction, "");
					}
					break;
				case Verifying:
					LogUtil.d(TAG, "实名认证中");
					// Trace: the first Verifying result has index 0, schedules 5 × 1000 = 5000 ms
					// and moves the index to 1. The sixth finds index 5, which equals the length,
					// so nothing is scheduled.
					if (currInterTimeIndex < INTER_TIME_VALUES.length) {
						if(mHandler != null) {
							// When the message fires, handleMessage calls queryRealname(false). If
							// the result is Verifying again, control returns here, which forms the
							// polling chain.
							mHandler.sendEmptyMessageDelayed(QUERY_REAL_NAME, INTER_TIME_VALUES[currInterTimeIndex] * 1000L);
						}
						currInterTimeIndex++;
					}
					break;
				}
			}
		});
	}

	private void callBackAdditionNormal() {
		if(baseView.uiListener != null) {
			baseView.uiListener.onCallBack(UIListener.CallBackType.AddictionNormal, "");
		}
	}

	/**
	 * Builds the name and ID-number form, wires its buttons, shows it on the top activity and
	 * notifies mViewShowListener.
	 */
	public void show_realname_auth() {
		@SuppressLint("InflateParams")
		final View rlt_view=View.inflate(getActivity(), R.layout.uicore_realname_auth, null);
		final EditText et_name = rlt_view.findViewById(R.id.et_name);
		final EditText et_idnum = rlt_view.findViewById(R.id.et_idnum);
		TextView tvUser = rlt_view.findViewById(R.id.tv_user);
		TextView tvPrivacy = rlt_view.findViewById(R.id.tv_privacy);
		tv_join_qq = rlt_view.findViewById(R.id.tv_join_qq);
		final Button btn_confirm_realName = rlt_view.findViewById(R.id.btn_confirm_realName);
		final ImageView iv_read = rlt_view.findViewById(R.id.iv_read);
		final LinearLayout llRoot = rlt_view.findViewById(R.id.ll_root);
		//点击空白区域隐藏键盘
		llRoot.setOnClickListener(view -> ViewUtil.hideKeyboard(baseView.getActivity()));
		//是否同意用户协议按钮
		iv_read.setOnClickListener(view -> read = ViewUtil.readProtocol(read,iv_read, R.drawable.v2_weixuanzhong, R.drawable.v2_xuanzhong));
		//认证
		btn_confirm_realName.setOnClickListener(new OnThrottleClickListener() {
			@Override
			protected void onThrottleClick(View view) {
                ViewUtil.hideKeyboard(baseView.getActivity());
                //是否同意协议按钮
				if(!read){
					baseView.showToastViewWithView("请勾选用户协议");
					return;
				}
				// Passes the raw field text with no validation here. If the manager reports a
				// cooldown through time(), the button shows a countdown labelled with the original
				// button text.
				RealNameUIManager.getInstance().realnameAuthentication(baseView,et_name.getText().toString(),et_idnum.getText().toString(), new RealNameUIManager.CoolingTime() {

                    @Override
                    public void time(int time) {
                        //认证按钮冷却倒计时
                        TimeUtils.countTimer(baseView.getActivity(), btn_confirm_realName,"认证",time).start();
                    }
                });
			}
		});
		//用户服务协议
		tvUser.setOnClickListener(new OnThrottleClickListener() {
			@Override
			protected void onThrottleClick(View view) {
				TermManager.getInstance().showUserPolicyWebView(baseView.getActivity());
			}
		});
		//隐私协议
		tvPrivacy.setOnClickListener(new OnThrottleClickListener() {
			@Override
			protected void onThrottleClick(View view) {
				TermManager.getInstance().showPrivacyPolicyWebView(baseView.getActivity());
			}
		});
		//联系客服
		tv_join_qq.setOnClickListener(new OnThrottleClickListener() {
			@Override
			protected void onThrottleClick(View view) {
                BranelinSDKCustomerManager.launchCustomer(baseView.getActivity());
			}
		});

		// Shown on baseView's top activity, which need not be mCurrActivity.
		alertDialog_realname_auth = ViewUtil.addDialog(rlt_view, baseView.getTopActivity());
		BranelinSDKEvents.logCustomEvent("realname_show_view", null);
		// The listener receives the inflated root, so callers can adjust the form after it is
		// shown.
		if (mViewShowListener != null) {
			mViewShowListener.onShow(VIEW_REAL_NAME_AUTH, rlt_view);
		}
	}

	/**
	 * Result dialog whose text and button action depend on the result; it is also used for the
	 * Normal state with REALNAME_SUCC.
	 */
	void show_realname_underage(final RealNameUIManager.ResultRealName result) {
		@SuppressLint("InflateParams")
		final View rlt_view=View.inflate(getActivity(), R.layout.uicore_realname_limit_not_login, null);
		final Button button = rlt_view.findViewById(R.id.btn_confirm_height);
		final TextView view = rlt_view.findViewById(R.id.tv_height_hint_title);

		switch (result) {
		case REALNAME_SUCC://实名成功
			view.setText(getActivity().getString(R.string.uicore_real_auth_succ));
			button.setOnClickListener(new OnThrottleClickListener() {
				@Override
				protected void onThrottleClick(View view) {
					if (alertDialog_realname_limit_not_login != null) {
						alertDialog_realname_limit_not_login.dismiss();
					}
					// Dismisses before allowEntryGame, so the dialog does not stay over the game.
					RealNameUIManager.getInstance().allowEntryGame();
				}
			});
			BranelinSDKEvents.logCustomEvent("show_realname_view", new HashMap() {{put("from", "realname_succ");}});
			break;
		case LIMIT_NOT_LOGIN://不允许登录游戏
			view.setText(getActivity().getString(R.string.uicore_wu_fa_jin_xing));
			button.setOnClickListener(new OnThrottleClickListener() {
				@Override
				protected void onThrottleClick(View view) {
					// limitEntry is reported before the dialog closes and the app is force-closed.
					RealNameUIManager.getInstance().limitEntry();
					if (alertDialog_realname_limit_not_login != null) {
						alertDialog_realname_limit_not_login.dismiss();
					}
					com.valderia.ui.utils.AppUtils.forceCloseApp(baseView.getActivity());
				}
			});
			BranelinSDKEvents.logCustomEvent("show_realname_view", new HashMap() {{put("from", "limit_not_entry_game");}});
			break;

		default:
			break;
		}
		// For any other result, the layout's own text stays and the button has no click listener.
		alertDialog_realname_limit_not_login = ViewUtil.addDialog(rlt_view, baseView.getTopActivity());
	}

	void show_realname_retcange(RealNameUIManager.ResultRealName result) {
		@SuppressLint("InflateParams")
		final View rlt_view=View.inflate(getActivity(), R.layout.uicore_realname_retcange, null);
		final TextView view = rlt_view.findViewById(R.id.tv_lower_hint);
		final Button button = rlt_view.findViewById(R.id.btn_confirm_lower);

		switch (result) {
		case REALNAME_SUCC:
			view.setText(getActivity().getString(R.string.uicore_realname_compelted));
			button.setOnClickListener(new OnThrottleClickListener() {
				@Override
				protected void onThrottleClick(View view) {
					if (alertDialog_realname_retcange != null) {
						alertDialog_realname_retcange.dismiss();
					}
                    Map params = new HashMap<>();
                    params.put("from","realname_succ");
                    BranelinSDKEvents.logCustomEvent("click_realname_confirm", params);
					// After the user confirms completion, the state is queried again without
					// loading, so the next result decides what happens, not this dialog.
					queryRealname(false);
				}
			});
			BranelinSDKEvents.logCustomEvent("show_realname_view", new HashMap() {{put("from", "realname_succ");}});
			break;
		case LIMIT_LOGIN://强制下线
            view.setText(getActivity().getString(R.string.uicore_qian_zhi_xia_xian));
            button.setOnClickListener(new OnThrottleClickListener() {
                @Override
                protected void onThrottleClick(View view) {
                    Map params = new HashMap<>();
                    params.put("from","forcelogout");
                    BranelinSDKEvents.logCustomEvent("click_realname_confirm", params);
                    RealNameUIManager.getInstance().limitEntry();
                    if (alertDialog_realname_retcange != null) {
                        alertDialog_realname_retcange.dismiss();
                    }
                    com.valderia.ui.utils.AppUtils.forceCloseApp(baseView.getActivity());
                }
            });
            BranelinSDKEvents.logCustomEvent("show_realname_view", new HashMap() {{put("from", "limit_entry_game");}});
            break;
            case SERVER_ERROR:
                view.setText(getActivity().getString(R.string.uicore_retry_serve));
                button.setOnClickListener(new OnThrottleClickListener() {
                    @Override
                    protected void onThrottleClick(View view) {
                        if (alertDialog_realname_retcange != null) {
                            alertDialog_realname_retcange.dismiss();
                        }
                        // A server-error retry shows loading again, like the first query.
                        queryRealname(true);
                    }
                });
                break;
            default:
                break;


		}
		alertDialog_realname_retcange = ViewUtil.addDialog(rlt_view, baseView.getTopActivity());
	}

	/**
	 * Optional; while it is null, showing the auth form notifies no one.
	 */
	private OnViewShowListener mViewShowListener;

	public void setOnViewShowListener(OnViewShowListener listener) {
		mViewShowListener = listener;
	}

	public interface OnViewShowListener {

		/**
		 * type is VIEW_REAL_NAME_AUTH, the only value this class passes; view is the dialog's
		 * inflated root.
		 */
		void onShow(int type, View view);

	}

	/**
	 * Lets a caller preset the agreement state. With true, confirm submits without iv_read being
	 * tapped.
	 */
	public void setReadState(boolean readState) {
		read = readState;
	}
}

/*
 * Popup in which the user picks a birth date. Confirming stores two values under keys prefixed
 * with the current account uid, a flag that the popup was answered and the chosen date as epoch
 * milliseconds, then closes. Cancel only closes and stores nothing. PopupManager checks the flag
 * key to decide whether to show the popup again.
 */
package com.branelin.sdk.special_popup;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.ui.DensityUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.R;
import com.branelin.sdk.date_picker.DatePickerView;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 日本分级充值提醒弹窗
 */
public class JPRechargeLimitPopup extends BasePopup {
    /**
     * Holds year, month and day from the date picker, with the month starting at 1.
     */
    private int[] selectDate;

    public JPRechargeLimitPopup(Activity activity, OnDismissListener listener) {
        super(activity, listener);
    }

    @Override
    public int getPopupLayoutId(Activity activity) {
        return R.layout.popup_recharge_limit;
    }

    @Override
    public void initView(View view) {
        View rechargeLimitView = view.findViewById(R.id.root_recharge_limit);
        // 如果是横屏，需要修改宽高大小
        if (view.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the panel gets a 346dp width, full parent height and 21dp top and
            // bottom margins; the cast expects FrameLayout params on the panel.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rechargeLimitView.getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(view.getContext(), 346.0F);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0,
                    DensityUtil.dip2px(view.getContext(), 21.0F),
                    0,
                    DensityUtil.dip2px(view.getContext(), 21.0F));
            rechargeLimitView.setLayoutParams(layoutParams);
        }
        DatePickerView datePickerView = (DatePickerView) view.findViewById(R.id.date_picker_view);
        datePickerView.setListener(new Function1<int[], Unit>() {
            @Override
            public Unit invoke(int[] ints) {
                // Keeps only the latest selection, which is read when confirm is pressed.
                JPRechargeLimitPopup.this.selectDate = ints;
                return null;
            }
        });
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BranelinSDKAccessToken currentAccessToken = BranelinSDKAccessToken.currentAccessToken();
                String uid = currentAccessToken.getUid();
                String rechargeLimitKey = uid + "_jp_rechargeLimitAge";
                String isShowKey = uid + "_isShowJPRechargeLimitPopup";
                PreferencesUtil.putBoolean(view.getContext(), isShowKey, true);
                Calendar calendar = Calendar.getInstance();
                // Calendar 的月份从0开始
                calendar.set(selectDate[0], selectDate[1] - 1, selectDate[2]);
                // For a selection of 2000, 5, 15 the Calendar gets month 4, which is 15 May 2000;
                // the hour, minute and second keep the current time of day, because set changes
                // only year, month and day.
                PreferencesUtil.putLong(view.getContext(), rechargeLimitKey, calendar.getTimeInMillis());
                dismiss();
            }
        });
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

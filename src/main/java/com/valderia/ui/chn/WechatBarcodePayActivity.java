/*
 * Shows a payment QR code for a pending order and waits for the payment to go through. The caller
 * hands the order over in a static field through startActivity. onCreate builds the handler first
 * and then the view, because initView posts to it. The QR bitmap is built in the background; once
 * it is shown, the receipt is polled every two seconds, while a second message kind ticks a
 * once-per-second countdown to the code's expiry. The order's listener receives "success",
 * "failed" on expiry, or "back", and onDestroy clears the static order and all pending messages.
 */
package com.valderia.ui.chn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.ui.ViewUtils;
import com.valderia.ui.R;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.wechat.WechatValidateBillListener;

public class WechatBarcodePayActivity extends Activity implements View.OnClickListener {
    /**
     * Handler message kinds: receipt poll and countdown tick. The poll interval is in
     * milliseconds.
     */
    private static final int CHECK_WECHAT_BILL = 1;
    private static final int UPDATE_BARCODE_NO_ENABLE_TIME = 2;
    private static final int CHECK_WECHAT_BILL_INTERVAL = 2000;

    /**
     * Static because startActivity passes the order this way rather than through Intent extras.
     * Every instance shares it and onDestroy nulls it, which is why the handler paths check for
     * null.
     */
    private static WechatBarCodePayInfo barCodePayInfo;
    private ImageView mImgBarCode;
    private Handler mHandler;
    private TextView mTextBarcodeNoEnableTime;
    /**
     * Written by generateBarCode inside the background task and read in the completion runnable
     * that updates the view.
     */
    private Bitmap mBarcodeBitmap;


    /**
     * Stores the info before launching. It must not be null, because initView reads it without a
     * check.
     */
    public static void startActivity(Context context, WechatBarCodePayInfo barCodePayInfo) {
        WechatBarcodePayActivity.barCodePayInfo = barCodePayInfo;
        Intent intent = new Intent(context, WechatBarcodePayActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_barcode_pay);
        initHandler();
        initView();
    }

    private void initHandler() {
        // Both message kinds reschedule themselves, so they run until the screen finishes or
        // onDestroy removes them.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CHECK_WECHAT_BILL) {
                    if (barCodePayInfo == null) return;
                    // Validates the receipt for this payment id. Success finishes the screen and
                    // tells the listener; failure queues another attempt.
                    BranelinSDKPaymentManager.getInstance().validateWechatPayReceipt(barCodePayInfo.getPaymentId(), null, barCodePayInfo.getItemId(), barCodePayInfo.getPaymentMethod(), new WechatValidateBillListener() {
                        @Override
                        public void onSuccess() {
                            if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
                                finish();
                                barCodePayInfo.getListener().onDismiss("success");
                            }
                        }

                        @Override
                        public void onFailed(BranelinSDKError error) {
                            // Retries only while the activity is alive; removing first keeps at
                            // most one poll queued.
                            if (!isFinishing() && !isDestroyed()) {
                                removeMessages(CHECK_WECHAT_BILL);
                                sendEmptyMessageDelayed(CHECK_WECHAT_BILL, CHECK_WECHAT_BILL_INTERVAL);
                            }
                        }
                    });
                } else if (msg.what == UPDATE_BARCODE_NO_ENABLE_TIME) {
                    if (barCodePayInfo == null) return;
                    // Milliseconds left before expiry. Zero or less ends the screen with a
                    // "failed" result.
                    final long timeDuration = barCodePayInfo.getExpireTime() - System.currentTimeMillis();
                    if (timeDuration <= 0) {
                        BranelinSDKEvents.logCustomEvent("code_expired", null);
                        finish();
                        if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
                            barCodePayInfo.getListener().onDismiss("failed");
                        }
                        return;
                    }
                    // Splits the remainder for display: 125,000 ms gives 125 s, so minutes 2 and
                    // remainingSeconds 5, shown as 2分5秒.
                    final long seconds = timeDuration / 1000;
                    final long minutes = seconds / 60;
                    final long remainingSeconds = seconds % 60;
                    mTextBarcodeNoEnableTime.setText(getString(R.string.uicore_wechat_barcode_no_enable_time, minutes + "分" + remainingSeconds + "秒"));
                    // Removing before re-sending keeps a single pending tick, so the text updates
                    // once per second.
                    removeMessages(UPDATE_BARCODE_NO_ENABLE_TIME);
                    sendEmptyMessageDelayed(UPDATE_BARCODE_NO_ENABLE_TIME, 1000);
                }
            }
        };
    }

    private void initView() {
        BranelinSDKEvents.logCustomEvent("show_qr_wx", null);
        mTextBarcodeNoEnableTime = findViewById(R.id.tv_barcode_no_enable_time);
        ImageView imgBack = findViewById(R.id.img_back);
        TextView tvFirstUseWechatTip = findViewById(R.id.tv_first_use_wechat_tip);
        SpannableString spannable = new SpannableString(tvFirstUseWechatTip.getText().toString());
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannable.setSpan(underlineSpan, 0, spannable.length(), 0);
        tvFirstUseWechatTip.setText(spannable);
        TextView mProductNane = findViewById(R.id.tv_product_name);
        TextView mFormattedPrice = findViewById(R.id.tv_formatted_price);
        mProductNane.setText(barCodePayInfo.getProductName());
        mFormattedPrice.setText(barCodePayInfo.getFormattedPrice());
        imgBack.setOnClickListener(this);
        tvFirstUseWechatTip.setOnClickListener(this);
        mImgBarCode = findViewById(R.id.img_barcode);
        // The QR bitmap is built off the main thread. The second runnable shows it and starts
        // polling only if a bitmap was produced, so a failed generation leaves a countdown with no
        // polling.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                generateBarCode(barCodePayInfo.getBarCodeUrl());
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (isDestroyed() || isFinishing()) return;
                if (mBarcodeBitmap != null) {
                    mImgBarCode.setImageBitmap(mBarcodeBitmap);
                    if (mHandler != null) {
                        mHandler.removeMessages(CHECK_WECHAT_BILL);
                        // 延迟后开始轮询订单状态
                        mHandler.sendEmptyMessageDelayed(CHECK_WECHAT_BILL, CHECK_WECHAT_BILL_INTERVAL);
                    }
                }
            }
        }, true);
        // The countdown starts at once, whether or not the QR has been generated.
        mHandler.sendEmptyMessage(UPDATE_BARCODE_NO_ENABLE_TIME);
    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();
        if (viewID == R.id.img_back) {
            // The back arrow reuses onBackPressed, so it logs the same event and reports "back".
            onBackPressed();
        } else if (viewID == R.id.tv_first_use_wechat_tip) {
            BranelinSDKEvents.logCustomEvent("click_first_wx", null);
            goToDownloadWechatApp();
        }

    }

    /**
     * Opens an app download page through a VIEW intent.
     */
    private void goToDownloadWechatApp() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://sj.qq.com/appdetail/com.tencent.mm");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static info means a validation success that arrives after destruction
        // neither finishes nor notifies the listener.
        barCodePayInfo = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    //生成二维码
    private void generateBarCode(String barCodeUrl) {
        try {
            int imgSize = ViewUtils.dip2px(GlobalContextHolder.get(), 163.0f);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix encode = writer.encode(barCodeUrl, BarcodeFormat.QR_CODE, imgSize, imgSize);
            Bitmap bmp = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.RGB_565);
            for (int x = 0; x < imgSize; x++) {
                for (int y = 0; y < imgSize; y++) {
                    bmp.setPixel(x, y, encode.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            mBarcodeBitmap = bmp;
        } catch (Throwable e) {
            e.printStackTrace();
            mBarcodeBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        BranelinSDKEvents.logCustomEvent("click_back_wx", null);
        finish();
        if (barCodePayInfo != null && barCodePayInfo.getListener() != null) {
            barCodePayInfo.getListener().onDismiss("back");
        }
    }
}

/*
 * Shows a survey link in a web view screen, reusing the base web activity and configuring it
 * through intent extras. One static listener runs whenever any instance finishes, so only the
 * caller that set it last is notified.
 */
package com.branelin.sdk.tencent_survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.valderia.core.utils.activity.MyWebViewActivity;
import com.branelin.sdk.R;

public class SurveyPageActivity extends MyWebViewActivity {
    private static OnFinishListener finishListener;

    /**
     * The link goes in "uri", with a fixed title, white title text on a black bar, and the top bar
     * shown.
     */
    public static void start(Context context, String link) {
        Intent intent = new Intent(context, SurveyPageActivity.class);
        intent.putExtra("uri", link);
        intent.putExtra("title", "调查问卷");
        intent.putExtra("titleColor", Color.WHITE);
        intent.putExtra("titleBg", Color.BLACK);
        intent.putExtra("showTop", true);
        context.startActivity(intent);
    }

    public static void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading container is hidden right after the base layout is set up.
        findViewById(R.id.layout_loading_container).setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is stored before loadUI so a reused activity loads the new link.
        this.setIntent(intent);
        loadUI();
    }

    public interface OnFinishListener {
        void onFinish();
    }

    @Override
    public void finish() {
        // The listener runs after super.finish and stays set until it is replaced.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }
}

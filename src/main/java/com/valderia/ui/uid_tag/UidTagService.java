/*
 * Overlays a small text tag on an activity's root content FrameLayout, showing the signed-in
 * user's uid in encoded form and styled and placed by online config. showUidTagView takes the
 * first entry under sdk_params.uid_tag whose is_open is true and copies its style fields into a
 * UidTagInfo. It then removes any earlier tag, found by the R.id.uid_tag id, and calls addTagView
 * to build a new one. addTagView resolves margins through parseMargin, clamps the position to the
 * frame, then shifts it by the pivot values. removeUidTagView drops the tag by the same id.
 */
package com.valderia.ui.uid_tag;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.BinaryUtils;
import com.valderia.ui.R;
import com.valderia.ui.utils.ViewUtil;
import com.branelin.authcore.BranelinSDKAccessToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class UidTagService {

    private static final String TAG = "UidTagService";

    public void showUidTagView(Activity activity){

        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        JSONObject sdkConfig = OnlineParams.getInstance().getRootJson();
        UidTagInfo uidTagInfo;
        try {
            // A missing sdk_params object or uid_tag array throws, and the catch returns. Because
            // this happens before the removal below, a tag already on screen stays when the config
            // is absent or has no open entry.
            JSONArray logoTagList = sdkConfig.getJSONObject("sdk_params")
                    .getJSONArray("uid_tag");
            JSONObject targetObj = null;
            for (int i = 0; i < logoTagList.length(); i++) {
                JSONObject jsonItem = logoTagList.getJSONObject(i);
                if (jsonItem.optBoolean("is_open")) {
                    targetObj = jsonItem;
                    break;
                }
            }
            if (targetObj == null) return;
            uidTagInfo = new UidTagInfo();
            uidTagInfo.setColor(targetObj.optString("color"));
            // optInt gives 0 when text_size is absent, and addTagView turns that into the 12 dp
            // default. Absent margin and pivot strings come back empty, which means "not set".
            uidTagInfo.setTextSize(targetObj.optInt("text_size"));
            uidTagInfo.setMarginLeft(targetObj.optString("margin_left"));
            uidTagInfo.setMarginRight(targetObj.optString("margin_right"));
            uidTagInfo.setMarginTop(targetObj.optString("margin_top"));
            uidTagInfo.setMarginBottom(targetObj.optString("margin_bottom"));
            uidTagInfo.setPivotX(targetObj.optString("pivot_x"));
            uidTagInfo.setPivotY(targetObj.optString("pivot_y"));
        } catch (Exception e) {
            return;
        }
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        if (frameLayout == null) return;
        View existView = frameLayout.findViewById(R.id.uid_tag);
        if (existView != null) frameLayout.removeView(existView);
        addTagView(activity, uidTagInfo);
    }

    public void removeUidTagView(Activity activity){
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        if (frameLayout == null) return;
        View existView = frameLayout.findViewById(R.id.uid_tag);
        if (existView != null) frameLayout.removeView(existView);
    }

    private void addTagView(Activity activity, UidTagInfo uidTagInfo){
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        TextView textView = new TextView(activity);
        // The uid must parse as a decimal long. It is written into 8 bytes and Base64-encoded with
        // no padding or wrapping. Since 8 bytes are 64 bits, the label always has 11 characters
        // after "uid:".
        long uidlongValue = Long.parseLong(BranelinSDKAccessToken.currentAccessToken()
                .getUid());
        byte[] longByteArray = new byte[8];
        BinaryUtils.longToByteArray(uidlongValue, longByteArray);
        String uidCode = Base64.encodeToString(longByteArray,
                Base64.NO_PADDING | Base64.NO_WRAP);
        textView.setText("uid:" + uidCode);
        // Decodes the label back to a long and logs it, which shows whether the encoding returns
        // the original uid.
        LogUtil.d(TAG, "原始uid为:" + BinaryUtils.byteArrayToLong(Base64.decode(uidCode,
                Base64.NO_PADDING | Base64.NO_WRAP)));

        if (uidTagInfo.getTextSize() > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uidTagInfo.getTextSize());
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        if (!TextUtils.isEmpty(uidTagInfo.getColor())) {
            try {
                textView.setTextColor(Color.parseColor(uidTagInfo.getColor()));
            } catch (Exception e) {
                textView.setTextColor(Color.WHITE);
            }
        } else {
            textView.setTextColor(Color.WHITE);
        }
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

        // The view is attached before its final params exist. The setLayoutParams call at the end
        // replaces them and requests a new layout with the computed margins.
        frameLayout.addView(textView);
        String marginLeftStr = uidTagInfo.getMarginLeft();
        String marginRightStr = uidTagInfo.getMarginRight();
        String marginTopStr = uidTagInfo.getMarginTop();
        String marginBottomStr = uidTagInfo.getMarginBottom();
        String pivotXStr = uidTagInfo.getPivotX();
        String pivotYStr = uidTagInfo.getPivotY();

        int marginLeft = parseMargin(activity,marginLeftStr, 1);
        int marginRight = parseMargin(activity,marginRightStr, 3);
        int marginTop = parseMargin(activity,marginTopStr, 2);
        int marginBottom = parseMargin(activity,marginBottomStr, 4);

        // Measures the text within the frame's current size, so the clamping and pivot steps below
        // know the tag's pixel width and height.
        textView.measure(View.MeasureSpec.makeMeasureSpec(frameLayout.getWidth(),
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(
                frameLayout.getHeight(), View.MeasureSpec.AT_MOST));
        int measureWidth = textView.getMeasuredWidth();
        int measureHeight = textView.getMeasuredHeight();

        int realLeftMargin;
        // Left takes priority over right. Example: a 1080 px wide frame, a 200 px tag and only
        // margin_right "10%" give right = 108 and left = 1080 - 200 - 108 = 772. With neither
        // margin set, the tag sits at the left edge.
        if (marginLeft >= 0) {
            realLeftMargin = marginLeft;
        } else if (marginRight >= 0) {
            realLeftMargin = frameLayout.getWidth() - measureWidth - marginRight;
        } else {
            realLeftMargin = 0;
        }
        if (realLeftMargin < 0) realLeftMargin = 0;
        if (realLeftMargin > frameLayout.getWidth() - measureWidth) realLeftMargin =
                frameLayout.getWidth() - measureWidth;

        int realTopMargin;
        // The vertical rule is the same: top takes priority over bottom, and if neither is set the
        // tag sits at the top edge.
        if (marginTop >= 0) {
            realTopMargin = marginTop;
        } else if (marginBottom >= 0) {
            realTopMargin = frameLayout.getHeight() - measureHeight - marginBottom;
        } else {
            realTopMargin = 0;
        }
        if (realTopMargin < 0) realTopMargin = 0;
        if (realTopMargin > frameLayout.getHeight() - measureHeight) realTopMargin =
                frameLayout.getHeight() - measureHeight;

        // 按锚点比例偏移位置
        if (!TextUtils.isEmpty(pivotXStr)) {
            // Pivot "50%" and "0.5" both mean 0.5. With the 772 px margin and 200 px width above,
            // the tag moves left by 100 to 672. An unparseable pivot leaves the multiplier at 0,
            // so there is no shift.
            float multiplier = 0;
            try {
                if (pivotXStr.endsWith("%")) {
                    multiplier = Float.parseFloat(pivotXStr.substring(0,
                            pivotXStr.length() - 1)) / 100f;
                } else {
                    multiplier = Float.parseFloat(pivotXStr);
                }
            } catch (Exception e) {

            }
            // The compound assignment narrows the float result back to int and truncates the
            // fraction. The result is then raised to 0 if negative.
            realLeftMargin -= multiplier * measureWidth;
            if (realLeftMargin < 0) realLeftMargin = 0;
        }
        if (!TextUtils.isEmpty(pivotYStr)) {
            float multiplier = 0;
            try {
                if (pivotYStr.endsWith("%")) {
                    multiplier = Float.parseFloat(pivotYStr.substring(0,
                            pivotYStr.length() - 1)) / 100f;
                } else {
                    multiplier = Float.parseFloat(pivotYStr);
                }
            } catch (Exception e) {

            }
            realTopMargin -= multiplier * measureHeight;
            if (realTopMargin < 0) realTopMargin = 0;
        }

        layoutParams.leftMargin = realLeftMargin;
        layoutParams.topMargin = realTopMargin;
        // This id is how showUidTagView and removeUidTagView find the tag later.
        textView.setId(R.id.uid_tag);
        textView.setLayoutParams(layoutParams);

    }


    /**
     * @param orientation 1 左 2 上 3 右 4 下
     */
    private int parseMargin(Activity activity,String marginStr, int orientation) {
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);

        // Returns -1 for an empty string so addTagView can tell "unset" apart from a real 0.
        // Example: "25%" with orientation 2 on a 2000 px tall frame gives 500, while a plain "16"
        // is read as dp and converted to px. An unparseable number gives 0, not -1.
        if (TextUtils.isEmpty(marginStr)) return -1;
        if (marginStr.endsWith("%")) {
            String substring = marginStr.substring(0,marginStr.length() - 1);
            float multiplier = 0;
            try {
                multiplier = Float.parseFloat(substring) / 100f;
            } catch (Exception e) {
            }
            return (int) (multiplier * (orientation == 1 || orientation == 3 ?
                    frameLayout.getWidth() : frameLayout.getHeight()));
        } else {
            float dp2px = 0;
            try {
                dp2px = ViewUtil.dp2px(activity,Float.parseFloat(marginStr));
            } catch (Exception e) {

            }
            return (int) dp2px;
        }
    }
}

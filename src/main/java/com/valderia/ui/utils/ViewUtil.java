/*
 * View helpers of the SDK screens: dp to px, hiding the soft keyboard, the resend countdown on a
 * "send code" button, keeping the cursor when a password field switches between shown and hidden,
 * the agreement checkbox toggle, an overlay that swallows touches, and a dialog made of a view.
 */
package com.valderia.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * A countdown (not started) of the given seconds on a send button: while it runs the button
     * shows the seconds left ("59s"), cannot be pressed and takes countingColor; at the end it
     * shows text again, can be pressed and takes finishColor. A colour of 0 leaves the colour as
     * it is.
     */
    public static CountDownTimer countTimer(Context context, final TextView view, final String text, final int countingColor, final int finishColor, int seconds) {
        return new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setEnabled(false);
                view.setText((millisUntilFinished / 1000) + "s");
                if (countingColor != 0) {
                    view.setTextColor(countingColor);
                }
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(text);
                if (finishColor != 0) {
                    view.setTextColor(finishColor);
                }
            }
        };
    }

    /**
     * Switches a password field between shown and hidden and puts the cursor back where it was.
     */
    public static void setCursorPosition(EditText editText, TransformationMethod transformationMethod) {
        int cursorPosition = editText.getSelectionStart();
        editText.setTransformationMethod(transformationMethod);
        Editable editable = editText.getText();
        if (cursorPosition >= 0 && editable != null && cursorPosition <= editable.length()) {
            editText.setSelection(cursorPosition);
        }
    }

    /**
     * Flips the agreement checkbox: returns the new state and shows the matching image.
     */
    public static boolean readProtocol(boolean read, ImageView imageView, int unselectedResId, int selectedResId) {
        boolean now = !read;
        imageView.setImageResource(now ? selectedResId : unselectedResId);
        return now;
    }

    /**
     * Lets the view take every touch, so nothing under the overlay can be pressed.
     */
    public static void makeViewBlock(View view) {
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> true);
    }

    /**
     * Shows the view as a dialog on the activity (transparent window, not closed by back or an
     * outside tap) and returns it, so the screen's own buttons dismiss it.
     */
    public static AlertDialog addDialog(View view, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}

/*
 * Click handler for the phone-login screen that holds several views, a String array and a
 * CountDownTimer array, and forwards them, plus the clicked view, to a handler method on
 * LoginAccountCenterUI.
 */
package com.valderia.ui.chn;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public final class LoginPhoneAuthClickListener implements View.OnClickListener {
    public final Button button;
    /**
     * values and timers are held by reference, so any element the handler writes is visible on
     * later clicks and to every other holder of the same arrays.
     */
    public final String[] values;
    public final EditText editText;
    public final TextView textView;
    public final CountDownTimer[] timers;
    public final LoginAccountCenterUI ui;
    public final View view1;
    public final View view;
    public final ImageView imageView;

    public LoginPhoneAuthClickListener(LoginAccountCenterUI ui, Button button, String[] values, EditText editText, View view, View view1, ImageView imageView, CountDownTimer[] timers, TextView textView) {
        this.ui = ui;
        this.button = button;
        this.values = values;
        this.editText = editText;
        this.view = view;
        this.view1 = view1;
        this.imageView = imageView;
        this.timers = timers;
        this.textView = textView;
    }

    @Override
    public final void onClick(View clickedView) {
        // The argument order differs from the field order: view comes before view1, and the
        // clicked view goes last.
        this.ui._lambda$showLoginPhoneAuthUI$21$com_valderia_ui_chn_LoginAccountCenterUI(this.button, this.values, this.editText, this.view, this.view1, this.imageView, this.timers, this.textView, clickedView);
    }
}

/*
 * Click handler that holds two strings, an input field and a button from the reset-password
 * screen, and passes them, together with the clicked view, to a handler method on
 * LoginAccountCenterUI.
 */
package com.valderia.ui.chn;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public final class ResetPasswordClickListener implements View.OnClickListener {
    public final String value1;
    public final String value2;
    public final EditText editText;
    public final Button button;
    public final LoginAccountCenterUI ui;

    public ResetPasswordClickListener(LoginAccountCenterUI ui, String value1, String value2, EditText editText, Button button) {
        this.ui = ui;
        this.value1 = value1;
        this.value2 = value2;
        this.editText = editText;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Every click passes the same captured references; only the clicked view differs between
        // calls.
        this.ui._lambda$showResetPasswordUI$14$com_valderia_ui_chn_LoginAccountCenterUI(this.value1, this.value2, this.editText, this.button, view);
    }
}

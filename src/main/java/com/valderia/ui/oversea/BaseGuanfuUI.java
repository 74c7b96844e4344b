/*
 * Base of the "service closed until the official opening" screens (WoJuGuanfuUI): a subclass shows
 * its notice from the online parameters and calls the listener's onDismiss once the player may go
 * on, at once when there is nothing to show; onDestroyed (from BaseViewHolder) stops what the
 * subclass still has pending.
 */
package com.valderia.ui.oversea;

import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.ui.BaseView;
import com.valderia.ui.inner.BaseViewHolder;

public abstract class BaseGuanfuUI extends BaseViewHolder {

    public BaseGuanfuUI(BaseView baseView) {
        super(baseView);
    }

    public abstract void showUI(SDKUIDismissListener listener);
}

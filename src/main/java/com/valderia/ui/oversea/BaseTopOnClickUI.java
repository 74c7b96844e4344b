/*
 * Base of the screens that show the logged-in config notice (the notice behind the floating top-up
 * button) over the game: TopOnClickUI and the WoJu charge-platform tip. A subclass supplies the
 * layout it inflates and fills it from the core's logged config bean in showLoggedConfigView; the
 * host view, the activity and adding / removing the overlay come from BaseViewHolder.
 */
package com.valderia.ui.oversea;

import android.view.View;

import com.valderia.ui.BaseView;
import com.valderia.ui.inner.BaseViewHolder;

public abstract class BaseTopOnClickUI extends BaseViewHolder {

    public BaseTopOnClickUI(BaseView baseView) {
        super(baseView);
    }

    /**
     * A newly inflated notice view on each call.
     */
    public abstract View getLayout();

    /**
     * Shows the notice when the core holds a logged config; otherwise shows nothing.
     */
    public abstract void showLoggedConfigView();
}

/*
 * Base of the screens that host one channel's payment (mock, e-point, web, Google, HMS, ONE store,
 * Alipay ...). It is a full-screen mask with a loading spinner; the subclass builds its payment in
 * onCreate and finishes when the payment reports its result.
 */
package com.branelin.sdk.purchase;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;

public abstract class BasePayActivity extends BaseMaskActivity {
    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }
}

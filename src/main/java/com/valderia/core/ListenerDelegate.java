/*
 * Listener types shared between the SDK's modules.
 */
package com.valderia.core;

import com.IPublic;

public class ListenerDelegate implements IPublic {

    /**
     * Called when a notice has been shown and closed.
     */
    public interface NoticeListener extends IPublic {
        void success();
    }
}

/*
 * Adds the push host configuration key to the shared ConfigName constants.
 */
package com.ralradex.push.core;

import com.valderia.core.config.info.ConfigName;

public interface SubConfigName extends ConfigName{
    String KEY_PUSH_HOST = "push_host";
}

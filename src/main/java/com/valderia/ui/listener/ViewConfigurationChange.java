/*
 * Told which orientation the screen is in, once when BaseView.configurationChange is called and
 * again on every configuration change broadcast while the activity lives.
 */
package com.valderia.ui.listener;

public interface ViewConfigurationChange {

    void landscape();

    void portrait();
}

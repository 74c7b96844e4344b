/*
 * String constants naming distribution channels; the field BAZZAR holds the value "BAZAAR".
 */
package com.branelin.sdk.data;

public interface Channels {
    String BAZZAR = "BAZAAR";
    String MYKET = "MYKET";
    String NUTAKU = "NUTAKU";
    String CATAPPULT = "CATAPPULT";
    String QOOAPP = "QOOAPP";

    String JF_OVERSEA = "JF_OVERSEA";
    String LD_OVERSEA = "LD_OVERSEA";
    String SAMSUNG_OVERSEA = "SAMSUNG_OVERSEA";
}

/*
 * Rules of the config lookup: the sdkinfo.res file found by exact name or by prefix, missing keys
 * and defaults, and the final distributor chosen through a channel helper.
 */
package com.valderia.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.valderia.core.CoreTestSupport;
import com.valderia.core.config.base.BaseConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test reads through the config managers with the application from the shared setup.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = CoreTestSupport.setUp();
    }

    /**
     * Only the file name is overridden, so every lookup runs through the base class's own rules
     * for finding and reading the file.
     */
    private static BaseConfigManager managerFor(final String fileName) {
        return new BaseConfigManager() {
            @Override
            public String getConfigFileName() {
                return fileName;
            }
        };
    }

    @Test
    public void fileIsFoundByPrefixWhenNoExactName() {
        // "sdkinfo" is not the full file name, so the file is found by prefix and game_id still
        // reads "1001".
        assertEquals("1001", managerFor("sdkinfo").getStringConfig("game_id", app));
    }

    @Test
    public void missingFileReadsAsEmptyConfig() {
        BaseConfigManager manager = managerFor("no_such_config_file");
        // With no file, every key reads as empty, and the three-argument form returns the given
        // default instead.
        assertEquals("", manager.getStringConfig("game_id", app));
        assertEquals("fallback", manager.getStringConfig("game_id", app, "fallback"));
    }

    @Test
    public void missingKeyGivesEmptyOrDefault() {
        SDKConfigManager config = SDKConfigManager.getInstance();
        assertEquals("", config.getStringConfig("no_such_key", app));
        assertEquals("dflt", config.getStringConfig("no_such_key", app, "dflt"));
        // A missing list key gives null, not an empty list.
        assertNull(config.getStringListConfig("no_such_key", app));
        assertFalse(config.getBooleanConfig("no_such_key", false, app));
    }

    @Test
    public void channelHelperDecidesFinalDistributor() {
        try {
            // The channel given by the helper wins over the one set on the manager.
            SDKConfigManager.setJodoChannel("gdt_main");
            ChannelReaderUtil.channel = "gdt_sub_7";
            assertEquals("gdt_sub_7", new SDKConfigManager().getFinalDistributor(app));

            // A helper that finds no channel leaves the original one.
            ChannelReaderUtil.channel = null;
            // When the helper finds nothing, the manager's own channel is kept.
            assertEquals("gdt_main", new SDKConfigManager().getFinalDistributor(app));
        } finally {
            SDKConfigManager.setJodoChannel(null);
            ChannelReaderUtil.channel = null;
        }
        // With neither channel set, the distributor reads "google".
        assertEquals("google", new SDKConfigManager().getFinalDistributor(app));
    }
}

/*
 * Tests PluginInformer.getPluginInstalledCondition, which builds a bit mask from the names of the
 * plugins RePlugin lists as installed. The mask is cached in the static condition field after the
 * first call, so later installs do not change it. resetMask, run before and after each test,
 * clears that field and the installed list. A failed lookup gives zero.
 */
package com.baidu.common.plugin;

import static org.junit.Assert.assertEquals;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginInformerTest {

    private static void resetMask() throws Exception {
        Field condition = PluginInformer.class.getDeclaredField("condition");
        condition.setAccessible(true);
        // Setting condition to -1 lets the next call build the mask afresh. Clearing INSTALLED
        // empties the static list that both tests fill.
        condition.setInt(null, -1);
        RePlugin.INSTALLED.clear();
    }

    @Before
    public void setUp() throws Exception {
        resetMask();
    }

    @After
    public void tearDown() throws Exception {
        resetMask();
    }

    @Test
    public void maskOfTheHostsInstalledPluginsIsBuiltOnce() {
        RePlugin.INSTALLED.add(new PluginInfo("com.baidu.avpplugin"));
        RePlugin.INSTALLED.add(new PluginInfo("com.example.unknown"));
        RePlugin.INSTALLED.add(new PluginInfo("com.baidu.libdnsprotection"));
        // Only the two known plugin names shape the mask, and together they give 0x0A.
        assertEquals(0x0A, PluginInformer.getPluginInstalledCondition());

        RePlugin.INSTALLED.add(new PluginInfo("com.baidu.dlnaplugin"));
        // dlnaplugin was added after the first call, and the result is unchanged because the mask
        // is kept from that call.
        assertEquals(0x0A, PluginInformer.getPluginInstalledCondition());
    }

    @Test
    public void failedLookupGivesZero() {
        RePlugin.INSTALLED.add(new PluginInfo("com.baidu.avpplugin"));
        RePlugin.INSTALLED.add(null);
        // The null entry makes the lookup fail. The whole result is then 0, not a partial mask
        // holding avpplugin.
        assertEquals(0, PluginInformer.getPluginInstalledCondition());
    }
}

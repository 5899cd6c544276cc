/*
 * Checks that PluginApplicationLoader.create builds the Application class a plugin APK's manifest
 * names, using the class loader it is given. attach followed by callOnCreate then runs that
 * Application with the host context as its base, and a second create for the same PluginInfo
 * returns the same loader. When the manifest names no Application, or the file is not an archive,
 * the loader falls back to a plain Application.
 */
package com.baidu.tiny.pluginapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.baidu.tiny.core.plugin.PluginInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginApplicationLoaderTest {

    /** The Application class the test plugin's manifest names. */
    public static class PluginApp extends Application {
        /**
         * Captured inside onCreate, so it shows the base context attach had set before
         * callOnCreate ran.
         */
        Context baseOnCreate;

        @Override
        public void onCreate() {
            baseOnCreate = getBaseContext();
        }
    }

    private static PluginInfo plugin(String name, String path) {
        PluginInfo info = new PluginInfo();
        info.name = name;
        info.path = path;
        return info;
    }

    @Test
    public void createsAttachesAndStartsTheNamedApplication() {
        Context context = RuntimeEnvironment.getApplication();
        // The test's own class loader is passed, so the manifest's class name resolves to
        // PluginApp above.
        PluginInfo info = plugin("app", new File("target/plugin-app.apk").getAbsolutePath());
        PluginApplicationLoader loader =
                PluginApplicationLoader.create(context, info, getClass().getClassLoader());

        PluginApp app = (PluginApp) loader.getApplication();
        loader.attach(context);
        loader.callOnCreate();
        assertSame(context, app.baseOnCreate);
        // Same info, same loader: create does not build a second Application.
        assertSame(loader, PluginApplicationLoader.create(context, info, getClass().getClassLoader()));
    }

    @Test
    public void pluginNamingNoneGetsPlainApplicationFromItsOwnDirectory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "plugins/plain");
        // mkdirs returns false if the directory already exists, so this also requires a fresh
        // files directory.
        assertTrue(dir.mkdirs());
        Files.copy(new File("target/plugin-plain.apk").toPath(), new File(dir, "p.apk").toPath());

        // Only the file name is given; the APK sits under files/plugins/<plugin name>/.
        PluginApplicationLoader loader = PluginApplicationLoader.create(context,
                plugin("plain", "p.apk"), getClass().getClassLoader());
        assertEquals(Application.class, loader.getApplication().getClass());

        Files.write(new File(dir, "broken.apk").toPath(), "not an archive".getBytes());
        loader = PluginApplicationLoader.create(context, plugin("broken", new File(dir, "broken.apk")
                .getAbsolutePath()), getClass().getClassLoader());
        assertEquals(Application.class, loader.getApplication().getClass());
    }
}

/*
 * Installs a guest APK, bundled as a test resource, through the application's package manager. It
 * checks the parsed package, the per-user PackageInfo built from it, and the failure on bad input.
 * Each test copies the APK into a fresh temporary folder, so tests share no files. Robolectric
 * gives each test a new application, so installs do not carry over.
 */
package app.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.multiapp.MultiAppApplication;
import parser.ParsedPackage;

@RunWith(RobolectricTestRunner.class)
public class PackageInstallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared with other tests; copies the classpath resource /guest/guest.apk to folder/base.apk.
     * The folder must not already hold base.apk, because Files.copy does not overwrite.
     */
    public static File copyGuest(File folder) throws Exception {
        File apk = new File(folder, "base.apk");
        try (InputStream in = PackageInstallTest.class.getResourceAsStream("/guest/guest.apk")) {
            Files.copy(in, apk.toPath());
        }
        return apk;
    }

    /**
     * The package manager of the current test's application; valid only inside a Robolectric test.
     */
    public static PackageManagerService packageManager() {
        return ((MultiAppApplication) RuntimeEnvironment.getApplication()).packageManager;
    }

    @Test
    public void installsAGuestApkAsItsManifestDeclares() throws Exception {
        File apk = copyGuest(tmp.newFolder());
        // Given the APK file itself rather than its folder, with both ParseRequest flags true.
        ParsedPackage parsed = packageManager().install(new ParseRequest(apk.getPath(), true, true));
        assertEquals("guest.app", parsed.packageName);
        assertEquals(7, parsed.longVersionCode);
        assertEquals("1.7", parsed.appVersion);
        assertEquals("Guest", parsed.appLabel);
        assertEquals(apk.getPath(), parsed.baseCodePath);
        // For a file path, codeDir is the folder that holds the file.
        assertEquals(apk.getParent(), parsed.codeDir);
        ParsedPackage.PackageComponents components = parsed.components;
        assertEquals("guest.app.MainActivity", components.activities.get(0).activityInfo.name);
        assertEquals("guest.app.SyncService", components.services.get(0).serviceInfo.name);
        assertEquals("guest.app.provider", components.providers.get(0).providerInfo.authority);
        // Index 1 is the second declared receiver, which runs in the guest.app:remote process.
        assertEquals("guest.app:remote", components.receivers.get(1).activityInfo.processName);
        assertEquals("guest.app.permission.PING", components.permissions.get(0).permissionInfo.name);
        assertEquals("guest.app.group.GUEST", components.permissions.get(0).permissionInfo.group);
        assertEquals("guest.app.group.GUEST", components.permissionGroups.get(0).permissionGroupInfo.name);

        ComponentName ping = new ComponentName("guest.app", "guest.app.PingReceiver");
        // activityFilters is keyed by component; two entries are expected, one of them
        // PingReceiver's.
        assertEquals(2, parsed.activityFilters.size());
        assertTrue(parsed.activityFilters.get(ping).get(0).hasAction("guest.app.PING"));
        // The same filter must also come back through getReceiverFilters for user 0.
        assertTrue(packageManager().getReceiverFilters(ping, 0).get(0).hasAction("guest.app.PING"));
        assertTrue(packageManager().isInstalled("guest.app", 0));
        assertFalse(packageManager().isInstalled("no.such.app", 0));
    }

    @Test
    public void packageInfoPerUserGivesWhatItsFlagsAskFor() throws Exception {
        File apk = copyGuest(tmp.newFolder());
        packageManager().install(new ParseRequest(apk.getPath(), true, true));

        // Flags 0 ask for no components, so the component arrays stay null while applicationInfo
        // is still filled.
        PackageInfo plain = packageManager().getPackageInfo(0, "guest.app", 0);
        assertNull(plain.activities);
        assertNull(plain.receivers);
        assertEquals(apk.getPath(), plain.applicationInfo.sourceDir);
        // The data directory depends on the user: guest/0/guest.app here, and guest/10/guest.app
        // for user 10 below.
        assertTrue(plain.applicationInfo.dataDir.endsWith("guest/0/guest.app"));

        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS;
        PackageInfo full = packageManager().getPackageInfo(10, "guest.app", flags);
        assertEquals(7, full.getLongVersionCode());
        assertEquals("guest.app.MainActivity", full.activities[0].name);
        assertEquals(2, full.receivers.length);
        assertEquals(1, full.services.length);
        assertEquals("guest.app.provider", full.providers[0].authority);
        assertEquals("guest.app.permission.PING", full.permissions[0].name);
        // Component infos carry an applicationInfo for the user asked for, 10 here.
        assertTrue(full.receivers[0].applicationInfo.dataDir.endsWith("guest/10/guest.app"));
        // An unknown package gives null rather than throwing.
        assertNull(packageManager().getPackageInfo(0, "no.such.app", flags));
    }

    @Test
    public void aFolderRequestWithoutCallbacksTakesLabelFromTheArchive() throws Exception {
        File folder = tmp.newFolder();
        File apk = copyGuest(folder);
        // Given the folder and both flags false, the label and version must still come from the
        // APK inside it.
        ParsedPackage parsed = packageManager().install(new ParseRequest(folder.getPath(), false, false));
        assertEquals("guest.app", parsed.packageName);
        assertEquals("Guest", parsed.appLabel);
        assertEquals("1.7", parsed.appVersion);
        // baseCodePath resolves to base.apk inside the folder, while codeDir stays the folder.
        assertEquals(apk.getPath(), parsed.baseCodePath);
        assertEquals(folder.getPath(), parsed.codeDir);
    }

    @Test
    public void aFileThatIsNoApkFailsTheInstall() throws Exception {
        File bad = new File(tmp.newFolder(), "base.apk");
        // A file with the expected name but text content.
        Files.write(bad.toPath(), "not a package".getBytes());
        assertThrows(Exception.class, () -> packageManager().install(new ParseRequest(bad.getPath(), true, true)));
        // A failed parse must leave no package installed.
        assertFalse(packageManager().isInstalled("guest.app", 0));
    }
}

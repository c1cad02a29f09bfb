/*
 * Checks the navigation drawer: the version label, switching to Settings, starting the help
 * activity, and exporting log files by mail. export() opens the drawer, taps Export and dismisses
 * the chooser. It then reads the started intent back from the Robolectric shadow, which removes it
 * from the queue, so each call sees only the intent of its own tap.
 */
package com.talterio.thlogger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs without the tall-screen qualifier that the other page tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    @Test
    public void drawerShowsVersionSwitchesPagesOpensHelpAndExports() {
        phone = Phone.start();
        phone.act("tap:ivDrawer");
        // The version is shown in the open drawer. After a page is picked the drawer closes and
        // the text is gone.
        assertTrue(phone.screen().contains("v1.2.0"));
        phone.act("tap:Settings");
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("Title: Settings") && !screen.contains("v1.2.0"));
        phone.act("tap:ivDrawer");
        phone.act("tap:Help");
        screen = phone.screen();
        assertTrue(screen, screen.contains("started: Intent { cmp=com.talterio.thlogger/.activity.HelpActivity }")
                && !screen.contains("v1.2.0"));
        phone.act("tap:ivDrawer");
        phone.act("tap:Export");
        screen = phone.screen();
        // The export goes through a chooser that wraps a send intent, with the log file given as a
        // FileProvider content URI.
        assertTrue(screen, screen.contains("started: chooser \"Choose Email Client\" Intent { act=android.intent.action.SEND ")
                && screen.contains("files content://com.talterio.thlogger.fileprovider/log/log/DTLogger.txt"));
    }

    @Test
    public void exportAttachesTheLogFilesThatExist() throws Exception {
        phone = Phone.start();
        // After one simulated second DTLogger.txt exists in the log folder, as the first export
        // shows.
        phone.waitSecs(1);
        File dir = new File(BaseApplication.PATH_LOGCAT);
        assertEquals(List.of("DTLogger.txt"), export());
        // createNewFile returns false for a file that already exists, so each assertion also
        // proves the file was new.
        assertTrue(new File(dir, "DTLogger.txt.bak").createNewFile());
        assertEquals(List.of("DTLogger.txt", "DTLogger.txt.bak"), export());
        assertTrue(new File(dir, "crash_log.txt").createNewFile());
        // The test expects the names in this order: DTLogger.txt, then its .bak, then
        // crash_log.txt.
        assertEquals(List.of("DTLogger.txt", "DTLogger.txt.bak", "crash_log.txt"), export());
        assertTrue(new File(dir, "DTLogger.txt.bak").delete());
        assertEquals(List.of("DTLogger.txt", "crash_log.txt"), export());
        assertTrue(new File(dir, "DTLogger.txt").delete());
        // With no log file left, the app starts no chooser, export() returns an empty list, and
        // the app only shows a toast.
        assertEquals(List.of(), export());
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
    }

    /** Taps Export in the drawer and gives the names of the files the mail intent attaches. */
    private List<String> export() {
        phone.act("tap:ivDrawer");
        phone.act("tap:Export");
        phone.act("back");
        phone.waitSecs(1);
        List<String> names = new ArrayList<>();
        Intent chooser = shadowOf(phone.activity).getNextStartedActivity();
        // A null intent means the app started nothing for this tap.
        if (chooser == null) return names;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A single file is sent as one EXTRA_STREAM Uri with ACTION_SEND; several files are sent
        // as a Uri list with ACTION_SEND_MULTIPLE.
        if (Intent.ACTION_SEND.equals(mail.getAction())) {
            names.add(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        } else {
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
            for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                names.add(uri.getLastPathSegment());
            }
        }
        return names;
    }
}

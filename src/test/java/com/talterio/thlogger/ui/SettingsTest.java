/*
 * Drives the app through the Phone harness under Robolectric to check the Settings page: the
 * minimum-RSSI popup and how the picked value filters the device scan, that each setting survives
 * an activity restart, and that Fahrenheit changes only what is shown while uploads stay in
 * Celsius. Each test assigns phone, which tearDown pauses, stops and destroys.
 */
package com.talterio.thlogger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.R;
import com.talterio.thlogger.fragment.SettingsFragment;
import com.talterio.thlogger.view.CustomAttachPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.controller.pause().stop().destroy();
    }

    @Test
    public void minRssiPopupMarksStoredValueAndPickFiltersTheScan() {
        phone = Phone.start();
        phone.act("tap:Settings");
        phone.act("tap:tvMinRssi");
        ViewGroup content = phone.activity.findViewById(android.R.id.content);
        // The popup is taken to be the last child added to the content view; the next check needs
        // its content to sit below the value and share its left edge.
        CustomAttachPopup popup = (CustomAttachPopup) content.getChildAt(content.getChildCount() - 1);
        int[] popupAt = new int[2];
        int[] valueAt = new int[2];
        popup.getPopupContentView().getLocationOnScreen(popupAt);
        TextView value = phone.activity.findViewById(R.id.tvMinRssi);
        value.getLocationOnScreen(valueAt);
        assertTrue(popupAt[1] > valueAt[1] + value.getHeight() && popupAt[0] == valueAt[0]);
        RecyclerView rows = popup.findViewById(R.id.rvOptions);
        int green = ContextCompat.getColor(phone.activity, R.color.green_06a94d);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // Only the row for the stored value, -85 on a fresh start, may be green; the row text
            // serves as the failure message.
            assertEquals(row.getText().toString(), row.getText().toString().equals("-85"), row.getCurrentTextColor() == green);
        }
        phone.act("tap:-70");
        String screen = phone.screen();
        // After picking -70 the value shows in brackets and no popup row text is left on screen.
        assertTrue(screen, screen.contains("[-70]") && !screen.contains("row:"));
        phone.act("tap:Device Scan");
        phone.act("tap:SCAN FOR DEVICES");
        // The six seconds let the scan deliver its results before the list is counted.
        phone.waitSecs(6);
        RecyclerView devices = phone.activity.findViewById(R.id.rvDevices);
        assertEquals(4, devices.getAdapter().getItemCount()); // -45, -48, -52, -60; not -71, -78, -91
    }

    @Test
    public void eachSettingIsStoredAndReadBackAfterRestart() {
        phone = Phone.start();
        for (String action : "Settings;tvMinRssi;-90;tvMaxListSize;50;tvScanWindow;45;tvAutoSyncInterval;30;ivTempUnit".split(";")) {
            phone.act("tap:" + action);
        }
        // The first Phone is destroyed here by hand, because tearDown only handles the one started
        // next.
        phone.controller.pause().stop().destroy();
        phone = Phone.start();
        phone.act("tap:Settings");
        String screen = phone.screen();
        // The restarted activity must show each picked value in brackets under its label, in this
        // order.
        assertTrue(screen, screen.contains("[-90]\n  Max List Size\n  [50]\n  Scan Window (secs)\n  [45]\n  Auto Sync Interval (mins)\n  [30]"));
        SettingsFragment settings = (SettingsFragment) phone.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingsFragment).findFirst().get();
        // The one tap on ivTempUnit switched away from Celsius, and that choice also survives the
        // restart.
        assertFalse(settings.isCelsius());
    }

    @Test
    public void fahrenheitShowsRecordsInFahrenheitAndUploadsCelsius() {
        phone = Phone.start();
        // Phone.server is static, so readings from earlier tests are skipped by starting at this
        // count.
        int uploaded = Phone.server.readings().size();
        for (String action : "tap:Settings;tap:ivTempUnit;tap:Device Scan;tap:SCAN FOR DEVICES;wait:6;tap:DD330A112201;wait:15".split(";")) {
            phone.act(action);
        }
        RecyclerView records = phone.activity.findViewById(R.id.rvLogger);
        records.scrollToPosition(1);
        phone.waitSecs(0.2);
        String screen = phone.screen();
        // 73.6 comes from 23.1 × 1.8 + 32 = 73.58, rounded to one decimal.
        assertTrue(screen, screen.contains("Uploaded: 120") && screen.contains("| 73.6°F | 48.8%")); // newest: 23.1 °C
        JsonObject temps = JsonParser.parseString(Phone.server.readings().get(uploaded)).getAsJsonObject()
                .getAsJsonArray("sensors").get(0).getAsJsonObject();
        assertEquals("Celsius", temps.get("unit").getAsString());
        // The uploaded value stays in Celsius: converted, 21.4 would have been 70.5.
        assertEquals(21.4, temps.getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsDouble(), 0.001);
    }
}

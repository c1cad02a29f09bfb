/*
 * Checks DTSupport's order queue against the simulated logger. Every connection and order event it
 * posts on EventBus is logged as one text line, and the whole log is matched with regular
 * expressions after the main looper is advanced. Each line gives the action, then, when a response
 * is present, its characteristic and its value in uppercase hex.
 */
package com.talterio.thlogger.dt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dt.ble.lib.event.ConnectStatusEvent;
import com.dt.ble.lib.event.OrderTaskResponseEvent;
import com.talterio.support.DTSupport;
import com.talterio.support.OrderTaskAssembler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** DTSupport's order queue against the simulated DT logger, as the events it posts tell it. */
@RunWith(RobolectricTestRunner.class)
public class DTOrderQueueTest {
    private final StringBuilder events = new StringBuilder();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Drops the link and runs the looper for a second, so queued callbacks finish before the
        // next test uses the same DTSupport instance.
        DTSupport.getInstance().disConnectBle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Subscribe
    public void onConnectStatusEvent(ConnectStatusEvent event) {
        events.append(event.getAction()).append('\n');
    }

    @Subscribe
    public void onOrderTaskResponseEvent(OrderTaskResponseEvent event) {
        events.append(event.getAction());
        if (event.getResponse() != null) {
            events.append(' ').append(event.getResponse().orderCHAR).append(' ');
            byte[] value = event.getResponse().responseValue;
            // When the value is empty or null, only the trailing space remains, as in the timeout
            // line below.
            for (int i = 0; value != null && i < value.length; i++) events.append(String.format("%02X", value[i]));
        }
        events.append('\n');
    }

    @Test
    public void ordersGoOneAtATimeAndAWriteWaitsForItsAnswerOrTimesOut() {
        DTSupport.getInstance().connDevice("C4:7F:51:90:86:01");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("ACTION_DISCOVER_SUCCESS\n", events.toString());
        events.setLength(0);
        // Locked: the random is answered, the counter is not (until unlocked).
        DTSupport.getInstance().sendOrder(OrderTaskAssembler.getAESRandom(), OrderTaskAssembler.getBattery(),
                OrderTaskAssembler.getCounter(), OrderTaskAssembler.getFirmwareVersion());
        // After 2 s only the first two orders are answered. The counter write is still waiting, so
        // the firmware read queued behind it has no answer yet.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String answered = "ACTION_ORDER_RESULT CHAR_PASSWORD BBE40010[0-9A-F]{32}\nACTION_ORDER_RESULT CHAR_BATTERY 5C\n";
        // matches requires the whole log to fit, so any extra event fails the test. The random
        // answer has four fixed bytes followed by sixteen bytes that change on each run.
        assertTrue(events.toString(), events.toString().matches(answered));
        // By 4 s the counter write has timed out, the firmware read has been answered after it,
        // and ACTION_ORDER_FINISH closes the batch.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(events.toString(), events.toString().matches(answered + "ACTION_ORDER_TIMEOUT CHAR_PARAMS \n"
                + "ACTION_ORDER_RESULT CHAR_FIRMWARE_REVISION 56312E322E30\nACTION_ORDER_FINISH\n"));
    }
}

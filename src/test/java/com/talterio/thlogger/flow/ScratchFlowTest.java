package com.talterio.thlogger.flow;

import android.net.ConnectivityManager;
import com.talterio.stubs.host.Phone;
import com.talterio.thlogger.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchFlowTest {
    @Test
    public void net() {
        Phone phone = Phone.start();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        System.out.println("A " + cm.getActiveNetwork() + " " + Utils.isNetworkAvailable(phone.activity));
        phone.network(false);
        System.out.println("B " + cm.getActiveNetwork() + " " + Utils.isNetworkAvailable(phone.activity));
        phone.network(true);
        System.out.println("C " + cm.getActiveNetwork() + " " + Utils.isNetworkAvailable(phone.activity));
        phone.controller.pause().stop().destroy();
    }
}

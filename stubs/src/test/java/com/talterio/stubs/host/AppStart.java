// Host stand-in: the app's start command. Launches the manifest's launcher activity under Robolectric
// on the Phone of this folder, runs the actions given in -Dactions (separated by ';') and prints the
// screen after the start and after each action (see README).
package com.talterio.stubs.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A tall phone screen, so that whole lists show.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AppStart {
    @Test
    public void run() {
        Phone phone = Phone.start();
        System.out.println("== start ==\n" + phone.screen());
        for (String action : System.getProperty("actions", "").split(";")) {
            if (action.isBlank()) continue;
            phone.act(action.trim());
            System.out.println("== " + action.trim() + " ==\n" + phone.screen());
        }
        phone.controller.pause().stop().destroy();
    }
}

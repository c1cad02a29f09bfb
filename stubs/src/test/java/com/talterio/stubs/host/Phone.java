// Host stand-in: plays the phone around the app under Robolectric (Bluetooth and location on, the
// Bluetooth and location permissions granted, a network up, the logger server stand-in and the
// simulated loggers of stubs/) and reads and works the screen as a user would (see README).
package com.talterio.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.talterio.stubs.dt.DTLoggerSimulator;
import com.talterio.stubs.server.LoggerServer;
import com.talterio.thlogger.R;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.fragment.ScanQRFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Phone {
    public static LoggerServer server;
    public ActivityController<MainPageActivity> controller;
    public MainPageActivity activity;
    private int toastsSeen;
    private ShadowActivity.PermissionsRequest permissionAnswered;

    /** Sets the phone up and starts the app's launcher activity, as a user's tap on its icon does. */
    public static Phone start() {
        if (server == null) {
            server = LoggerServer.start(0);
            System.setProperty("thlogger.host", server.baseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // -Dlocation=off starts the phone with location (GPS) switched off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(!"off".equals(System.getProperty("location")));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DTLoggerSimulator.install();
        // FileProvider keeps its roots per authority in a static map, but each test's phone has new folders.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Phone phone = new Phone();
        phone.network(true);
        phone.controller = Robolectric.buildActivity(MainPageActivity.class).setup();
        phone.activity = phone.controller.get();
        phone.network(true);
        phone.waitSecs(1);
        return phone;
    }

    /** Network up or down, and the app's network callbacks told of it, as the system does. */
    public void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Down drops every network (and its info): coming up, the network is the one just set.
        if (up) network = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (up) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(network, caps);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
    }

    /** Lets the given seconds pass on the phone's clock (and, at half speed, in real time). */
    public void waitSecs(double secs) {
        for (long i = 0; i < secs * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one action of the start command: tap:TEXT, wait:SECONDS, back, qr:TEXT, network:on|off. */
    public void act(String action) {
        String[] parts = action.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap": tap(arg); break;
            case "wait": waitSecs(Double.parseDouble(arg)); break;
            case "back": back(); break;
            case "qr": scanBarcode(arg); break;
            case "network": network(arg.equals("on")); break;
            default: throw new IllegalArgumentException("Unknown action " + action);
        }
        waitSecs(0.5);
    }

    /** Presses Back: the topmost shown dialog takes it (and is cancelled when cancelable), else the activity. */
    public void back() {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        dialogs.removeIf(dialog -> !dialog.isShowing());
        if (dialogs.isEmpty()) {
            activity.onBackPressed();
        } else {
            dialogs.get(dialogs.size() - 1).onBackPressed();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with this text (or resource id name), topmost window first. */
    public void tap(String text) {
        // On Android the permission prompt is a system window that none of the view trees searched
        // below holds. Its two buttons are therefore matched by text first, ahead of any app view
        // that reads the same.
        if (permissionAsked() != null && (text.equals("Allow") || text.equals("Don't allow"))) {
            answerPermission(text.equals("Allow"));
            return;
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                // The tap climbs to the nearest clickable ancestor and calls performClick, with no
                // touch events. On Android a tap dispatches MotionEvents, so touch listeners and
                // pressed states run there but not here.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        if (scrollTo(roots.get(roots.size() - 1), text)) {
            tap(text);
            return;
        }
        throw new AssertionError("Nothing shown reads \"" + text + "\"\n" + screen());
    }

    /** Scrolls the shown lists, as a user's swipe does, until a row shows this text; false when none does. */
    private boolean scrollTo(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                if (find(list, text) != null) return true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Hands decoded text on where the camera's decoder would (the capture's barcode callback). */
    public void scanBarcode(String text) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanQRFragment) {
                try {
                    Field field = com.journeyapps.barcodescanner.CaptureManager.class.getDeclaredField("callback");
                    field.setAccessible(true);
                    BarcodeCallback callback = (BarcodeCallback) field.get(((ScanQRFragment) fragment).capture);
                    // The phone has no speaker here: zxing's beep after a decode is muted.
                    field = com.journeyapps.barcodescanner.CaptureManager.class.getDeclaredField("beepManager");
                    field.setAccessible(true);
                    ((BeepManager) field.get(((ScanQRFragment) fragment).capture)).setBeepEnabled(false);
                    // The result has no raw bytes, result points or source image. A real zxing
                    // decode fills them in.
                    callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows: title, page, the shown texts and buttons of every window, new toasts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("Title: ").append(((TextView) activity.findViewById(R.id.tvTitle)).getText());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof DialogFragment) && fragment.isVisible()) {
                out.append(" | Page: ").append(fragment.getClass().getSimpleName());
            }
        }
        out.append('\n');
        for (View root : windows()) {
            describe(root, out);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            out.append("  started: ").append(describe(started)).append('\n');
        }
        if (activity.isFinishing()) {
            out.append("  (app finished)\n");
        }
        if (permissionAsked() != null) {
            out.append("  system: allow ").append(String.join(", ", permissionAsked().requestedPermissions))
                    .append("? [Allow] [Don't allow]\n");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        toastsSeen = ShadowToast.shownToastCount();
        return out.toString();
    }

    /** The system's permission dialog the app's last request opened, null once answered. */
    private ShadowActivity.PermissionsRequest permissionAsked() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == permissionAnswered ? null : request;
    }

    /** Answers the system's permission dialog as the user does, and the system tells the app. */
    private void answerPermission(boolean allow) {
        permissionAnswered = permissionAsked();
        String[] permissions = permissionAnswered.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // On Allow the grant is recorded before onRequestPermissionsResult runs, so checks made
        // inside that callback already see it. On Don't allow nothing is changed.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(permissionAnswered.requestCode, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view.getId() > 0 && text.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                out.append("  row: ").append(String.join(" | ", texts)).append('\n');
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) return;
            boolean button = view.hasOnClickListeners() || view instanceof CompoundButton;
            String checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? "*" : "";
            out.append("  ").append(button ? "[" + text + "]" + checked : text).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        } else if (view.getId() > 0 && (view.hasOnClickListeners() || !(view instanceof ImageView))) {
            out.append("  <").append(idName(view)).append(">\n");
        }
    }

    /** An intent the app started (another app's screen): a chooser's title, the chosen intent, its files. */
    private static String describe(Intent intent) {
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (chosen != null) return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" " + describe(chosen);
        Object files = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        return intent + (files == null ? "" : " files " + files);
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        } else if (view.getId() > 0) {
            texts.add("<" + idName(view) + ">");
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}

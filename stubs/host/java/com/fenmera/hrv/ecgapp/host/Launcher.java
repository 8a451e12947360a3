// Runs the app as its users do: starts the server stand-in, then MainActivity under Robolectric
// (sdk 35, native graphics) with the ECG patch stand-in made from a data folder, and reads typed
// commands from standard input, one a line:
//   show | click <id> | type <id> <text> | item <id> <position> | drag <id> <dx> | dialog positive|negative
//   date <y> <m> <d> | back | wait <seconds> | shot <file.png> | quit
//   patch leadoff on|off | patch temp <celsius> | patch battery <volts> | server off|on
// Like Android it starts the activities and services the app asks for and finishes them.
// Usage: Launcher <data folder> (live.txt and recordings yyyy-MM-dd_HH-mm-ss.txt)
package com.fenmera.hrv.ecgapp.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmera.hrv.ecgapp.MainActivity;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.hjq.widget.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    public static void main(String[] args) {
        // Picks a free port and names it in the property before any app class reads it. The app runs in
        // Robolectric's class loader with its own EcgServer class, whose server listens on that port.
        EcgServer.shared().stop();
        System.setProperty("ecg.data", args[0]);
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's process: one Robolectric run that lasts until quit. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        private static final long STEP_MS = 10;

        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
        private Application app;
        private EcgPatch patch;
        private int startId;

        @Test
        public void run() throws Exception {
            EcgServer.shared();
            app = RuntimeEnvironment.getApplication();
            patch = EcgPatch.load(new File(System.getProperty("ecg.data")));
            patch.install();
            LocationManager location = app.getSystemService(LocationManager.class);
            shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            activities.add(Robolectric.buildActivity(MainActivity.class).setup());
            settle();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    command(line.trim());
                    settle();
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }

        private void command(String line) throws Exception {
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "show":
                    show();
                    break;
                case "click":
                    find(w[1]).performClick();
                    break;
                case "type":
                    String[] t = line.split("\\s+", 3);
                    ((TextView) find(w[1])).setText(t.length > 2 ? t[2] : "");
                    break;
                case "item":
                    item((AdapterView<?>) find(w[1]), Integer.parseInt(w[2]));
                    break;
                case "drag":
                    drag(find(w[1]), Float.parseFloat(w[2]));
                    break;
                case "patch":
                    if (w[1].equals("leadoff")) {
                        patch.leadOff(w[2].equals("on"));
                    } else if (w[1].equals("temp")) {
                        patch.setTemperature(Double.parseDouble(w[2]));
                    } else if (w[1].equals("battery")) {
                        patch.setBattery(Double.parseDouble(w[2]));
                    }
                    break;
                case "server":
                    if (w[1].equals("off")) {
                        EcgServer.shared().stop();
                    } else {
                        EcgServer.shared().restart();
                    }
                    break;
                case "dialog":
                    dialogButton(w[1].equals("positive"));
                    break;
                case "date":
                    views(dialog().getWindow().getDecorView(), DatePicker.class).get(0)
                            .updateDate(Integer.parseInt(w[1]), Integer.parseInt(w[2]) - 1, Integer.parseInt(w[3]));
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    long steps = Math.round(Double.parseDouble(w[1]) * 1000 / STEP_MS);
                    for (long i = 0; i < steps; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                        Thread.sleep(STEP_MS);
                        settle();
                    }
                    break;
                case "shot":
                    shot(new File(w[1]));
                    break;
                default:
                    System.out.println("unknown command: " + w[0]);
            }
        }

        private Activity top() {
            return activities.get(activities.size() - 1).get();
        }

        /** The dialog on screen, or null. */
        private Dialog dialog() {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() ? d : null;
        }

        private View find(String idName) {
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(idName, "id", "android");
            }
            if (id == 0) {
                throw new IllegalArgumentException("no id " + idName);
            }
            View v = dialog() == null ? null : dialog().findViewById(id);
            if (v == null) {
                v = top().findViewById(id);
            }
            if (v == null) {
                throw new IllegalArgumentException("no view " + idName + " on screen");
            }
            return v;
        }

        private void item(AdapterView<?> list, int position) {
            if (list instanceof AbsSpinner) {
                list.setSelection(position);
            } else {
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                if (row == null) {
                    row = list.getAdapter().getView(position, null, list);
                }
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
            }
        }

        /** A touch down in the middle of the view, moves over dx pixels in 10-pixel steps, and up. */
        private void drag(View v, float dx) {
            float x = v.getWidth() / 2f;
            float y = v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            int steps = Math.max(1, Math.round(Math.abs(dx) / 10));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= steps; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / steps, y, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10, MotionEvent.ACTION_UP, x + dx, y, 0));
        }

        private void dialogButton(boolean positive) {
            Dialog d = dialog();
            if (d instanceof AlertDialog) {
                ((AlertDialog) d).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (d instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) d).getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            } else {
                find(positive ? "date_confirm" : "date_cancel").performClick();
            }
        }

        /** The back key, to the dialog on screen or else to the top activity. */
        private void back() {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            Dialog d = dialog();
            if (d != null) {
                d.dispatchKeyEvent(down);
                d.dispatchKeyEvent(up);
            } else {
                top().dispatchKeyEvent(down);
                top().dispatchKeyEvent(up);
            }
        }

        /** Runs what is due and starts, resumes and ends components as the app asked. */
        private void settle() throws Exception {
            boolean changed = true;
            while (changed) {
                shadowOf(Looper.getMainLooper()).idle();
                changed = false;
                Intent intent;
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    startActivity(intent);
                    changed = true;
                }
                // Stops first: a stop and a start in one step (a new day picked) end the old instance.
                while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                    ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
                    if (s != null) {
                        s.destroy();
                        changed = true;
                    }
                }
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    startService(intent);
                    changed = true;
                }
                for (String name : new ArrayList<>(services.keySet())) {
                    if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                        services.remove(name).destroy();
                        changed = true;
                    }
                }
                for (int i = activities.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = activities.get(i);
                    if (c.get().isFinishing()) {
                        // Only the top one is still resumed; the others were stopped when covered.
                        boolean top = i == activities.size() - 1;
                        activities.remove(i);
                        if (top) {
                            c.pause();
                            if (!activities.isEmpty()) {
                                activities.get(activities.size() - 1).restart().resume();
                            }
                            c.stop();
                        }
                        c.destroy();
                        changed = true;
                    }
                }
            }
            if (activities.isEmpty()) {
                System.out.println("(no activity left)");
                System.exit(0);
            }
        }

        @SuppressWarnings("unchecked")
        private void startActivity(Intent intent) throws Exception {
            // An intent without a component is only printed and starts nothing, unlike Android,
            // which resolves an implicit intent to a matching activity or throws
            // ActivityNotFoundException when none matches.
            if (intent.getComponent() == null) {
                System.out.println("(not started: " + intent.getAction() + ")");
                return;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
            below.pause();
            activities.add(Robolectric.buildActivity(cls, intent).setup());
            below.stop();
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) throws Exception {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, s);
            }
            s.withIntent(intent).startCommand(0, ++startId);
        }

        private void show() {
            Activity a = top();
            System.out.println("screen: " + a.getClass().getSimpleName());
            describe(a.getWindow().getDecorView(), "  ");
            Dialog d = dialog();
            if (d != null) {
                System.out.println("dialog: " + d.getClass().getSimpleName());
                describe(d.getWindow().getDecorView(), "  ");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** One line for each visible view that has an id or text, list rows and chart data below it. */
        private void describe(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String text = state(v);
            if (v.getId() > 0 || !text.isEmpty()) {
                System.out.println(indent + (v.getId() > 0 ? idName(v.getId()) : "-") + " (" + v.getClass().getSimpleName() + ")" + text);
            }
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                Adapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, list);
                    StringBuilder s = new StringBuilder();
                    for (View c : views(row, View.class)) {
                        String t = state(c);
                        if (!t.isEmpty() && c.getVisibility() == View.VISIBLE) {
                            s.append(t);
                        }
                    }
                    System.out.println(indent + "    [" + i + "]" + s);
                }
            } else if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    describe(g.getChildAt(i), indent);
                }
            }
        }

        /** A view's text, checked state, progress, selection, chart data or URL; "" when it has none. */
        private String state(View v) {
            if (v instanceof WebView) {
                return " url=" + ((WebView) v).getUrl();
            } else if (v instanceof CompoundButton) {
                return " \"" + ((TextView) v).getText() + "\" checked=" + ((CompoundButton) v).isChecked();
            } else if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                return t.length() == 0 ? "" : " \"" + t + "\"";
            } else if (v instanceof SwitchButton) {
                return " checked=" + ((SwitchButton) v).isChecked();
            } else if (v instanceof ProgressBar) {
                return " progress=" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
            } else if (v instanceof AbsSpinner) {
                return " selected=" + ((AbsSpinner) v).getSelectedItemPosition();
            } else if (v instanceof Chart) {
                ChartData<?> data = ((Chart<?>) v).getData();
                if (data == null) {
                    return " no data";
                }
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < data.getDataSetCount(); i++) {
                    IDataSet<?> set = data.getDataSetByIndex(i);
                    s.append(" [").append(set.getLabel()).append(": ").append(set.getEntryCount()).append(" points");
                    if (set.getEntryCount() > 0) {
                        s.append(", ").append(set.getYMin()).append("..").append(set.getYMax());
                    }
                    s.append("]");
                }
                return s.toString();
            }
            return "";
        }

        private String idName(int id) {
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return "0x" + Integer.toHexString(id);
            }
        }

        /** The views of a type in a tree, in drawing order. */
        @SuppressWarnings("unchecked")
        private <T extends View> List<T> views(View v, Class<T> type) {
            List<T> found = new ArrayList<>();
            if (type.isInstance(v)) {
                found.add((T) v);
            }
            if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    found.addAll(views(((ViewGroup) v).getChildAt(i), type));
                }
            }
            return found;
        }

        /** The top activity, and the dialog on screen centred over it. */
        private void shot(File file) throws Exception {
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            Dialog d = dialog();
            if (d != null) {
                View dialogView = d.getWindow().getDecorView();
                canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file);
        }
    }
}

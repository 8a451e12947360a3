// Stand-in for the ECG patch device: a BLE peripheral named Consts.DeviceName, built on Robolectric's
// Bluetooth shadows. It answers the app's command frames (AC EB cmd .. crcLo crcHi AD EF, CRC-16/MODBUS
// over bytes 2 .. length-5) with notifications on the main looper: time sync and the list of recorded
// dates, temperature and battery, the live ECG stream at 250 samples/s, the recordings of a day (each
// as an 11-byte AB and CD frame with its time and a 15-byte CD header with its size) and their
// samples, clearing, and the lead-off report.
package com.fenmera.hrv.ecgapp.host;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.fenmera.hrv.ecgapp.Othors.Consts;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

public class EcgPatch {
    private static final UUID SERVICE = UUID.fromString("8653000a-43e6-47b7-9cb0-5fc21d4ae340");
    private static final UUID NOTIFY = UUID.fromString("8653000b-43e6-47b7-9cb0-5fc21d4ae340");
    private static final UUID WRITE = UUID.fromString("8653000c-43e6-47b7-9cb0-5fc21d4ae340");
    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final String MAC = "C0:EC:60:00:00:01";
    private static final long LIVE_PERIOD_MS = 100;     // 25 samples at 250 samples/s
    private static final long DOWNLOAD_PERIOD_MS = 2;
    private static final long CONNECT_MILLIS = 300;     // a connection takes a moment, as on a real patch

    private final int[] live;
    private final TreeMap<LocalDateTime, int[]> recordings = new TreeMap<>();
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private Handler main;
    private Link link;
    private Stream liveStream;
    private Stream download;
    private int[] selected;
    private double temperature = 36.5;
    private double battery = 3.7;

    /** Live samples and recordings keyed by start time "yyyy-MM-dd_HH-mm-ss", samples 0..4095. */
    public EcgPatch(int[] live, Map<String, int[]> recordings) {
        this.live = live;
        for (Map.Entry<String, int[]> e : recordings.entrySet()) {
            int[] s = e.getValue();
            this.recordings.put(LocalDateTime.parse(e.getKey(), NAME), Arrays.copyOf(s, s.length / 25 * 25));
        }
    }

    /** Reads live.txt and the recordings yyyy-MM-dd_HH-mm-ss.txt of a data folder. */
    public static EcgPatch load(File folder) throws IOException {
        Map<String, int[]> recs = new TreeMap<>();
        int[] live = new int[0];
        for (File f : folder.listFiles()) {
            String name = f.getName();
            if (name.equals("live.txt")) {
                live = samples(f);
            } else if (name.matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.txt")) {
                recs.put(name.substring(0, name.length() - 4), samples(f));
            }
        }
        return new EcgPatch(live, recs);
    }

    private static int[] samples(File f) throws IOException {
        return Files.readAllLines(f.toPath()).stream().map(String::trim).filter(l -> !l.isEmpty())
                .mapToInt(Integer::parseInt).toArray();
    }

    /** Makes the patch visible to a BLE scan and connectable; call inside a Robolectric test at sdk 35. */
    public void install() {
        main = new Handler(Looper.getMainLooper());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(MAC);
        Shadows.shadowOf(device).setName(Consts.DeviceName);
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        Shadows.shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            Shadows.shadowOf(gatt).allowCharacteristicNotification(notify);
            Link l = new Link(gatt, Shadows.shadowOf(gatt).getGattCallback(), notify);
            Shadows.shadowOf(gatt).setGattCallback(l);
            link = l;
            main.postDelayed(() -> Shadows.shadowOf(gatt).notifyConnection(MAC), CONNECT_MILLIS);
        });
    }

    /** Every frame the app has written, in order. */
    public List<byte[]> written() {
        return written;
    }

    public void setTemperature(double celsius) {
        temperature = celsius;
    }

    public void setBattery(double volts) {
        battery = volts;
    }

    /** Reports the lead off (true) or on again (false) with an A6 frame. */
    public void leadOff(boolean off) {
        send(link, frame(0xA6, new byte[]{(byte) (off ? 1 : 0), 0, 0}));
    }

    private void received(Link l, byte[] f) {
        if ((f[0] & 0xFF) != 0xAC || (f[1] & 0xFF) != 0xEB || crc(f, 2, f.length - 4) != crcField(f)) {
            return;
        }
        switch (f[2] & 0xFF) {
            case 0xA1:
                send(l, frame(0xB1, new byte[3]));
                send(l, dateList());
                break;
            case 0xB2:
                int t = (int) Math.round(temperature * 10);
                send(l, frame(0xA2, new byte[]{(byte) (t >> 8), (byte) t, (byte) Math.round(battery * 10)}));
                break;
            case 0xA3:
                send(l, frame(0xB3, new byte[3]));
                liveStream = restart(liveStream, new Stream(l, 0xA5, live, true, LIVE_PERIOD_MS));
                break;
            case 0xA4:
                send(l, frame(0xB4, new byte[3]));
                liveStream = restart(liveStream, null);
                break;
            case 0xCC:
                for (Map.Entry<LocalDateTime, int[]> e : recordings.entrySet()) {
                    LocalDateTime d = e.getKey();
                    if (d.getYear() == ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) && d.getMonthValue() == f[6] && d.getDayOfMonth() == f[7]) {
                        byte[] p = new byte[7];
                        p[0] = (byte) d.getHour();
                        p[1] = (byte) d.getMinute();
                        p[2] = (byte) d.getSecond();
                        // The time alone as 11-byte AB and CD frames, then the 15-byte CD header with the size.
                        send(l, frame(0xAB, Arrays.copyOf(p, 3)));
                        send(l, frame(0xCD, Arrays.copyOf(p, 3)));
                        putSize(p, 3, e.getValue());
                        send(l, frame(0xCD, p));
                    }
                }
                break;
            case 0xAA:
                LocalDateTime start = LocalDateTime.of((f[4] & 0xFF) << 8 | (f[5] & 0xFF), f[6], f[7], f[8], f[9], f[10]);
                selected = recordings.get(start);
                if (selected != null) {
                    byte[] p = new byte[4];
                    putSize(p, 0, selected);
                    send(l, frame(0xAD, p));
                }
                break;
            case 0xBB:
                if (selected != null) {
                    download = restart(download, new Stream(l, 0xA8, selected, false, DOWNLOAD_PERIOD_MS));
                }
                break;
            case 0xAC:
                recordings.clear();
                selected = null;
                break;
        }
    }

    private Stream restart(Stream old, Stream next) {
        if (old != null) {
            main.removeCallbacks(old);
        }
        if (next != null) {
            main.postDelayed(next, next.period);
        }
        return next;
    }

    /** 30 records of year hi, year lo, month, day from byte 4, one a recorded day; unused records stay zero. */
    private byte[] dateList() {
        byte[] p = new byte[120];
        List<LocalDate> days = recordings.keySet().stream().map(LocalDateTime::toLocalDate).distinct().limit(30)
                .collect(Collectors.toList());
        for (int i = 0; i < days.size(); i++) {
            LocalDate d = days.get(i);
            p[i * 4] = (byte) (d.getYear() >> 8);
            p[i * 4 + 1] = (byte) d.getYear();
            p[i * 4 + 2] = (byte) d.getMonthValue();
            p[i * 4 + 3] = (byte) d.getDayOfMonth();
        }
        return frame(0xDD, p);
    }

    /** Recording size as the patch reports it: 2 bytes a sample plus 3, big-endian. */
    private static void putSize(byte[] p, int at, int[] samples) {
        int size = samples.length * 2 + 3;
        for (int k = 0; k < 4; k++) {
            p[at + k] = (byte) (size >> (24 - 8 * k));
        }
    }

    /** AC EB cmd len payload crcLo crcHi AD EF; len is 0x0F for the short frames, else the length. */
    static byte[] frame(int cmd, byte[] payload) {
        int n = payload.length + 8;
        byte[] f = new byte[n];
        f[0] = (byte) 0xAC;
        f[1] = (byte) 0xEB;
        f[2] = (byte) cmd;
        f[3] = (byte) (n > 15 ? n : 0x0F);
        System.arraycopy(payload, 0, f, 4, payload.length);
        int c = crc(f, 2, n - 4);
        f[n - 4] = (byte) c;
        f[n - 3] = (byte) (c >> 8);
        f[n - 2] = (byte) 0xAD;
        f[n - 1] = (byte) 0xEF;
        return f;
    }

    /** CRC-16/MODBUS of bytes from .. to-1. */
    static int crc(byte[] b, int from, int to) {
        int c = 0xFFFF;
        for (int i = from; i < to; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
            }
        }
        return c;
    }

    private static int crcField(byte[] f) {
        return (f[f.length - 4] & 0xFF) | (f[f.length - 3] & 0xFF) << 8;
    }

    private void send(Link l, byte[] frame) {
        main.post(() -> l.deliver(frame));
    }

    /** Sends 25-sample packets of cmd, one every period ms; loops over the samples or ends with them. */
    private final class Stream implements Runnable {
        final Link link;
        final int cmd;
        final int[] samples;
        final boolean loop;
        final long period;
        int pos;

        Stream(Link link, int cmd, int[] samples, boolean loop, long period) {
            this.link = link;
            this.cmd = cmd;
            this.samples = samples;
            this.loop = loop;
            this.period = period;
        }

        @Override
        public void run() {
            if (pos + 25 > samples.length) {
                if (!loop || samples.length < 25) {
                    return;
                }
                pos = 0;
            }
            if (!link.deliver(packet())) {
                return;
            }
            pos += 25;
            main.postDelayed(this, period);
        }

        /** 25 big-endian 12-bit samples from byte 4. */
        private byte[] packet() {
            byte[] p = new byte[50];
            for (int i = 0; i < 25; i++) {
                int s = samples[pos + i];
                p[2 * i] = (byte) ((s >> 8) & 0x0F);
                p[2 * i + 1] = (byte) s;
            }
            return frame(cmd, p);
        }
    }

    /** One connection: sees the app's writes and forwards every callback to the app's own. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.app = app;
            this.notify = notify;
        }

        /** Notifies the frame if still connected. */
        boolean deliver(byte[] frame) {
            if (!Shadows.shadowOf(gatt).isConnected()) {
                return false;
            }
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify, frame);
            return true;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c.getUuid().equals(WRITE) && c.getValue() != null) {
                byte[] f = c.getValue().clone();
                written.add(f);
                main.post(() -> received(this, f));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(g, c, value);
        }
    }
}

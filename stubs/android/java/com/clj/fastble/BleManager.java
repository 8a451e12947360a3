// Stand-in for FastBle's BleManager: the members the app calls, done with android.bluetooth
// (LE scan filtered by the scan rule, GATT connect, notify, write). Every callback runs on the
// main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleManager {

    private static BleManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    // Kept only; there is no log, reconnect or timeout here.
    private boolean enableLog;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime;
    private int operateTimeout;

    // The running scan, or null.
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private List<BleDevice> scanResults;
    private final Runnable scanTimeout = this::cancelScan;

    // Connections by MAC address, touched on the main thread only.
    private final Map<String, Connection> connections = new HashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Stores the Application on every call. FastBle keeps only the first one and also looks up the
     * Bluetooth manager and adapter there, where this stub looks up the default adapter at each
     * scan or enable call.
     */
    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        enableLog = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * Scans until the rule's timeout or cancelScan. Each device that matches the rule is reported
     * once, through onLeScan and then onScanning.
     */
    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanCallback != null || leScanner == null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        List<ScanFilter> filters = null;
        if (scanRule.getServiceUuids() != null) {
            filters = new ArrayList<>();
            for (UUID uuid : scanRule.getServiceUuids()) {
                if (uuid != null) {
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                }
            }
        }
        scanner = leScanner;
        bleScanCallback = callback;
        scanResults = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback self = this;
                handler.post(() -> {
                    if (scanCallback == self) {
                        onDeviceFound(result.getDevice());
                    }
                });
            }
        };
        handler.post(() -> callback.onScanStarted(true));
        scanner.startScan(filters, new ScanSettings.Builder().build(), scanCallback);
        handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    private void onDeviceFound(BluetoothDevice device) {
        if (!matchesRule(device)) {
            return;
        }
        for (BleDevice found : scanResults) {
            if (found.getMac().equals(device.getAddress())) {
                return;
            }
        }
        BleDevice bleDevice = new BleDevice(device);
        scanResults.add(bleDevice);
        BleScanCallback callback = bleScanCallback;
        // Here onLeScan fires only once per device, for a new one. FastBle calls it for every
        // matching advertisement, repeats included, and keeps the once-only rule for onScanning
        // alone.
        callback.onLeScan(bleDevice);
        callback.onScanning(bleDevice);
    }

    private boolean matchesRule(BluetoothDevice device) {
        String mac = scanRule.getDeviceMac();
        if (!TextUtils.isEmpty(mac) && !mac.equalsIgnoreCase(device.getAddress())) {
            return false;
        }
        String[] names = scanRule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        String name = device.getName();
        if (name == null) {
            return false;
        }
        for (String n : names) {
            if (scanRule.isFuzzy() ? name.contains(n) : name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /** Stops the running scan; its callback then gets onScanFinished with the devices found. */
    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        scanner.stopScan(scanCallback);
        handler.removeCallbacks(scanTimeout);
        final BleScanCallback callback = bleScanCallback;
        final List<BleDevice> list = scanResults;
        scanner = null;
        scanCallback = null;
        bleScanCallback = null;
        scanResults = null;
        handler.post(() -> callback.onScanFinished(list));
    }

    /**
     * Opens a GATT connection; when it is up, discovers the services and then calls
     * onConnectSuccess.
     */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // Returns nothing, whereas FastBle's connect returns the BluetoothGatt it opens; callers
        // reach the GATT through getBluetoothGatt instead.
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, scanRule.isAutoConnect(), connection);
        if (gatt == null) {
            connections.remove(bleDevice.getMac());
            handler.post(() -> callback.onConnectFail(bleDevice,
                    new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed")));
            return;
        }
        connection.gatt = gatt;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection == null ? null : connection.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    /** Closes the connection; a connected device's callback gets onDisConnected(true, ...). */
    public void disconnect(BleDevice bleDevice) {
        final Connection connection = connections.remove(bleDevice.getMac());
        if (connection == null) {
            return;
        }
        connection.gatt.disconnect();
        connection.gatt.close();
        if (connection.connected) {
            handler.post(() -> connection.callback.onDisConnected(true, connection.device, connection.gatt,
                    BluetoothGatt.GATT_SUCCESS));
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.device);
        }
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    /**
     * Enables notifications of a characteristic; each value it then sends goes to
     * callback.onCharacteristicChanged.
     */
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, uuidService, uuidNotify);
        // Only the local notification flag is turned on, and onNotifySuccess is posted at once.
        // FastBle also writes the characteristic's client configuration descriptor and reports
        // success only after that write completes.
        if (characteristic != null && connection.gatt.setCharacteristicNotification(characteristic, true)) {
            connection.notifyCallbacks.put(characteristic.getUuid(), callback);
            handler.post(callback::onNotifySuccess);
        } else {
            handler.post(() -> callback.onNotifyFailure(
                    new BleException(BleException.ERROR_CODE_OTHER, "setCharacteristicNotification failed")));
        }
    }

    /** Writes data to a characteristic in one packet. */
    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        Connection connection = connections.get(bleDevice.getMac());
        BluetoothGattCharacteristic characteristic = findCharacteristic(connection, uuidService, uuidWrite);
        if (characteristic == null) {
            handler.post(() -> callback.onWriteFailure(
                    new BleException(BleException.ERROR_CODE_OTHER, "characteristic not found")));
            return;
        }
        connection.writeCallbacks.put(characteristic.getUuid(), callback);
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.writeCallbacks.remove(characteristic.getUuid());
            handler.post(() -> callback.onWriteFailure(
                    new BleException(BleException.ERROR_CODE_OTHER, "writeCharacteristic failed")));
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(Connection connection, String uuidService, String uuidCharacteristic) {
        if (connection == null || connection.gatt == null) {
            return null;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    /** One device's GATT connection. Its GATT events are handled on the main thread. */
    private class Connection extends BluetoothGattCallback {

        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        // Filled on the main thread, emptied where onCharacteristicWrite arrives.
        final Map<UUID, BleWriteCallback> writeCallbacks = new ConcurrentHashMap<>();

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        // False once this connection has been closed or replaced.
        private boolean isCurrent() {
            return connections.get(device.getMac()) == this;
        }

        private void fail(BluetoothGatt g, int status) {
            connections.remove(device.getMac());
            g.disconnect();
            g.close();
            callback.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (!isCurrent()) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = g;
                    if (!g.discoverServices()) {
                        fail(g, status);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connections.remove(device.getMac());
                    g.close();
                    if (connected) {
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        callback.onConnectFail(device,
                                new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (!isCurrent()) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    callback.onConnectSuccess(device, g, status);
                } else {
                    fail(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            changed(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        private void changed(final UUID uuid, final byte[] value) {
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            // Taken here, before a later write to the same characteristic can replace them.
            final BleWriteCallback writeCallback = writeCallbacks.remove(characteristic.getUuid());
            final byte[] data = characteristic.getValue();
            if (writeCallback == null) {
                return;
            }
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    writeCallback.onWriteSuccess(1, 1, data);
                } else {
                    writeCallback.onWriteFailure(
                            new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            });
        }
    }
}

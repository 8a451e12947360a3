package com.fenmera.hrv.ecgapp.Othors;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.UUID;

/**
 * BLE helpers.
 */
public class BleTools {

    /**
     * Sets the scan rule: service UUIDs (null for any), broadcast names, MAC ("" for any); no
     * auto connect, 20 s scan.
     */
    public void setScanRule(UUID[] serviceUuids, String[] names, String mac) {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)      // 只扫描指定的服务的设备，可选
                .setDeviceName(true, names)         // 只扫描指定广播名的设备，可选
                .setDeviceMac(mac)                  // 只扫描指定mac的设备，可选
                .setAutoConnect(false)              // 连接时的autoConnect参数，可选
                .setScanTimeOut(20000)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }
}

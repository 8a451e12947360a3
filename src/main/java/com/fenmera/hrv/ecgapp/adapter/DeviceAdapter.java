/*
 * Keeps the list of BLE devices shown by a ListView and builds one row per device, with buttons
 * that hand the tapped device to a registered listener. addDevice and removeDevice match entries
 * by mac rather than by object, so a device seen again replaces its earlier entry. Connection
 * state is not stored here: getView and clearScanDevice both ask BleManager each time, so calling
 * notifyDataSetChanged after a connect or disconnect is enough to switch a row between its connect
 * button and its disconnect and detail buttons.
 */
package com.fenmera.hrv.ecgapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.fenmera.hrv.ecgapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of BLE devices: name, mac, and connect or disconnect/detail buttons depending on the
 * connection state. A device is identified by its mac.
 */
public class DeviceAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private final Context context;
    private final List<BleDevice> bleDeviceList = new ArrayList<>();
    /**
     * Read when a button is clicked, not when the row is built, so it must be set before the first
     * tap.
     */
    private OnDeviceClickListener mListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Removing first keeps at most one entry per mac; a re-added device moves to the end of the
     * list.
     */
    public void addDevice(BleDevice bleDevice) {
        removeDevice(bleDevice);
        bleDeviceList.add(bleDevice);
    }

    public void removeDevice(BleDevice bleDevice) {
        // Runs from the end so that removing index i does not shift the entries still to be
        // checked.
        for (int i = bleDeviceList.size() - 1; i >= 0; i--) {
            if (bleDeviceList.get(i).getMac().equals(bleDevice.getMac())) {
                bleDeviceList.remove(i);
            }
        }
    }

    /**
     * Drops the devices found by the previous scan, keeping the connected ones.
     */
    public void clearScanDevice() {
        // Same backward walk as removeDevice; a device counts as kept only while BleManager
        // reports it connected at the moment of the call.
        for (int i = bleDeviceList.size() - 1; i >= 0; i--) {
            if (!BleManager.getInstance().isConnected(bleDeviceList.get(i))) {
                bleDeviceList.remove(i);
            }
        }
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever an earlier device is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view and listener below is set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false);
        }
        final BleDevice bleDevice = getItem(position);
        boolean isConnected = BleManager.getInstance().isConnected(bleDevice);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(bleDevice.getName());
        ((TextView) convertView.findViewById(R.id.txt_mac)).setText(bleDevice.getMac());
        Button btn_connect = convertView.findViewById(R.id.btn_connect);
        Button btn_disconnect = convertView.findViewById(R.id.btn_disconnect);
        Button btn_detail = convertView.findViewById(R.id.btn_detail);
        // Exactly one of the two states shows: connected rows get disconnect and detail, others
        // only connect.
        btn_connect.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        btn_disconnect.setVisibility(isConnected ? View.VISIBLE : View.GONE);
        btn_detail.setVisibility(isConnected ? View.VISIBLE : View.GONE);

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check, so a click before setOnDeviceClickListener throws.
                mListener.onConnect(bleDevice);
            }
        });
        btn_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDisConnect(bleDevice);
            }
        });
        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDetail(bleDevice);
            }
        });
        return convertView;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDeviceClickListener {
        void onConnect(BleDevice bleDevice);

        void onDisConnect(BleDevice bleDevice);

        void onDetail(BleDevice bleDevice);
    }
}

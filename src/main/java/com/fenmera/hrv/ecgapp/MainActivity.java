/*
 * Entry screen. If no user name is stored in preferences, it hands over to RegisterFirstActivity
 * and finishes; otherwise it shows a ten-entry list. Each entry either starts another activity,
 * swaps a history fragment into main_frame, opens a feedback dialog, or scans for the BLE patch,
 * connects to it and starts a measuring screen with the connected BleDevice as an extra. The scan
 * path relies on the BleManager that MyApplication initialised.
 */
package com.fenmera.hrv.ecgapp;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.fenmera.hrv.ecgapp.Fragments.HistoryDataFragment;
import com.fenmera.hrv.ecgapp.Fragments.HistoryDataFragment2;
import com.fenmera.hrv.ecgapp.Othors.BleTools;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

import java.util.List;

/**
 * Start screen: a list of entries reaching every screen, and a frame that shows the history
 * fragments. Without a registered user it opens the registration instead.
 */
public class MainActivity extends AppCompatActivity {

    public TextView titleTextView;
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getShareData returns "" for an unset key, so a missing name and an empty stored name
        // both count as unregistered.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getShareData(Consts.UserName))) {
            startActivity(new Intent(MainActivity.this, RegisterFirstActivity.class));
            // Calling finish and then returning keeps this activity out of the back stack and
            // skips inflating the layout and wiring the list.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        initViews();
    }

    public void initViews()
    {
        titleTextView = findViewById(R.id.title_textview);
        titleTextView.setText(getString(R.string.app_name));

        listView = findViewById(R.id.main_listview);
        // The click handler switches on these positions 0-9, so reordering or inserting an entry
        // here means renumbering the cases below.
        String[] listDatas = new String[]{"实时测量","设备调试","设备调试2","历史数据","后台历史","个人信息","我的设备","意见反馈","常见问题","设置"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,listDatas);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Position 0 hands over the device under Consts.BindBLEDEVICE, while
                        // positions 1 and 2 use the key "OxDevice"; the started screen has to read
                        // it back with the same key.
                        scanAndStart(MeasureActivity.class, Consts.BindBLEDEVICE);
                        break;
                    case 1:
                        scanAndStart(MeasureActivity2.class, "OxDevice");
                        break;
                    case 2:
                        scanAndStart(MeasureActivity3.class, "OxDevice");
                        break;
                    case 3:
                        // Both history entries pass "main" as the fragment argument and replace
                        // whatever main_frame holds, so repeated taps do not stack fragments.
                        showFragment(HistoryDataFragment.newInstance("main"));
                        break;
                    case 4:
                        showFragment(HistoryDataFragment2.newInstance("main"));
                        break;
                    case 5:
                        startActivity(new Intent(MainActivity.this, ModifyUserInfo.class));
                        break;
                    case 6:
                        startActivity(new Intent(MainActivity.this, MyDeviceActivity.class));
                        break;
                    case 7:
                        showFeedbackDialog();
                        break;
                    case 8:
                        Intent intent = new Intent(MainActivity.this, SolveProblemsActivity.class);
                        // The FAQ screen gets its question and answer as string extras taken from
                        // resources.
                        intent.putExtra(Consts.PROBLEM, getString(R.string.faq_question));
                        intent.putExtra(Consts.ANSWER, getString(R.string.faq_answer));
                        startActivity(intent);
                        break;
                    case 9:
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        break;
                }
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // Because there is no addToBackStack, Back leaves the activity rather than removing the
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
    }

    private void showFeedbackDialog() {
        // The root of dialog_feedback must be an EditText, since the inflated view is cast to it
        // directly.
        final EditText editText = (EditText) getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        new AlertDialog.Builder(this)
                .setTitle("意见反馈")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the typed text is passed on, under "SubmitContent"; empty text is
                        // submitted as well.
                        Intent intent = new Intent(MainActivity.this, SubmitActivity.class);
                        intent.putExtra("SubmitContent", editText.getText().toString());
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Scans for the patch, connects to the first match and opens the screen with the connected
     * device under the given key.
     */
    private void scanAndStart(final Class<?> screen, final String key) {
        // Limits the scan to devices broadcasting Consts.DeviceName, with no service UUID or MAC
        // filter and a 20-second timeout. The rule has to be set before scan starts.
        new BleTools().setScanRule(null, new String[]{Consts.DeviceName}, "");
        BleManager.getInstance().scan(new BleScanCallback() {
            // Shared by this scan's callbacks. It is set on the first device reported, so later
            // reports are ignored and onScanFinished can tell whether to show the not-found toast.
            boolean found = false;

            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (found) {
                    return;
                }
                found = true;
                // Stopping the scan before connect means only the first matching device is used.
                BleManager.getInstance().cancelScan();
                BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                    @Override
                    public void onStartConnect() {
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        // Nothing opens unless the connection succeeds; the connected BleDevice
                        // goes to the chosen screen under the caller's key.
                        Intent intent = new Intent(MainActivity.this, screen);
                        intent.putExtra(key, bleDevice);
                        startActivity(intent);
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    }
                });
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // found stays false only when no matching device turned up before the scan
                // timeout.
                if (!found) {
                    Toast.makeText(MainActivity.this, "未找到设备", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}

/*
 * Builds a list screen in code from the default adapter's bonded devices and hands the tapped
 * device's address back to the caller. Labels and addresses are filled in the same loop, so a
 * row's position is also its index in addresses, and the click handler relies on that to turn a
 * position into an address.
 */
package com.garvavio.fetswalletmobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

/**
 * Lists the bonded Bluetooth devices by name and address. Picking one returns RESULT_OK with its
 * address under EXTRA_DEVICE_ADDRESS; leaving with back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private List<String> addresses = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select printer");
        // This is set before the list is built so that a back press before any pick still reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);

        List<String> labels = new Vector<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter and so no bonded devices.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // Name and address share one row on two lines, but only the address is kept for
                // the result.
                labels.add(device.getName() + "\n" + device.getAddress());
                addresses.add(device.getAddress());
            }
        }

        ListView devicesList = new ListView(this);
        devicesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        setContentView(devicesList);
    }
}

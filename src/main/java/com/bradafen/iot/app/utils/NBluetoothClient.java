package com.bradafen.iot.app.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.norlevan.android.utils.NAsynchronous;
import com.norlevan.android.utils.NLogback;
import com.norlevan.android.utils.controls.NBroadcastReceiver;
import com.norlevan.android.utils.controls.NBroadcastReceiverEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nl.beldelix.StringUtil;

/**
 * Bluetooth client connection helper class
 */
public class NBluetoothClient implements NBroadcastReceiverEvent, NAsynchronous.NMethod {
    /**
     * Status codes sent with events. They are separate from the 0-3 return codes of the public
     * methods.
     */
    public static final int STATUS_NOT_FOUND = 1000;
    public static final int STATUS_OK = 1001;
    public static final int STATUS_FAIL = 1002;
    public static final int STATUS_ERROR = 1003;

    /**
     * Serial port profile UUID
     */
    final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Context
     */
    protected Context context;

    /**
     * Log management
     */
    protected NLogback log;

    /**
     * Bluetooth management, acquisition and management
     */
    protected BluetoothAdapter bluetoothAdapter;

    /**
     * Device list
     */
    protected Map<String, BluetoothDevice> deviceMap;

    /**
     * Current device address
     */
    protected String currentDeviceAddress;

    /**
     * Asynchronous connection to mobile devices
     */
    protected NAsynchronous connectDeviceMethod;

    /**
     * Asynchronous data acquisition method from mobile devices
     */
    protected NAsynchronous readDeviceDataMethod;

    /**
     * Connected device mark, true connected, false not connected
     */
    protected volatile boolean connectDeviceFlag;

    /**
     * Bluetooth connection host
     */
    protected BluetoothSocket bluetoothSocket;

    /**
     * Bluetooth connected data reading channel
     */
    protected InputStream bluetoothSocketInputStream;

    /**
     * Bluetooth connected data writing channel
     */
    protected OutputStream bluetoothSocketOutputStream;

    /**
     * Bluetooth device monitoring
     */
    protected IntentFilter intentFilter;

    /**
     * Bluetooth device monitoring
     */
    protected NBroadcastReceiver nBroadcastReceiver;

    final int def_wait_read = 100;

    /**
     * Bluetooth event listening
     */
    protected NBluetoothClientListener listener;

    /**
     * Constructor
     *
     * @param context context
     */
    public NBluetoothClient(Context context) {
        this.context = context;
        this.log = new NLogback(NBluetoothClient.class);
        // Null on hardware without Bluetooth. The public methods then return 1.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.deviceMap = new HashMap<>();
        this.currentDeviceAddress = null;
        // Both tasks call back into asynchronousAction, which tells them apart by id.
        this.connectDeviceMethod = new NAsynchronous(this, null);
        this.readDeviceDataMethod = new NAsynchronous(this, null);

        this.connectDeviceFlag = false;
        this.bluetoothSocket = null;
        this.bluetoothSocketInputStream = null;
        this.bluetoothSocketOutputStream = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //Get the object type of this broadcast. If the broadcast object type is the object that scans the device, pass the object to the main thread on the page, and perform the corresponding operation
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                //Discovered devices
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices are keyed by address, so each one is reported once per scan; scan clears
                // the map.
                if (!deviceMap.containsKey(device.getAddress())) {
                    deviceMap.put(device.getAddress(), device);
                    onBluetoothEvent(NBluetoothEvent.discoverDevice, 0, device);
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // The adapter finished turning on after scan, so discovery starts now
                if (!bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.startDiscovery();
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    @Override
    public void asynchronousAction(Object obj, Handler handler) {
        NAsynchronous nasync = (NAsynchronous) obj;
        if (nasync.getId().equals(connectDeviceMethod.getId())) {
            //Connect to device
            onConnectDevice();
        } else if (nasync.getId().equals(readDeviceDataMethod.getId())) {
            //Get mobile device data
            onReadDeviceData();
        }
    }

    /**
     * Initiate general scanning
     *
     * @return 1 no bluetooth adapter; 0 ok.
     */
    public int scan() {
        if (bluetoothAdapter == null) {
            return 1;
        }

        // A repeated scan unregisters the previous receiver first, so discoveries are not
        // delivered twice.
        if (nBroadcastReceiver != null) {
            context.unregisterReceiver(nBroadcastReceiver);
            nBroadcastReceiver.clearAbortBroadcast();
        }

        //Create a new IntentFilter
        intentFilter = new IntentFilter();
        //Add the received Action to the IntentFilter
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//Add Bluetooth
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //New Receiver
        nBroadcastReceiver = new NBroadcastReceiver(this);
        //Register Receiver and IntentFilter
        context.registerReceiver(nBroadcastReceiver, intentFilter);

        if (!bluetoothAdapter.isEnabled()) {
            //Open Bluetooth
            bluetoothAdapter.enable();
        }

        // Cleared before discovery starts, so devices found earlier are reported again as
        // discoverDevice events.
        deviceMap.clear();
        // If discovery is already running it is not restarted.
        if (!bluetoothAdapter.isDiscovering()) {
            //Start searching for devices nearby
            // Devices will be found and search results will be broadcast through the BroadcastReceive object
            bluetoothAdapter.startDiscovery();
        }

        return 0;
    }

    public int cancelScan() {
        if (bluetoothAdapter == null) {
            return 1;
        }
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        return 0;
    }

    public void release() {
        if (nBroadcastReceiver != null) {
            context.unregisterReceiver(nBroadcastReceiver);
            nBroadcastReceiver.clearAbortBroadcast();
            nBroadcastReceiver = null;
        }
    }

    /**
     * Get device list
     *
     * @return device list
     */
    public List<BluetoothDevice> getDeviceList() {
        List<BluetoothDevice> result = new ArrayList<>();
        // Always returns a new list, empty when nothing was found. Order follows the HashMap, not
        // discovery order.
        if (deviceMap.size() == 0) {
            return result;
        }
        for (String device : deviceMap.keySet()) {
            result.add(deviceMap.get(device));
        }
        return result;
    }

    /**
     * Bluetooth event listening method
     *
     * @param listener listening object
     */
    public void setNBluetoothClientListener(NBluetoothClientListener listener) {
        this.listener = listener;
    }

    /**
     * Bluetooth event notification callback method
     *
     * @param event  event
     * @param status status
     * @param data   data
     */
    protected void onBluetoothEvent(NBluetoothEvent event, int status, Object data) {
        if (listener == null) {
            return;
        }
        listener.onBluetoothEvent(this, event, status, data);
    }

    /**
     * Connect to the device
     */
    private void onConnectDevice() {
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(currentDeviceAddress);
            if (device == null) {
                onBluetoothEvent(NBluetoothEvent.connectStatus, STATUS_NOT_FOUND, null);
            }

            // Create a Bluetooth host
            bluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID);

            //Connect to the device
            bluetoothSocket.connect();

            //Get device information channel (read)
            bluetoothSocketInputStream = bluetoothSocket.getInputStream();
            //Get device information channel (write)
            bluetoothSocketOutputStream = bluetoothSocket.getOutputStream();
            // Set only after both streams are obtained. The read loop runs while this is true.
            connectDeviceFlag = true;

            //Asynchronously obtain mobile device information
            readDeviceDataMethod.start();

            // Sent after the read task has been started.
            onBluetoothEvent(NBluetoothEvent.connectStatus, STATUS_OK, null);
        } catch (IOException e) {
            // On failure, disConnectDevice clears the flag and streams. If a socket was created,
            // the listener first gets disConnect, then connectStatus with STATUS_ERROR and the
            // exception as data.
            log.error(e);
            disConnectDevice();
            onBluetoothEvent(NBluetoothEvent.connectStatus, STATUS_ERROR, e);
        }
    }

    /**
     * Read the data collected by the device and trigger the event of getting mobile device data.
     */
    private void onReadDeviceData() {
        // Runs on the read task's thread until connectDeviceFlag is cleared.
        try {
            //Read buffer, up to 4k bytes per read
            byte[] buffer = new byte[4096];
            //Buffer object for storing notification objects
            NBluetoothDeviceBuffer bufferObject = new NBluetoothDeviceBuffer();

            int bytes = 0;
            while (this.connectDeviceFlag) {
                bytes = 0;
                // Checking available() avoids a blocking read, so the loop can notice when the
                // flag is cleared.
                if (bluetoothSocketInputStream != null && bluetoothSocketInputStream.available() > 0) {
                    try {
                        //As long as there is data sent by the mobile device, it will be obtained.
                        bytes = bluetoothSocketInputStream.read(buffer);
                        if (bytes > 0) {
                            // The same 4096-byte buffer and buffer object are reused for every
                            // read. A listener must copy the bytes before returning, because the
                            // next read overwrites them.
                            bufferObject.setBuffer(buffer);
                            bufferObject.setLength(bytes);
                            bufferObject.setOffset(0);
                            onBluetoothEvent(NBluetoothEvent.readBuffer, STATUS_OK, bufferObject);
                        }
                    } catch (Exception ex) {
                        log.error(ex);
                    }
                }
                if (bytes == 0 && this.connectDeviceFlag) {
                    // When no data was received, sleep for up to about 100 milliseconds
                    try {
                        // Sleeps up to 10 x 10 ms = 100 ms, checking the flag each step so a
                        // disconnect ends the wait within about 10 ms.
                        for (int x = 0; x < 10 && this.connectDeviceFlag; x++) {
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException e) {
                        log.error(e);
                    }
                }
            }
        } catch (Exception ex) {
            // A dropped link ends the loop here, so the client is disconnected as well.
            log.error(ex);
            if (this.connectDeviceFlag) {
                disConnectDevice();
            }
        }
    }

    /**
     * Connect to device
     *
     * @param deviceAddress device address
     * @return 0 success
     * 1 no bluetooth adapter
     * 2 device address cannot be empty
     * 3 connection already in progress
     */
    public int connectDevice(String deviceAddress) {
        if (bluetoothAdapter == null) {
            return 1;
        }
        if (StringUtil.isNullOrEmpty(deviceAddress)) {
            return 2;
        }
        // Returns 3 only while a connect attempt is running. An existing connection is torn down
        // below instead.
        if (connectDeviceMethod.isRun()) {
            return 3;
        }

        // The old connection is closed before the new address is stored and the connect task
        // starts.
        disConnectDevice();

        currentDeviceAddress = deviceAddress;
        //Connect to the testing device
        connectDeviceMethod.start();

        return 0;
    }

    public int disConnectDevice() {
        // Cleared first so the read loop stops before the streams are closed under it.
        connectDeviceFlag = false;

        if (bluetoothSocketInputStream != null) {
            //Close the input associated with the mobile device
            try {
                bluetoothSocketInputStream.close();
            } catch (IOException e) {
                log.error(e);
            }
            bluetoothSocketInputStream = null;
        }
        if (bluetoothSocketOutputStream != null) {
            //Close the output associated with the mobile device
            try {
                bluetoothSocketOutputStream.close();
            } catch (IOException e) {
                log.error(e);
            }
            bluetoothSocketOutputStream = null;
        }
        if (bluetoothSocket != null) {
            //Close the connection with the mobile device
            try {
                bluetoothSocket.close();

                //SLEEP WAITS FOR THREAD
                int count = 0;
                // Waits at most about 100 ms for the read task to end, then continues even if it
                // is still running.
                while (count++ < 10 && readDeviceDataMethod.isRun()) {
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                log.error(e);
            } finally {
                // The socket is cleared and disConnect is sent even if close failed. Both happen
                // only when a socket existed.
                bluetoothSocket = null;
                //Disconnect event notification
                onBluetoothEvent(NBluetoothEvent.disConnect, STATUS_OK, null);
            }
        }

        return 0;
    }

    /**
     * Send data to the connected device
     *
     * @param data data
     * @return 0 success, 1 data is empty, 2 device is not connected
     */
    public int writeToDevice(byte[] data) throws IOException {
        if (data == null) {
            return 1;
        }
        // A null output stream means not connected. An IOException from write propagates to the
        // caller.
        if (bluetoothSocketOutputStream == null) {
            return 2;
        }
        bluetoothSocketOutputStream.write(data);
        return 0;
    }

    public boolean isConnectDevice() {
        // True from a successful connect until disConnectDevice.
        return connectDeviceFlag;
    }

    /**
     * Bluetooth information transmission storage object
     */
    public class NBluetoothDeviceBuffer {
        /**
         * The buffer can be longer than the data. Only length bytes starting at offset are valid,
         * and offset is always 0 here.
         */
        protected byte[] buffer;
        protected int length;
        protected int offset;

        public byte[] getBuffer() {
            return buffer;
        }

        public void setBuffer(byte[] buffer) {
            this.buffer = buffer;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    /**
     * Bluetooth event
     */
    public enum NBluetoothEvent {
        /**
         * Discover device
         */
        discoverDevice(1),
        /**
         * Connect to device status
         */
        connectStatus(2),
        /**
         * Read device buffer
         */
        readBuffer(3),
        /**
         * Disconnect
         */
        disConnect(4);

        /**
         * Numeric codes 1 to 4, in declaration order.
         */
        private int value;

        private NBluetoothEvent(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Bluetooth event listening interface
     */
    public interface NBluetoothClientListener {
        /**
         * Bluetooth event notification
         *
         * @param sender sender
         * @param event  event
         * @param status status
         * @param data   data
         */
        void onBluetoothEvent(Object sender, NBluetoothEvent event, int status, Object data);
    }
}

// Stand-in for the receipt printer SDK (a device): com.dravalor.port.android.BluetoothPort, the
// Bluetooth port to the printer. No radio: connect opens the port to the in-memory printer of
// PortMediator and keeps the device's address; it fails while that printer is off.
package com.dravalor.port.android;

import android.bluetooth.BluetoothDevice;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;

public class BluetoothPort {
	private static BluetoothPort instance = null;

	private String address = null;

	private BluetoothPort() {
	}

	public static synchronized BluetoothPort getInstance() {
		if (instance == null) instance = new BluetoothPort();
		return instance;
	}

	/** Connects to the printer device; requests left from an earlier connection are dropped. */
	public synchronized void connect(BluetoothDevice device) throws IOException {
		if (device == null || device.getAddress() == null) throw new IOException("no printer device");
		if (!PortMediator.getInstance().isPrinterOn()) throw new IOException("printer does not answer");
		RequestQueue.getInstance().clearQueue();
		PortMediator.getInstance().open();
		address = device.getAddress();
	}

	/** Closes the connection. */
	public synchronized void disconnect() throws IOException {
		PortMediator.getInstance().close();
		address = null;
	}

	/** The address of the connected device; null when not connected. */
	public synchronized String getAddress() {
		return address;
	}
}

// Stand-in for the receipt printer SDK (a device): com.dravalor.port.PortMediator, the streams of
// the open printer port. There is no printer: the port is open to an in-memory printer that keeps
// the text printed (lines ended by LF, in order) and answers a status request (DLE EOT n) with
// its status byte (0: ready), which BlockingReadStatus reads from getIs(). A test reads the lines
// with getPrintedLines(), sets the status with setPrinterStatus() and turns the printer off (out of
// reach: a connection fails, and it takes and answers nothing) with setPrinterOn(false).
package com.dravalor.port;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PortMediator {
	/** The printer's character set (Korean printers: EUC-KR). */
	public static final String PRINTER_CHARSET = "EUC-KR";

	private static final PortMediator instance = new PortMediator();

	// the printer: kept across connections
	private final List<String> printed = new ArrayList<String>();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private int printerStatus = 0;
	private boolean printerOn = true;

	// the open port, null when closed
	private PrinterIn in = null;
	private PrinterOut out = null;

	private PortMediator() {
	}

	public static PortMediator getInstance() {
		return instance;
	}

	/** What the printer sends back; null when the port is closed. */
	public synchronized InputStream getIs() {
		return in;
	}

	/** What goes to the printer; null when the port is closed. */
	public synchronized OutputStream getOs() {
		return out;
	}

	/** Opens the port to the printer (called by the port on connect). */
	public synchronized void open() {
		close();
		in = new PrinterIn();
		out = new PrinterOut();
	}

	/** Closes the port: a read waiting on getIs() ends. */
	public synchronized void close() {
		if (in != null) in.close();
		if (out != null) out.closed = true;
		in = null;
		out = null;
	}

	/** The lines printed so far, in order; text after the last LF is the last line. */
	public synchronized List<String> getPrintedLines() {
		List<String> r = new ArrayList<String>(printed);
		if (line.size() > 0) r.add(decode(line.toByteArray()));
		return r;
	}

	/** Forgets what was printed. */
	public synchronized void clearPrinted() {
		printed.clear();
		line.reset();
	}

	/** The status byte that the printer answers (0: ready; other bits: not ready). */
	public synchronized void setPrinterStatus(int status) {
		printerStatus = status & 0xFF;
	}

	public synchronized int getPrinterStatus() {
		return printerStatus;
	}

	/** Turns the printer on or off (off: out of reach; it takes and answers nothing). */
	public synchronized void setPrinterOn(boolean on) {
		printerOn = on;
	}

	public synchronized boolean isPrinterOn() {
		return printerOn;
	}

	private static String decode(byte[] b) {
		return new String(b, Charset.forName(PRINTER_CHARSET));
	}

	/** The printer takes one byte. */
	private synchronized void take(PrinterOut o, int b) {
		if (!printerOn) return;
		b &= 0xFF;
		if (o.state == 1) {
			// DLE: EOT follows for a status request
			o.state = (b == 0x04) ? 2 : 0;
			return;
		}
		if (o.state == 2) {
			// DLE EOT n: answer the status
			o.state = 0;
			if (in != null) in.put(printerStatus);
			return;
		}
		if (b == 0x10) {
			o.state = 1;
		} else if (b == 0x0A) {
			printed.add(decode(line.toByteArray()));
			line.reset();
		} else if (b >= 0x20) {
			line.write(b);
		}
		// other control bytes print nothing
	}

	private class PrinterOut extends OutputStream {
		volatile boolean closed = false;
		int state = 0;

		@Override
		public void write(int b) throws IOException {
			if (closed) throw new IOException("port closed");
			take(this, b);
		}
	}

	/** The printer's answers: a read waits until there is one or the port closes. */
	private static class PrinterIn extends InputStream {
		private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		private boolean closed = false;

		synchronized void put(int b) {
			pending.write(b);
			notifyAll();
		}

		@Override
		public synchronized void close() {
			closed = true;
			notifyAll();
		}

		@Override
		public synchronized int available() {
			return pending.size();
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			int n = read(b, 0, 1);
			return n <= 0 ? -1 : (b[0] & 0xFF);
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) return 0;
			while (pending.size() == 0 && !closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					throw new IOException("interrupted");
				}
			}
			if (pending.size() == 0) return -1;
			byte[] all = pending.toByteArray();
			int n = Math.min(len, all.length);
			System.arraycopy(all, 0, b, off, n);
			pending.reset();
			pending.write(all, n, all.length - n);
			return n;
		}
	}
}

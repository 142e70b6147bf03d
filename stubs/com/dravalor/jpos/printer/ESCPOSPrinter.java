// Stand-in for the receipt printer SDK (a device): com.dravalor.jpos.printer.ESCPOSPrinter, the
// ESC/POS printer commands. Text goes to RequestQueue (sent by RequestHandler to the port of
// PortMediator, whose in-memory printer keeps the lines); the status is asked with DLE EOT 1 and
// read back with BlockingReadStatus.
package com.dravalor.jpos.printer;

import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.UnsupportedEncodingException;

public class ESCPOSPrinter {
	private final String charset;

	/** charset: the character set of the text; empty for the printer's own (EUC-KR). */
	public ESCPOSPrinter(String charset) {
		this.charset = (charset == null || charset.length() == 0) ? PortMediator.PRINTER_CHARSET : charset;
	}

	/** 0 when the port to the printer is open, -1 when not. */
	public int printerCheck() {
		return PortMediator.getInstance().getOs() != null ? 0 : -1;
	}

	/** The printer's status byte (0: ready), or -1 when it does not answer. */
	public int status() throws InterruptedException {
		if (printerCheck() != 0) return -1;
		RequestQueue.getInstance().addRequest(new byte[]{0x10, 0x04, 0x01});
		byte[] buf = new byte[1];
		int len = new BlockingReadStatus().readData(buf);
		return len > 0 ? (buf[0] & 0xFF) : -1;
	}

	/** Prints text as it is (LF ends a line). */
	public void printNormal(String data) throws UnsupportedEncodingException {
		if (data == null || data.length() == 0) return;
		RequestQueue.getInstance().addRequest(data.getBytes(charset));
	}
}

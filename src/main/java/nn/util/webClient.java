/*
 * Sends POST requests and returns the response body as UTF-8 text. Both public calls follow the
 * same order: open() sets up the connection with timeouts and headers, the body is written and
 * closed, answer() reads the status and the body, and the connection is always disconnected in
 * finally. A status of 400 or above becomes an IOException that carries the error body.
 */
package nn.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Small HTTP client on HttpURLConnection.
 */
public class webClient {
	/**
	 * Applies both to connecting and to each read, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String CRLF = "\r\n";

	/**
	 * Uploads a file as a multipart/form-data POST (form field "file") and returns the response
	 * body.
	 * @param upName file name sent to the server; null sends the file's own name
	 * @throws IOException when the file can't be read, the host can't be reached or it answers
	 *         with an HTTP error
	 */
	public static String postFile(String url, String path, String upName) throws IOException {
		File f = new File(path);
		if (!f.isFile()) throw new IOException("No file: " + path);
		String name = (upName != null && upName.length() > 0) ? upName : f.getName();
		// The boundary is built from the current time in hex, and the body parses correctly only
		// while that text does not occur inside the file's bytes.
		String boundary = "----gsBoundary" + Long.toHexString(System.currentTimeMillis());

		HttpURLConnection con = open(url, "multipart/form-data; boundary=" + boundary);
		try {
			OutputStream os = con.getOutputStream();
			try {
				// One part: the boundary line, the headers, a blank line, then the raw file bytes;
				// the closing boundary after the bytes ends with -- to mark the last part.
				String head = "--" + boundary + CRLF
						+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF;
				os.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(f);
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
				} finally {
					in.close();
				}
				os.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));
				os.flush();
			} finally {
				os.close();
			}
			return answer(con, url);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Sends a form body (name=value pairs, already URL-encoded) as a POST and returns the response
	 * body; throws as postFile does.
	 */
	public static String postForm(String url, String body) throws IOException {
		HttpURLConnection con = open(url, "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream os = con.getOutputStream();
			try {
				os.write(body.getBytes("UTF-8"));
				os.flush();
			} finally {
				os.close();
			}
			return answer(con, url);
		} finally {
			con.disconnect();
		}
	}

	private static HttpURLConnection open(String url, String contentType) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		// Asks the server to close the connection after the reply instead of keeping it open.
		con.setRequestProperty("Connection", "close");
		con.setRequestProperty("Content-Type", contentType);
		return con;
	}

	// the response body; an HTTP error throws with the error body
	private static String answer(HttpURLConnection con, String url) throws IOException {
		// getResponseCode sends the request if it has not been sent yet; every code below 400 is
		// read as a normal body.
		int code = con.getResponseCode();
		if (code >= 400) {
			InputStream es = con.getErrorStream();
			// getErrorStream is null when there is no error body, and the message then has no
			// colon part.
			String body = es != null ? readAll(es) : "";
			throw new IOException("HTTP " + code + " from " + url + (body.length() > 0 ? ": " + body : ""));
		}
		return readAll(con.getInputStream());
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
			return new String(bo.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}

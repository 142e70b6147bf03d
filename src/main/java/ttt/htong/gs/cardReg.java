/*
 * Uploads a store's card-registration documents on a background thread, either as picture files or
 * as typed fields. Both paths build the target with serverUrl, read the XML answer through parse,
 * and pass the result to post, which calls the callback on the main looper. Any exception along
 * the way becomes a failure carrying FAIL_MSG.
 */
package ttt.htong.gs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import nn.util.logUtil;
import nn.util.webClient;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Card registration of a store (the documents a store needs for card payments), sent by the
 * rider to the office's web server: either pictures of the documents, or the fields typed into
 * CardRegInput. The server is the one of the office's web pages (Global.cfgData.wvData); the
 * rider's login and the store code go in the query string. The server answers
 * {@code <cardreg><suc>true</suc><msg>...</msg></cardreg>}.
 * Sending runs on its own thread; cardRegDone.onDone is called on the main thread.
 */
public class cardReg {
	/** Path of the picture upload (one multipart POST per picture, form field "file"). */
	private static final String IMG_PATH = "/gs/cardreg/img";
	/** Path of the text form (url-encoded POST). */
	private static final String TEXT_PATH = "/gs/cardreg/text";

	/**
	 * The message reported whenever sending fails or the answer cannot be read.
	 */
	private static final String FAIL_MSG = "카드등록 접수에 실패했습니다.";

	/** Result of one registration: result true when the server took it; msg the server's text. */
	public interface cardRegDone {
		void onDone(boolean result, String msg);
	}

	/** The server's answer. */
	@Root(name = "cardreg", strict = false)
	static class regResult {
		@Element(name = "suc", required = false)
		public boolean mSuc = false;
		@Element(name = "msg", required = false)
		public String mMsg;
	}

	/** Sends the pictures (paths of image files) of the store's documents, one after another. */
	public static void reg(List<String> paths, final String storeId, final cardRegDone done) {
		// The list is copied before the thread starts, so later changes by the caller do not
		// affect the upload; a null list becomes empty and then fails with FAIL_MSG.
		final List<String> files = paths != null ? new ArrayList<String>(paths) : new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				String msg = null;
				try {
					if (files.size() < 1)
						throw new IOException("No picture to send.");
					String url = serverUrl(IMG_PATH, storeId);
					for (int i = 0; i < files.size(); i++) {
						// Each upload is named after the store and its 1-based position, plus the
						// file's extension, so the second file /a/b.png of store S1 goes up as
						// S1_2.png.
						String upName = storeId + "_" + (i + 1) + extOf(files.get(i));
						regResult r = parse(webClient.postFile(url, files.get(i), upName));
						suc = r.mSuc;
						msg = r.mMsg;
						// The first refusal stops the loop; otherwise the result and message
						// reported are those of the last picture's answer.
						if (!suc)
							break;
					}
				} catch (Exception e) {
					Log.e("cardReg.reg", "img", e);
					logUtil.w(e);
					suc = false;
					msg = FAIL_MSG;
				}
				post(done, suc, msg);
			}
		}, "cardReg").start();
	}

	/** Sends the typed fields of CardRegInput for the store. */
	public static void reg(final String storeId, String bizId, String name, String ceo, String birthDay,
			String addr, String bizCat, String bizDetail, String tel, String hp, final cardRegDone done) {
		final String[][] fields = {
			{"bizid", bizId},
			{"name", name},
			{"ceo", ceo},
			{"birthday", birthDay},
			{"addr", addr},
			{"bizcat", bizCat},
			{"bizdetail", bizDetail},
			{"tel", tel},
			{"hp", hp},
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				String msg = null;
				try {
					StringBuilder body = new StringBuilder();
					for (String[] f : fields) {
						if (body.length() > 0)
							body.append('&');
						// Pairs are joined with '&' and each value is URL-encoded, with a null
						// value sent as empty, so a name of "A&B" is sent as name=A%26B.
						body.append(f[0]).append('=').append(enc(f[1]));
					}
					regResult r = parse(webClient.postForm(serverUrl(TEXT_PATH, storeId), body.toString()));
					suc = r.mSuc;
					msg = r.mMsg;
				} catch (Exception e) {
					Log.e("cardReg.reg", "text", e);
					logUtil.w(e);
					suc = false;
					msg = FAIL_MSG;
				}
				post(done, suc, msg);
			}
		}, "cardReg").start();
	}

	/**
	 * scheme://host[:port] of the office's web pages, then path, the rider's login and the store.
	 */
	private static String serverUrl(String path, String storeId) throws IOException {
		String page = Global.cfgData.wvData.NoticeView;
		if (page == null || page.length() < 1)
			throw new IOException("No web server in the settings.");
		// Only the scheme and authority of the configured page are kept; its path and query are
		// replaced by the given path, the login parameters and the store.
		URL u = new URL(page);
		return u.getProtocol() + "://" + u.getAuthority() + path + "?"
				+ Global.Login.getQueryString("id", "pw", true) + "&store=" + enc(storeId);
	}

	private static String extOf(String path) {
		// A dot counts only when it comes after the last '/', so a dot in a directory name gives
		// no extension; a null path gives an empty string.
		int dot = path != null ? path.lastIndexOf('.') : -1;
		int sep = path != null ? path.lastIndexOf('/') : -1;
		return dot > sep ? path.substring(dot) : "";
	}

	private static String enc(String v) throws IOException {
		return URLEncoder.encode(v != null ? v : "", "UTF-8");
	}

	/** The answer text as a regResult; an answer that is not one counts as a failure. */
	private static regResult parse(String xml) {
		// A null result and a parse error both end as a regResult with mSuc false and FAIL_MSG; a
		// readable answer without msg leaves mMsg null.
		regResult r = null;
		try {
			Serializer s = new Persister();
			r = s.read(regResult.class, new StringReader(xml), false);
		} catch (Exception e) {
			Log.e("cardReg.parse", "", e);
			logUtil.w(e);
		}
		if (r == null) {
			r = new regResult();
			r.mMsg = FAIL_MSG;
		}
		return r;
	}

	private static void post(final cardRegDone done, final boolean suc, final String msg) {
		// With no callback the result is dropped; otherwise onDone always runs on the main thread,
		// whichever thread finished the request.
		if (done == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				done.onDone(suc, msg);
			}
		});
	}
}

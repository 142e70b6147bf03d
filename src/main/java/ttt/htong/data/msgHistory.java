/*
 * Keeps the chat screen's sent messages in an XML file with Simple XML's Persister. load reads the
 * whole file into a new instance and removes blank entries. save writes a filtered copy that holds
 * only the non-blank entries. Both use UTF-8 and treat the file as the entire history, so each
 * save replaces everything that load read.
 */
package ttt.htong.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import nn.util.logUtil;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * The messages the rider has sent from the chat screen, kept as XML in a file of the app
 * (CrChatActivity: files dir + "/chatmsg"), oldest first, for picking one again.
 */
@Root(name = "msgHistory", strict = false)
public class msgHistory {
	/**
	 * Inline means each message is its own Msg element directly under the root. required=false
	 * lets a file without entries load; load then turns a null list into an empty one.
	 */
	@ElementList(entry = "Msg", inline = true, required = false)
	public ArrayList<String> Msg = new ArrayList<String>();

	public msgHistory() {
	}

	/**
	 * The history kept at path; null when there is none yet or the file cannot be read. Blank
	 * entries are dropped.
	 */
	public static msgHistory load(String path) {
		if (path == null) return null;
		File f = new File(path);
		if (!f.exists()) return null;
		Reader rd = null;
		try {
			rd = new InputStreamReader(new FileInputStream(f), "UTF-8");
			Serializer sz = new Persister();
			// The third argument false makes the read non-strict, so unknown elements in the file
			// are skipped instead of failing the load.
			msgHistory h = sz.read(msgHistory.class, rd, false);
			if (h.Msg == null) h.Msg = new ArrayList<String>();
			dropBlank(h.Msg);
			return h;
		} catch (Exception e) {
			logUtil.w("msgHistory.load " + path, e);
			return null;
		} finally {
			// Close errors are ignored because the result has already been decided by this point.
			if (rd != null) try { rd.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Writes the history to path, replacing the file. Blank entries (the chat screen puts an
	 * empty choice first in its list) are not written.
	 */
	public void save(String path) throws Exception {
		// A copy is written so the caller's list, which may start with a blank choice, stays
		// unchanged. For example, ["", "hi", " "] writes only hi.
		msgHistory out = new msgHistory();
		if (Msg != null) {
			for (String m : Msg) {
				if (m != null && m.trim().length() > 0) out.Msg.add(m);
			}
		}
		File f = new File(path);
		// Missing parent folders are made first, because FileOutputStream cannot create a file in
		// a folder that does not exist.
		if (f.getParentFile() != null && !f.getParentFile().exists()) f.getParentFile().mkdirs();
		// false opens the file for overwrite, not append, so old entries never survive a save.
		Writer wr = new OutputStreamWriter(new FileOutputStream(f, false), "UTF-8");
		try {
			new Persister().write(out, wr);
			wr.flush();
		} finally {
			wr.close();
		}
	}

	private static void dropBlank(ArrayList<String> list) {
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String m = it.next();
			// Iterator.remove deletes while walking the list without a
			// ConcurrentModificationException; null and whitespace-only entries both go.
			if (m == null || m.trim().length() == 0) it.remove();
		}
	}
}

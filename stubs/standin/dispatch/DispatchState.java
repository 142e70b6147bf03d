// Stand-in for the office's dispatch server (its in-memory state): accounts, stores and calls read
// from a small data file (data.xml beside this file), then changed by the requests the stand-in
// server (DispatchServer) takes. Nothing is written back to the file.
package standin.dispatch;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nn.srv.Ord;
import nn.srv.nrCfg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DispatchState {
	/** Time format of the calls (REG, ASTIME, PICKUPTIME, DONETIME); the app parses REG with it. */
	public static final String TIME_FMT = "yyyy-MM-dd HH:mm:ss.SSS";

	// ---- the data file ----

	@Root(name = "dispatch", strict = false)
	public static class Data {
		@Element(name = "srvinfo", required = false)
		public SrvInfo srvInfo = new SrvInfo();
		@Element(name = "cipher", required = false)
		public CipherCfg cipher = new CipherCfg();
		@Element(name = "office", required = false)
		public Office office = new Office();
		/** Settings sent to each rider after login (nrCfg as it travels, with dataType="32"). */
		@Element(name = "cfg", required = false)
		public nrCfg cfg = null;
		@ElementList(inline = true, entry = "account", type = Account.class, required = false)
		public List<Account> accounts = new ArrayList<Account>();
		@ElementList(inline = true, entry = "store", type = Store.class, required = false)
		public List<Store> stores = new ArrayList<Store>();
		@ElementList(inline = true, entry = "call", type = CallEntry.class, required = false)
		public List<CallEntry> calls = new ArrayList<CallEntry>();
	}

	/** What the server-info page says (nn.web.srvInfGs). */
	@Root(name = "srvinfo", strict = false)
	public static class SrvInfo {
		@Attribute(required = false)
		public boolean suc = true;
		@Attribute(required = false)
		public String msg = null;
		@Attribute(required = false)
		public String ver = "1.0";
		@Attribute(required = false)
		public int vercode = 1;
		@Attribute(required = false)
		public String newpkg = null;
		@Attribute(required = false)
		public String market = null;
		/** Dispatch ports listened on, from the settings' port on. */
		@Attribute(required = false)
		public int listen = 1;
	}

	/**
	 * Keys shared with the app. key and iv: the AES/CBC cipher of encrypted requests (GsCli2.getEnc:
	 * key GsCli2.EncKey2, iv Global.Config.getEncKey()). conKey: the nn.util.encoder key of the
	 * connection check (Global.encKey).
	 */
	@Root(name = "cipher", strict = false)
	public static class CipherCfg {
		@Attribute(required = false)
		public String key = "YOUR_AES_KEY_16B";
		@Attribute(required = false)
		public String iv = null;
		@Attribute(required = false)
		public String conKey = null;
	}

	/** The office and its rules. */
	@Root(name = "office", strict = false)
	public static class Office {
		@Attribute(required = false)
		public String seq = null;
		@Attribute(required = false)
		public String name = null;
		/** Taken from the rider's balance for each done call (a call's own fee wins). */
		@Attribute(required = false)
		public int fee = 0;
		/** Most calls a rider may hold undone; 0 for no limit. */
		@Attribute(required = false)
		public int maxAssign = 0;
		/** Least balance a rider needs to take a call. */
		@Attribute(required = false)
		public long minRemain = 0;
		/** nrPolicy: seconds between done-list requests, 0 for never. */
		@Attribute(required = false)
		public int doneRefresh = 0;
		@Attribute(required = false)
		public String policy = null;
	}

	@Root(name = "account", strict = false)
	public static class Account {
		@Attribute
		public String id;
		@Attribute(required = false)
		public String pw;
		@Attribute(required = false)
		public String name;
		@Attribute(required = false)
		public String hp;
		@Attribute(required = false)
		public int gsSeq = 0;
		/** Balance. */
		@Attribute(required = false)
		public long remain = 0;

		// last location report (nnLoc)
		public double lon, lat;
		public boolean locOn = false;
		public int locCount = 0;
	}

	@Root(name = "store", strict = false)
	public static class Store {
		@Attribute
		public String id;	// the code calls carry in FROMSEQ
		@Attribute(required = false)
		public String name;
		@Attribute(required = false)
		public String tel;
		@Attribute(required = false)
		public String hp;
		@Attribute(required = false)
		public String addr;
		@Attribute(required = false)
		public String gpsAddr1;
		@Attribute(required = false)
		public String gpsAddr2;
		@Attribute(required = false)
		public double lon;
		@Attribute(required = false)
		public double lat;
		// card payment info
		@Attribute(required = false)
		public String bizId;
		@Attribute(required = false)
		public String ceo;
		@Attribute(required = false)
		public String van;
		@Attribute(required = false)
		public String catId;
		@Attribute(required = false)
		public String van2;
		@Attribute(required = false)
		public String catId2;
		@Attribute(required = false)
		public String swipeMember;
		@Attribute(required = false)
		public String mmNo;	// member number at the VAN
		@Attribute(required = false)
		public String udId;	// seller id
	}

	/** One call of the data file: an nn.srv.Ord record, its rider (if taken) and when it arrives. */
	@Root(name = "call", strict = false)
	public static class CallEntry {
		/** Seconds after the first login that the call arrives (pushed as nrNew); 0: waiting from the start. */
		@Attribute(required = false)
		public int at = 0;
		/** Rider holding the call already (with ord's ASTIME, PICKUPTIME, DONETIME). */
		@Attribute(required = false)
		public String rider = null;
		/** Fee of this call; -1 takes the office's. */
		@Attribute(required = false)
		public int fee = -1;
		@Element(name = "ord")
		public Ord ord;
	}

	// ---- runtime ----

	/** A card / cash receipt approval record an app sent for a call. */
	public static class AuthRec {
		public String reqType;	// bcRequest, bcCancel, cashRequest, cashCancel
		public String authNo;
		public String authDate;
		public String cardNo;
		public String isName;
		public String acName;
		public String hal;
		public int total;
		public String van;
		public String rcptNo;

		public boolean isCard() {
			return "bcRequest".equalsIgnoreCase(reqType) || "bcCancel".equalsIgnoreCase(reqType);
		}

		public boolean isCancel() {
			return "bcCancel".equalsIgnoreCase(reqType) || "cashCancel".equalsIgnoreCase(reqType);
		}
	}

	/** A call and what the office knows about it beyond the Ord record. */
	public static class Call {
		public final Ord o;
		public String rider = null;		// account id holding it, null while waiting
		public int asSeq = 0;			// assignment sequence
		public boolean arrived = true;
		public int arriveAfter = 0;
		public boolean cancelled = false;
		public int fee = -1;
		public String seeUser = null;	// rider preempting it (SeeMode)
		public long seeAt = 0;
		public int storeInfoTries = 0;
		public final List<AuthRec> auths = new ArrayList<AuthRec>();
		public String askAssignUser = null;	// office asked this rider to take it
		public String askGsUser = null;		// office asked this rider to take it over
		public boolean askReceived = false;
		public Ord editPrev = null;		// the call before the office's last edit
		public int ppayPrice = 0;		// prepaid amount requested

		Call(Ord o) {
			this.o = o;
		}

		public boolean isDone() {
			return o.DONETIME != null && o.DONETIME.length() > 0;
		}

		public boolean isWaiting() {
			return arrived && !cancelled && rider == null;
		}

		public boolean heldBy(String user) {
			return user != null && user.equals(rider) && !cancelled;
		}
	}

	public final Data data;
	private final Map<Integer, Call> mCalls = new LinkedHashMap<Integer, Call>();
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	private int mAsSeq = 0;
	private int mMsgSeq = 0;

	/** Messages riders sent to the office (nnOfMsg): "user\ttime\ttext". */
	public final List<String> officeInbox = new ArrayList<String>();
	/** Office requests a rider refused (nnAnswer): "user\ttype\tordSeq". */
	public final List<String> refusals = new ArrayList<String>();

	private DispatchState(Data d) {
		data = d;
		if (data.srvInfo == null) data.srvInfo = new SrvInfo();
		if (data.cipher == null) data.cipher = new CipherCfg();
		if (data.office == null) data.office = new Office();
		if (data.cfg == null) data.cfg = new nrCfg();
		int gs = 0;
		for (Account a : data.accounts)
			gs = Math.max(gs, a.gsSeq);
		for (Account a : data.accounts) {
			if (a.gsSeq <= 0) a.gsSeq = ++gs;
			mAccounts.put(a.id, a);
		}
		String now = now();
		for (CallEntry ce : data.calls) {
			if (ce.ord == null) continue;
			Call c = addCall(ce.ord, ce.at <= 0, now);
			c.arriveAfter = Math.max(ce.at, 0);
			c.fee = ce.fee;
			if (ce.rider != null && ce.rider.length() > 0 && mAccounts.containsKey(ce.rider)) {
				c.rider = ce.rider;
				c.asSeq = ++mAsSeq;
				if (c.o.ASTIME == null) c.o.ASTIME = now;
			}
		}
	}

	/** Reads the data file text. */
	public static DispatchState load(String xml) throws Exception {
		Serializer sz = new Persister();
		return new DispatchState(sz.read(Data.class, new StringReader(xml), false));
	}

	public static String now() {
		return new SimpleDateFormat(TIME_FMT, Locale.KOREA).format(new Date());
	}

	/**
	 * Takes a call into the state: gives it a sequence when it has none, stamps REG when it arrives
	 * now, fills the office.
	 */
	public Call addCall(Ord o, boolean arrivedNow, String now) {
		if (o.nSEQ <= 0 && o.SEQ != null) {
			try {
				o.nSEQ = Integer.parseInt(o.SEQ.trim());
			} catch (NumberFormatException e) {
				o.nSEQ = 0;
			}
		}
		if (o.nSEQ <= 0 || mCalls.containsKey(o.nSEQ)) {
			int max = 1000;
			for (Integer k : mCalls.keySet())
				max = Math.max(max, k);
			o.nSEQ = max + 1;
		}
		o.SEQ = String.valueOf(o.nSEQ);
		if (o.ADDRSEQ <= 0) o.ADDRSEQ = o.nSEQ;
		if (o.mOfcSeq == null) o.mOfcSeq = data.office.seq;
		if (o.mOfcName == null) o.mOfcName = data.office.name;
		if (arrivedNow && (o.REG == null || o.REG.length() == 0)) o.REG = now;
		Call c = new Call(o);
		c.arrived = arrivedNow;
		mCalls.put(o.nSEQ, c);
		return c;
	}

	public Call call(int seq) {
		return mCalls.get(seq);
	}

	public List<Call> calls() {
		return new ArrayList<Call>(mCalls.values());
	}

	public Account account(String id) {
		return id != null ? mAccounts.get(id) : null;
	}

	public Account accountBySeq(int gsSeq) {
		for (Account a : mAccounts.values())
			if (a.gsSeq == gsSeq) return a;
		return null;
	}

	public List<Account> accounts() {
		return new ArrayList<Account>(mAccounts.values());
	}

	public int nextAsSeq() {
		return ++mAsSeq;
	}

	public int nextMsgSeq() {
		return ++mMsgSeq;
	}

	/** Fee of a done call. */
	public int feeOf(Call c) {
		return c.fee >= 0 ? c.fee : data.office.fee;
	}

	/** The store of a call: by its store code, else by its store name. */
	public Store storeOf(Ord o) {
		if (o == null) return null;
		for (Store s : data.stores)
			if (o.FROMSEQ != null && o.FROMSEQ.equals(s.id)) return s;
		for (Store s : data.stores)
			if (o.FROM != null && o.FROM.equals(s.name)) return s;
		return null;
	}

	public Store storeByName(String name) {
		for (Store s : data.stores)
			if (name != null && name.equals(s.name)) return s;
		return null;
	}

	/** Calls waiting for a rider, with WAIT as seconds since REG. */
	public List<Ord> waiting() {
		List<Ord> l = new ArrayList<Ord>();
		for (Call c : mCalls.values())
			if (c.isWaiting()) l.add(withWait(c.o));
		return l;
	}

	/** Undone calls the rider holds. */
	public List<Ord> held(String user) {
		List<Ord> l = new ArrayList<Ord>();
		for (Call c : mCalls.values())
			if (c.heldBy(user) && !c.isDone()) l.add(withWait(c.o));
		return l;
	}

	public int heldCount(String user) {
		return held(user).size();
	}

	/** Done calls of the rider whose done day is within start..end (y-M-d, padded or not; other text: no bound). */
	public List<Ord> done(String user, String start, String end) {
		List<Ord> l = new ArrayList<Ord>();
		for (Call c : mCalls.values())
			if (c.heldBy(user) && c.isDone() && inPeriod(c.o.DONETIME, start, end)) l.add(c.o);
		return l;
	}

	/** Every undone assigned call of the office. */
	public List<Ord> allAssigned() {
		List<Ord> l = new ArrayList<Ord>();
		for (Call c : mCalls.values())
			if (c.rider != null && !c.cancelled && !c.isDone()) l.add(withWait(c.o));
		return l;
	}

	/** Sequence of the newest waiting call, 0 for none. */
	public int newestWaiting() {
		int n = 0;
		for (Call c : mCalls.values())
			if (c.isWaiting()) n = Math.max(n, c.o.nSEQ);
		return n;
	}

	private Ord withWait(Ord o) {
		try {
			long reg = new SimpleDateFormat(TIME_FMT, Locale.KOREA).parse(o.REG).getTime();
			o.WAIT = (int)Math.max(0, (System.currentTimeMillis() - reg) / 1000);
		} catch (Exception e) {
			// REG missing or in another form: WAIT stays as it is
		}
		return o;
	}

	/** True when time's day (its first 10 characters) is within start..end, bounds that are days. */
	public static boolean inPeriod(String time, String start, String end) {
		if (time == null || time.length() < 10) return false;
		String day = time.substring(0, 10), from = day(start), to = day(end);
		if (from != null && day.compareTo(from) < 0) return false;
		if (to != null && day.compareTo(to) > 0) return false;
		return true;
	}

	/** A day as the app writes it (y-M-d, "2025-3-14") or padded, in the padded form; null for other text. */
	private static String day(String s) {
		if (s == null || !s.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return null;
		String[] p = s.trim().split("-");
		return String.format(Locale.ROOT, "%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
	}

	/** A deep copy of a call record (through its XML form). */
	public static Ord copy(Ord o) {
		try {
			Serializer sz = new Persister();
			StringWriter sw = new StringWriter();
			sz.write(o, sw);
			return sz.read(Ord.class, new StringReader(sw.toString()), false);
		} catch (Exception e) {
			throw new IllegalStateException("copy of call " + o.nSEQ, e);
		}
	}
}

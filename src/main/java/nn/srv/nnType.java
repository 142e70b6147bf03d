/*
 * Message type codes shared by both sides: nnData.desr and nrData.desr switch on the same int
 * constants to pick a request or a reply class. Each value must stay unique, since a duplicate
 * would make those switch statements fail to compile.
 */
package nn.srv;

public class nnType {
	/**
	 * Main codes run from 1 to 60 with no gaps; new codes must not collide with the Req values 100
	 * to 102.
	 */
	public final static int LOGIN = 1;
	public final static int REQ = 2;
	public final static int ASSIGN = 3;
	public final static int ORD = 4;
	public final static int DONE = 5;
	public final static int ESTM = 6;
	public final static int ADDRREQ = 7;
	/**
	 * NEW and NOTICE have a case only in nrData.desr and ADDREDIT in neither, so nnData.desr
	 * returns null for them.
	 */
	public final static int ADDREDIT = 8;
	public static final int REMAIN = 9;
	public final static int CON = 10;
	public final static int NEW = 11;
	public final static int RELOGIN = 12;
	public final static int NOTICE = 13;
	public final static int CANCEL = 14;
	public final static int ASKGSCHANGE = 15;
	public final static int GSCHANGE = 16;
	public final static int CHGSTATE = 17;
	public final static int ASKASSIGN = 18;
	public final static int MSGREQ = 19;
	public final static int OFMSG = 20;
	public final static int ANSWER = 21; 
	public final static int PW = 22; 
	public final static int GSTPAY = 23;
	public final static int ALIVE = 24;
	public final static int PPAYREQ = 25;

	public final static int CARDPAY = 26;
	public final static int ORDPRICE = 27;
	public final static int ASCANCEL = 28;
	public final static int PICKUP = 29;
	public final static int CDAUTHINFO = 30;
	public final static int CDSTOREINFO = 31;
	public final static int CFG = 32;
	public final static int LOC = 33;
	public final static int STOPGPS = 34;
	public final static int STARTGPS = 35;
	public final static int ASKASSIGNCANCEL = 36;
	public final static int CHECKRECV = 37;
	public final static int ORDDELAY = 38;
	public final static int CRMSG = 39;
	public final static int OFCSTATE = 40;
	public final static int LOGOUT = 41;
	public final static int CDAUTHINFO2 = 42;
	public final static int CDSTOREINFO2 = 43;
	public final static int LOOKUP = 44;
	public final static int WORK = 45;
	public final static int PPAYCANCEL = 46;
	public final static int ALLAS = 47;
	public final static int RECEIPT = 48;
	public final static int POLICYINFO = 49;
	public final static int MODIFY = 50;
	public final static int EDITCALL = 51;
	public final static int CHKLASTCD = 52;
	public final static int CDSTOREINFO3 = 53;
	public final static int CDAUTHINFO3 = 54;
	public final static int CDAUTHRETRY = 55;
	public final static int STORELIST = 56;
	public final static int CALLEDIT = 57;
	public final static int CASHPROC = 58;
	public final static int CANCELDONE = 59;
	public final static int SEE = 60;

	/**
	 * Short text codes for the first eighteen types, paired by name with the ints above; they are
	 * not final, so they can be reassigned at run time.
	 */
	public static String sLOGIN = "LG"; 
	public static String sREQ = "RQ"; 
	public static String sASSIGN = "AS"; 
	public static String sORD = "ORD"; 
	public static String sDONE = "DN"; 
	public static String sESTM = "ES"; 
	public static String sADDRREQ = "AR"; 
	public static String sADDREDIT = "AE"; 
	public static String sREMAIN = "RM"; 
	public static String sCON = "CN"; 
	public static String sNEW = "NW"; 
	public static String sRELOGIN = "RLG"; 
	public static String sNOTICE = "NOT"; 
	public static String sCANCEL = "CC"; 
	public static String sASKGSCHANGE = "GCA"; 
	public static String sGSCHANGE = "GCH"; 
	public static String sCHGSTATE = "CST"; 
	public static String sASKASSIGN = "AAS"; 

	/**
	 * List request codes kept apart from the main range; each desr maps all three to one class
	 * (nnReq or nrOrdList), so the exact kind is read from dataType afterwards.
	 */
	static public class Req
	{
		public final static int ORDLIST = 100;	//리스트 요청
		public final static int COMPLETE = 101;	//완료목록 요청
		public final static int DELIVERY = 102;	//현재 배송중 요청

		public static String sORDLIST = "ORDLIST";	//주문리스트 요청
		public static String sCOMPLETE = "COMPLETE";
		public static String sDELIVERY = "DELIVERY";
	}
}

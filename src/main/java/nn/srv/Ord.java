/*
 * Order record exchanged as XML through Simple XML, carrying customer, address, GPS, payment and
 * status fields plus a list of crMsg messages. Every element is optional on read, so absent tags
 * keep Java defaults or the initial values set here. The long constructor fills the fields from
 * given values, addCrMsg grows the message list without repeats, and lastStMsg and fullDestAddr
 * derive display text from the stored fields.
 */
package nn.srv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nn.com.changeState;
import nn.com.crMsg;
import nn.com.crMsgType;
import nn.com.payState;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root
public class Ord
{
	@Element(required = false)
	public String REG;
	@Element(required = false)
	public String CRNAME;
	@Element(required = false)
	public String CRHP;
	@Element(required = false)
	public String CNT;
	@Element(required = false)
	public int WAIT = 0;
	@Element(required = false)
	public boolean CARD = false;
	@Element(required = false)
	public int PRICE;
	/**
	 * Status fields start at none, so an order read without these tags still has a non-null state.
	 */
	@Element(required = false)
	public changeState PICKUP = changeState.none;
	@Element(required = false)
	public changeState READY = changeState.none;
	@Element(required = false)
	public changeState DELIVERY = changeState.none;
	@Element(required = false)
	public String DONETIME;
	@Element(required = false)
	public String MSG = null;
	@Element(required = false)
	public boolean PACK = false;
	@Element(required = false)
	public payState CHARGE = payState.none;
	@Element(required = false)
	public boolean PPAY = false;
	@Element(required = false)
	public boolean PAYORD = false;	//전자결재 여부
    /**
     * Numeric copy of SEQ, set only by the long constructor; the default constructor leaves it 0.
     */
    @Element(required = false)
    public int nSEQ;

    @Element(required = false)
    public String SEQ;
    @Element(required = false)
    public String FROM;
    @Element(required = false)
    public String TO;
    @Element(required = false)
    public int ADDRSEQ;
    @Element(required = false)
    public String FROMADDR;
    @Element(required = false)
    public String FROMHP;
    @Element(required = false)
    public String FROMTEL;
    @Element(required = false)
    public String TOTEL;
    @Element(required = false)
    public String BIZID;
    @Element(required = false)
    public String ASTIME;
    @Element(required = false)
    public String PICKUPTIME;
    @Element(required = false)
    public String GSARRIVE;
    @Element(required = false)
    public long PAY;	//결재 금액
    
    @Element(required = false)
    public String mGpsSido;
    @Element(required = false)
    public String mGpsGuGun;
    @Element(required = false)
    public String mGpsDong;
    @Element(required = false)
    public String mGpsBunji;
    @Element(required = false)
    public String mGpsDetail;
    @Element(required = false)
    public double mDist;	//거리
    @Element(required = false)
    public double mGstLon;
    @Element(required = false)
    public double mGstLat;
    @Element(required = false)
    public double mStoreLon;
    @Element(required = false)
    public double mStoreLat;
    @Element(required = false)
    public String mNewAddr;		//도로명 주소
    @Element(required = false)
    public int mSeeGs = 0;			//선점한 가맹점
    @Element(required = false)
    public String mSeeTime;		//선점한 시간
    /**
     * Transient, so never written to or read from XML; it is false on each deserialized copy.
     */
    @Transient
    public boolean mHide;	//표시안함

    /**
     * Stays null until a list is read from XML, passed to the constructor or created by addCrMsg.
     */
    @ElementList(required = false)
    public List<crMsg> mCrMsg;

    @Element(required = false)
    public boolean mOnPay;	//온라인 결제여부
    @Element(required = false)
    public String mOfcName;	//사무실 코드명
    @Element(required = false)
    public String mOfcSeq;	//사무실 코드
    @Element(required = false)
    public String mVanInfo;	//밴 정보
    
    @Element(required = false)
    public String mPapId;	//앱 아이디
    @Element(required = false)
    public String mPikupEstm;	//픽업 소요시간 : 접수 ~ 준비완료까지 시간
    @Element(required = false)
    public String mBizpayId;	//비즈페이 카드번호
    @Element(required = false)
    public int mGsCash;		//가맹점 적립금 금액
    @Element(required = false)
    public int mStoreCash;		//가맹점 적립금 금액
    @Element(required = false)
    public String FROMSEQ;

    @Element(required = false)
    public String mB2B;

    public Ord() {}
    
    public Ord(String seq, String from, String to, int Wait, int AddrSeq, String fromAddr, String fromHp, String fromTel, String toTel, boolean payOrd, String bizId, String asTime, String pickupTime, String gsArrive, long pay, String gpsSido, String gpsGuGun, String gpsDong, String gpsBunji, String gpsDetail, String newAddr, double dist, double lon, double lat, double storeLon, double storeLat, List<crMsg> crMsg, boolean onPay, String ofcName, String ofcSeq, String vanInfo, boolean ppay, String papId, String pikupEstm, String bizpayId, int gsCash, int storeCash, String fromSeq, String b2bYn)
    {
        // Integer.parseInt throws NumberFormatException when seq is null or not a decimal integer,
        // so construction fails before any field is set; e.g. "1024" gives nSEQ 1024 and SEQ
        // "1024".
        nSEQ = Integer.parseInt(seq);
    	SEQ = seq;	FROM = from;	TO = to; WAIT = Wait; ADDRSEQ = AddrSeq; FROMADDR = fromAddr; FROMHP = fromHp; FROMTEL = fromTel; TOTEL = toTel;
    	PAYORD = payOrd; BIZID = bizId; ASTIME = asTime; PICKUPTIME = pickupTime; GSARRIVE = gsArrive; PAY = pay;
    	mGpsSido = gpsSido;
    	mGpsGuGun = gpsGuGun;
    	mGpsDong = gpsDong;
    	mGpsBunji = gpsBunji;
    	mGpsDetail = gpsDetail;
    	mDist = dist; mGstLon = lon; mGstLat = lat; mStoreLon = storeLon; mStoreLat = storeLat;
    	mNewAddr = newAddr;
    	// The caller's list reference is stored as given, so later changes to that list show up in
    	// this order.
    	mCrMsg = crMsg;
    	mOnPay = onPay;
    	mOfcName = ofcName;
    	mOfcSeq = ofcSeq;
    	mVanInfo = vanInfo;
    	PPAY = ppay;
    	mPapId = papId;
    	mPikupEstm = pikupEstm;
    	mBizpayId = bizpayId;
    	mGsCash = gsCash;
    	mStoreCash = storeCash;
    	FROMSEQ = fromSeq;
    	mB2B = b2bYn;
    }
    
    @Override
    public String toString()
    {
    	// Null fields print as "null", e.g. FROM "A", TO null, CNT "2" gives "A - null - 2".
    	return FROM + " - " + TO + " - " + CNT;
    }
    
    /**
     * A null msg is ignored, and a message whose mSeq matches one already stored is dropped, so
     * the first copy is kept.
     */
    public void addCrMsg(crMsg msg)
    {
    	if(msg != null)
    	{
    		// Created lazily so orders read without a message list can still take messages.
    		if(mCrMsg == null)
    			mCrMsg = new ArrayList<crMsg>();
    		
    		// skip messages that are already in the list
    		for(crMsg crm : mCrMsg)
    		{
    			if(crm.mSeq == msg.mSeq)
    				return;
    		}
    		
			mCrMsg.add(msg);
    	}
    }
    
    public String lastStMsg()
    {
    	String msg = null;
    	if(mCrMsg != null)
    	{
    		// Walks from the end so the latest st2cr message wins; returns null when the list is
    		// null, empty or has no st2cr entry.
    		for(int i = mCrMsg.size() - 1; i >= 0; i--)
    		{
    			crMsg cmsg = mCrMsg.get(i);
    			if(cmsg.mType == crMsgType.st2cr)
    			{
    				msg = cmsg.mMsg;
    				break;
    			}
    		}
    	}
    	return msg;
    }

    public String fullDestAddr()
    {
    	String ret = null;
    	
    	// Without a non-empty bunji the result is null even if the other parts are set.
    	if(mGpsBunji != null && mGpsBunji.length() > 0)
    	{
    		// The dong part is left out only when null; e.g. Sido "S", GuGun "G", Dong null, Bunji
    		// "12" gives "S G 12". A null sido or gugun prints as "null".
    		ret = mGpsSido + " " + mGpsGuGun + (mGpsDong != null ? " " + mGpsDong : "") + " " + mGpsBunji;
    	}
    	return ret;
    }
}

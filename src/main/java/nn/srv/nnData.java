/*
 * Base for request messages, each a subclass told apart by the dataType XML attribute. desr reads
 * that attribute from the raw XML first, then picks the matching subclass and lets Simple XML
 * build it; toString does the reverse and writes the object as XML. A failed parse gives null, and
 * a failed write gives null with the exception kept in mExp.
 */
package nn.srv;

import java.io.StringReader;
import java.io.StringWriter;

import nn.com.xmlProto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public abstract class nnData {
    /**
     * Subclass constructors set this to a code from nnType; desr relies on it to choose the class
     * when reading back.
     */
    @Attribute
    public int dataType = 0;
    
	/**
	 * Per instance, set only by toString when writing fails.
	 */
	protected Exception mExp;

    public static nnData desr(String data)
    {
    	nnData d = null;
    	
    	// The fallback passed here is 0, and 0 matches no case below, so d stays null for XML
    	// without a usable dataType.
    	int nt = xmlProto.findAttrInt(data, null, "dataType", 0);
    	
    	try
    	{
    		StringReader rd = new StringReader(data);
    		Serializer s = new Persister();
    		switch(nt)
    		{
    		case nnType.LOGIN:
    			// The false argument turns off strict mode, so XML elements the class does not
    			// declare are ignored instead of failing the read.
    			d = s.read(nnLogin.class, rd, false);
    			break;
    		case nnType.REQ:
    			d = s.read(nnReq.class, rd, false);
    			break;
    		case nnType.ASSIGN:
    			d = s.read(nnAssign.class, rd, false);
    			break;
    		case nnType.ORD:
    			d = s.read(nnOrd.class, rd, false);
    			break;
    		case nnType.DONE:
    			d = s.read(nnDone.class, rd, false);
    			break;
    		case nnType.ESTM:
    			d = s.read(nnEstm.class, rd, false);
    			break;
    		case nnType.ADDRREQ:
    			d = s.read(nnAddrReq.class, rd, false);
    			break;
    		case nnType.REMAIN:
    			d = s.read(nnRemain.class, rd, false);
    			break;
    		case nnType.CON:
    			d = s.read(nnCon.class, rd, false);
    			break;
    		case nnType.RELOGIN:
    			d = s.read(nnReLogin.class, rd, false);
    			break;
    		case nnType.GSCHANGE:
    			d = s.read(nnGsChange.class, rd, false);
    			break;
    		case nnType.CHGSTATE:
    			d = s.read(nnStateChange.class, rd, false);
    			break;
    		case nnType.MSGREQ:
    			d = s.read(nnMsgReq.class, rd, false);
    			break;
    		case nnType.OFMSG:
    			d = s.read(nnOfMsg.class, rd, false);
    			break;
    		case nnType.ANSWER:
    			d = s.read(nnAnswer.class, rd, false);
    			break;
    		case nnType.PW:
    			d = s.read(nnPw.class, rd, false);
    			break;
    		case nnType.ALIVE:
    			d = s.read(nnAlive.class, rd, false);
    			break;
    		case nnType.PPAYREQ:
    			d = s.read(nnPpayReq.class, rd, false);
    			break;
    		case nnType.CARDPAY:
    			d = s.read(nnCardPay.class, rd, false);
    			break;
    		case nnType.ORDPRICE:
    			d = s.read(nnOrdPrice.class, rd, false);
    			break;
    		case nnType.ASCANCEL:
    			d = s.read(nnAsCancel.class, rd, false);
    			break;
    		case nnType.PICKUP:
    			d = s.read(nnPickup.class, rd, false);
    			break;
    		case nnType.CDAUTHINFO:
    			d = s.read(nnCdAuthInfo.class, rd, false);
    			break;
    		case nnType.CDSTOREINFO:
    			d = s.read(nnCdStoreInfo.class, rd, false);
    			break;
    		case nnType.LOC:
    			d = s.read(nnLoc.class, rd, false);
    			break;
    		case nnType.CHECKRECV:
    			d = s.read(nnCheckRecv.class, rd, false);
    			break;
    		case nnType.CRMSG:
    			d = s.read(nnMsg.class, rd, false);
    			break;
    		case nnType.CDAUTHINFO2:
    			d = s.read(nnCdAuthInfo2.class, rd, false);
    			break;
    		case nnType.CDSTOREINFO2:
    			d = s.read(nnCdStoreInfo2.class, rd, false);
    			break;
    		case nnType.CDSTOREINFO3:
    			d = s.read(nnCdStoreInfo3.class, rd, false);
    			break;
    		case nnType.CDAUTHINFO3:
    			d = s.read(nnCdAuthInfo3.class, rd, false);
    			break;
    		case nnType.CDAUTHRETRY:
    			d = s.read(nnCdAuthRetry.class, rd, false);
    			break;
    		case nnType.LOOKUP:
    			d = s.read(nnLookup.class, rd, false);
    			break;
    		case nnType.RECEIPT:
    			d = s.read(nnReceipt.class, rd, false);
    			break;

    		// The three list request codes (100 to 102) all decode as nnReq; the dataType
    		// attribute keeps the exact code.
    		case nnType.Req.ORDLIST:
    		case nnType.Req.COMPLETE:
    		case nnType.Req.DELIVERY:
    			d = s.read(nnReq.class, rd, false);
    			break;

    		case nnType.PPAYCANCEL:
    			d = s.read(nnPpayCancel.class, rd, false);
    			break;
    			
    		case nnType.CHKLASTCD:
    			d = s.read(nnChkLastCd.class, rd, false);
    			break;
    			
    		case nnType.STORELIST:
    			d = s.read(nnStoreList.class, rd, false);
    			break;
    		
    		case nn.srv.nnType.CALLEDIT:	// 57
    			d = s.read(nnCallEdit.class, rd, false);
    			break;
    		case nn.srv.nnType.CASHPROC:	// 58
    			d = s.read(nnCashProc.class, rd, false);
    			break;
    		case nn.srv.nnType.CANCELDONE:	// 59
    			d = s.read(nnCancelDone.class, rd, false);
    			break;
    		case nn.srv.nnType.SEE:	//60.선점
    			d = s.read(nnSee.class, rd, false);
    			break;
    		}
    	}
    	catch(Exception e)
    	{
    	}

    	// Null for codes with no case here, such as ADDREDIT or NEW, and for any parse failure,
    	// since the catch above discards the exception.
    	return d;
    }

    /**
     * Returns the dataType code as set by the constructor or read from XML.
     */
    public int getType()
    {
    	return dataType;
    }

    @Override
    public String toString()
    {
    	// Stays null when Simple XML cannot write the object; the cause is then in mExp.
    	String xml = null;
		StringWriter sw = new StringWriter();
		try
		{
	    	Serializer sz = new Persister();
	    	sz.write(this, sw);
			xml = sw.toString();
		}
		catch(Exception ep)
		{
			mExp = ep;
		}
		return xml;
    }
}

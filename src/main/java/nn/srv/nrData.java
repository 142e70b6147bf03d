/*
 * Base for server replies, which travel as XML framed with a length prefix. Subclasses set
 * dataType to an nnType code; toString writes the object with Simple XML, getUtfBytes and
 * getUtfBuffer wrap that XML in a 4-byte length frame, and desr turns received XML back into the
 * matching subclass. Failures in toString and desr are kept in the static mExp, read through
 * getException.
 */
package nn.srv;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import nn.com.xmlProto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public abstract class nrData {
    @Attribute
    public int dataType;
    
    /**
     * Static, so one slot holds the latest failure from any instance or thread; a later success
     * does not clear it.
     */
    protected static Exception mExp;

    @Override
	public String toString()
    {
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
		
		// Null when writing fails; the exception is then in mExp.
		return xml;
    }

	// length-prefixed (4-byte int) payload
	public byte[] getUtfBytes()
    {
    	// The object must serialize, since a null xml makes getBytes throw NullPointerException.
    	// getBytes() here uses the platform default charset, while getUtfBuffer always encodes
    	// UTF-8.
    	String xml = toString();
    	byte[] byData = xml.getBytes();
    	
    	// The frame is a 4-byte big-endian length followed by the bytes. e.g. 10 bytes of XML give
    	// a 14-byte frame starting 00 00 00 0A.
    	// a heap buffer: a direct one has no array for array() to return
    	ByteBuffer buff = ByteBuffer.allocate(byData.length + 4);
    	buff.putInt(byData.length);
    	buff.put(byData);
    	((Buffer) buff).flip();
    	
    	return buff.array();
    }

	/**
	 * Builds the same frame as getUtfBytes, but always UTF-8 encoded and in a direct buffer
	 * flipped for reading (position 0, limit at the frame end). A null toString result makes
	 * getBytes throw inside the try, so the method then returns null.
	 */
	public ByteBuffer getUtfBuffer()
    {
    	byte[] byData = null;
    	try
    	{
        	String xml = toString();
    		byData = xml.getBytes("UTF-8");
    	}
    	catch(Exception ep)
    	{
    	}
    	
    	ByteBuffer buff = null;

    	if(byData != null)
    	{
    		buff = ByteBuffer.allocateDirect(byData.length + 4);
    		// The prefix counts encoded bytes, not characters: a 3-character Korean string takes 9
    		// UTF-8 bytes, so the frame is 13 bytes.
    		buff.putInt(byData.length);
    		buff.put(byData);
    		((Buffer) buff).flip();
    	}
    	return buff;
    }

    
	/**
	 * Counterpart of nnData.desr for replies: reads dataType from the raw text, then lets Simple
	 * XML build the class for that code with strict mode off, so undeclared elements are skipped.
	 * Unlisted codes give null without touching mExp; parse errors give null and set mExp.
	 */
	public static nrData desr(String data)
    {
    	nrData d = null;
    	
    	// The fallback 0 matches no case, so XML without a usable dataType yields null.
    	int nt = xmlProto.findAttrInt(data, null, "dataType", 0);
    	try
    	{
    		StringReader rd = new StringReader(data);
    		Serializer s = new Persister();
    		switch(nt)
    		{
    		case nnType.LOGIN:
    			d = s.read(nrLogin.class, rd, false);
    			break;
    		case nnType.ASSIGN:
    			d = s.read(nrAssign.class, rd, false);
    			break;
    		case nnType.ORD:
    			d = s.read(nrOrd.class, rd, false);
    			break;
    		case nnType.DONE:
    			d = s.read(nrDone.class, rd, false);
    			break;
    		case nnType.ESTM:
    			d = s.read(nrEstm.class, rd, false);
    			break;
    		case nnType.ADDRREQ:
    			d = s.read(nrAddrReq.class, rd, false);
    			break;
    		case nnType.REMAIN:
    			d = s.read(nrRemain.class, rd, false);
    			break;
    		case nnType.CON:
    			d = s.read(nrCon.class, rd, false);
    			break;
    		case nnType.NEW:
    			d = s.read(nrNew.class, rd, false);
    			break;
    		case nnType.RELOGIN:
    			d = s.read(nrReLogin.class, rd, false);
    			break;
    		case nnType.NOTICE:
    			d = s.read(nrNotice.class, rd, false);
    			break;
    		case nnType.ASKGSCHANGE:
    			d = s.read(nrAskGsChange.class, rd, false);
    			break;
    		case nnType.GSCHANGE:
    			d = s.read(nrGsChange.class, rd, false);
    			break;
    		case nnType.CHGSTATE:
    			d = s.read(nrStateChange.class, rd, false);
    			break;
    		case nnType.ASKASSIGN:
    			d = s.read(nrAskAssign.class, rd, false);
    			break;
    		case nnType.PW:
    			d = s.read(nrPw.class, rd, false);
    			break;
    		case nnType.GSTPAY:
    			d = s.read(nrGstPay.class, rd, false);
    			break;
    		case nnType.ALIVE:
    			d = s.read(nrAlive.class, rd, false);
    			break;
    		case nnType.PICKUP:
    			d = s.read(nrPickup.class, rd, false);
    			break;
    		case nnType.CDSTOREINFO:
    			d = s.read(nrCdStoreInfo.class, rd, false);
    			break;
    		case nnType.CFG:
    			d = s.read(nrCfg.class, rd, false);
    			break;
    		case nnType.STOPGPS:
    			d = s.read(nrStopGps.class, rd, false);
    			break;
    		case nnType.STARTGPS:
    			d = s.read(nrStartGps.class, rd, false);
    			break;
    		case nnType.ASKASSIGNCANCEL:
    			d = s.read(nrAskAssignCancel.class, rd, false);
    			break;
    		case nnType.CRMSG:
    			d = s.read(nrMsg.class, rd, false);
    			break;
    		case nnType.OFCSTATE:
    			d = s.read(nrOfcState.class, rd, false);
    			break;
    		case nnType.LOGOUT:
    			d = s.read(nrLogout.class, rd, false);
    			break;
    		case nnType.CDSTOREINFO2:
    			d = s.read(nrCdStoreInfo2.class, rd, false);
    			break;
    		case nnType.LOOKUP:
    			d = s.read(nrLookup.class, rd, false);
    			break;
    		case nnType.WORK:
    			d = s.read(nrWork.class, rd, false);
    			break;
    		case nnType.PPAYCANCEL:
    			d = s.read(nrPpayCancel.class, rd, false);
    			break;
    		case nnType.ALLAS:
    			d = s.read(nrAllAs.class, rd, false);
    			break;
    		case nnType.RECEIPT:
    			d = s.read(nrReceipt.class, rd, false);
    			break;
    		case nnType.POLICYINFO:
    			d = s.read(nrPolicy.class, rd, false);
    			break;
    		case nnType.MODIFY:
    			d = s.read(nrModify.class, rd, false);
    			break;
    		case nnType.EDITCALL:
    			d = s.read(nrEditCall.class, rd, false);
    			break;
    		case nnType.CHKLASTCD:
    			d = s.read(nrChkLastCd.class, rd, false);
    			break;

    			case nnType.CDSTOREINFO3:
        			d = s.read(nrCdStoreInfo3.class, rd, false);
        			break;
        			case nnType.CDAUTHINFO3:
            			d = s.read(nrCdAuthInfo3.class, rd, false);
            			break;
            			case nnType.CDAUTHRETRY:
                			d = s.read(nrCdAuthRetry.class, rd, false);
                			break;

                			
    			case nnType.STORELIST:
        			d = s.read(nrStoreList.class, rd, false);
        			break;
    			case nnType.CALLEDIT:
        			d = s.read(nrCallEdit.class, rd, false);
        			break;
    			
    			case nnType.CASHPROC:
        			d = s.read(nrCashProc.class, rd, false);
        			break;

				case nn.srv.nnType.CANCELDONE:	// 59
					d = s.read(nrCancelDone.class, rd, false);
					break;
				case nn.srv.nnType.SEE:	//60.선점
					d = s.read(nrSee.class, rd, false);
					break;

				// All three list request codes decode to nrOrdList.
				case nnType.Req.ORDLIST:
				case nnType.Req.COMPLETE:
				case nnType.Req.DELIVERY:
					d = s.read(nrOrdList.class, rd, false);
					break;
			}
    	}
    	catch(Exception e)
    	{
    		mExp = e;
    	}

    	return d;
    }
	
	/**
	 * Returns the last failure recorded by toString or desr in any instance, or null if none has
	 * happened yet.
	 */
	public static Exception getException()
	{
		return mExp;
	}
}

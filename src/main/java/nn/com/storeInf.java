/*
 * Holds one store record that Simple XML fills from a reply, each field read from the element of
 * the same name. Every element is optional, so a missing one leaves text null and the coordinates
 * 0.
 */
package nn.com;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One store of the office, as the store list reply carries it.
 */
@Root
public class storeInf {
	@Element(required = false)
	public String mId;		// store code, the value orders carry in FROMSEQ
	@Element(required = false)
	public String mName;	// store name
	@Element(required = false)
	public String mTel;		// phone
	@Element(required = false)
	public String mHp;		// mobile phone
	@Element(required = false)
	public String mAddr;	// address as the store wrote it
	@Element(required = false)
	public String mGpsAddr1;	// official address, first part
	@Element(required = false)
	public String mGpsAddr2;	// official address, second part
	@Element(required = false)
	public double mLon;		// longitude, 0 when unknown
	@Element(required = false)
	public double mLat;		// latitude, 0 when unknown

	/**
	 * Simple XML builds the object through this no-argument form before setting fields.
	 */
	public storeInf() {}
}

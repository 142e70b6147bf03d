/*
 * Builds the ADDRREQ message that proposes a corrected address. All fields are optional XML
 * elements, so a null mNewAddr is left out of the written XML.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 주소수정: proposes a corrected destination address
@Root
public class nnAddrReq extends nnData {
	@Element(required = false)
	public int mAddrSeq;	// address sequence of the order
	@Element(required = false)
	public String mAddr;	// address as typed
	@Element(required = false)
	public String mNewAddr;	// road-name address, may be null

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to ADDRREQ.
	 */
	public nnAddrReq() {
		dataType = nnType.ADDRREQ;
	}

	public nnAddrReq(int addrSeq, String addr, String newAddr) {
		dataType = nnType.ADDRREQ;

		// The values are stored as given; nothing checks addrSeq or the strings.
		mAddrSeq = addrSeq;
		mAddr = addr;
		mNewAddr = newAddr;
	}
}

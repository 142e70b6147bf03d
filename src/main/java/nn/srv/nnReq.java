/*
 * Requests one order list. The kind travels as text in mReq, and the two-argument constructor also
 * turns that text into a numeric dataType through toType, so the message can be told apart by code
 * as well as by text. A message read back keeps whatever dataType it carried.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// 리스트 요청: asks for one of the order lists (new, done, in delivery)
@Root
public class nnReq extends nnData {
	@Element(required = false)
	public String mReq;	// request kind as text: nnType.Req.sORDLIST, sCOMPLETE or sDELIVERY
	@Element(required = false)
	public String mParam;	// extra condition, empty for the whole list

	/**
	 * The serializer needs the no-argument form. It starts as REQ; a read message keeps the
	 * dataType attribute it carries (one of the nnType.Req codes).
	 */
	public nnReq() {
		dataType = nnType.REQ;
	}

	/**
	 * dataType becomes the code of the request kind (e.g. sDELIVERY gives Req.DELIVERY), so
	 * getType() tells the lists apart. An unknown kind stays REQ.
	 */
	public nnReq(String req, String param) {
		dataType = toType(req);

		mReq = req;
		mParam = param;
	}

	/**
	 * Code of a request kind text; REQ when the text names no list.
	 */
	private static int toType(String req) {
		// Matching is exact and case-sensitive. Null or any other text falls through to the final
		// return and gives REQ.
		if (nnType.Req.sORDLIST.equals(req))
			return nnType.Req.ORDLIST;
		if (nnType.Req.sCOMPLETE.equals(req))
			return nnType.Req.COMPLETE;
		if (nnType.Req.sDELIVERY.equals(req))
			return nnType.Req.DELIVERY;
		return nnType.REQ;
	}
}

/*
 * Password-change answer: both constructors set dataType to nnType.PW, and RESULT starts false, so
 * an answer without that element reads as false.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// result of a password change (nnPw)
@Root
public class nrPw extends nrData {
	@Element(required = false)
	public boolean RESULT = false;
	@Element(required = false)
	public String MSG;

	public nrPw() {
		dataType = nnType.PW;
	}

	public nrPw(boolean result, String msg) {
		dataType = nnType.PW;

		RESULT = result;
		MSG = msg;
	}
}

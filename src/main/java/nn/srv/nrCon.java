/*
 * Answer to the connect notice with a text and its encrypted form. The constructor takes the
 * encrypted text first and the plain text second; both are Strings, so a swap compiles unnoticed.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// answer to the connect notice: a text and its encrypted form, so the client can check the cipher
@Root
public class nrCon extends nrData {
	@Element(required = false)
	public String mEncTry;	// mEncTryPlain encrypted with the shared key
	@Element(required = false)
	public String mEncTryPlain;

	public nrCon() {
		dataType = nnType.CON;
	}

	public nrCon(String encTry, String encTryPlain) {
		dataType = nnType.CON;

		mEncTry = encTry;
		mEncTryPlain = encTryPlain;
	}
}

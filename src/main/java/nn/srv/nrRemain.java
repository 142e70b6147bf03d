/*
 * Balance message: both constructors set dataType to nnType.REMAIN, and mRemain stays 0 when its
 * element is absent.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// rider balance
@Root
public class nrRemain extends nrData {
	@Element(required = false)
	public long mRemain;

	public nrRemain() {
		dataType = nnType.REMAIN;
	}

	public nrRemain(long remain) {
		dataType = nnType.REMAIN;

		mRemain = remain;
	}
}

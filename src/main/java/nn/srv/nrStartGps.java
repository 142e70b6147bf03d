/*
 * Request to start location reports: both constructors set dataType to nnType.STARTGPS, and a
 * missing interval element leaves mInterval at 0.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// the office asks for location reports (nnLoc)
@Root
public class nrStartGps extends nrData {
	@Element(required = false)
	public int mInterval;	// seconds between reports, 0 lets the app choose

	public nrStartGps() {
		dataType = nnType.STARTGPS;
	}

	public nrStartGps(int interval) {
		dataType = nnType.STARTGPS;

		mInterval = interval;
	}
}

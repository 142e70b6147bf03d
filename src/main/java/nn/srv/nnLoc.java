/*
 * Builds the LOC position report. Both fields and arguments take longitude before latitude, so
 * swapping the two arguments moves the reported point.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// rider position report
@Root
public class nnLoc extends nnData {
	@Element(required = false)
	public double mLon;
	@Element(required = false)
	public double mLat;
	@Element(required = false)
	public boolean mOn;	// false when reporting stops

	/**
	 * The serializer needs the no-argument form; every form fixes dataType to LOC.
	 */
	public nnLoc() {
		dataType = nnType.LOC;
	}

	public nnLoc(double lon, double lat, boolean on) {
		dataType = nnType.LOC;

		mLon = lon;
		mLat = lat;
		mOn = on;
	}
}

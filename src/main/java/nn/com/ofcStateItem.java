/*
 * Simple XML record of one office report. Absent elements keep the defaults, normal state and 0
 * minutes.
 */
package nn.com;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One office state report (nrOfcState.mState): a delivery state or the minutes a rider needs to
 * reach a store, from the time mReg.
 */
@Root
public class ofcStateItem {
	@Element(required = false)
	public String mReg;		// time of the report
	@Element(required = false)
	public officeState mState = officeState.normal;
	@Element(required = false)
	public int mGsArrive;	// minutes until a rider arrives, 0 when not given

	public ofcStateItem() {}
}

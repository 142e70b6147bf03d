/*
 * Stop-reports message with no fields; the constructor only sets dataType to nnType.STOPGPS.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// the office stops the location reports
@Root
public class nrStopGps extends nrData {
	public nrStopGps() {
		dataType = nnType.STOPGPS;
	}
}

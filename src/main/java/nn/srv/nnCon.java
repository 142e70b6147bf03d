/*
 * Builds the CON message, which carries nothing but its dataType.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// connect notice sent once the socket is up
@Root
public class nnCon extends nnData {
	/**
	 * The serializer needs the no-argument form, which fixes dataType to CON.
	 */
	public nnCon() {
		dataType = nnType.CON;
	}
}

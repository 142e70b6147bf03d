/*
 * Builds the CALLEDIT request, which carries nothing but its dataType.
 */
package nn.srv;

import org.simpleframework.xml.Root;

// asks for the list of edited calls
@Root
public class nnCallEdit extends nnData {
	/**
	 * The serializer needs the no-argument form, which fixes dataType to CALLEDIT.
	 */
	public nnCallEdit() {
		dataType = nnType.CALLEDIT;
	}
}

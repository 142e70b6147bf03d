/*
 * Count of working riders: both constructors set dataType to nnType.WORK, and Count stays 0 when
 * its element is absent.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

// number of riders at work
@Root
public class nrWork extends nrData {
	@Element(required = false)
	public int Count;

	public nrWork() {
		dataType = nnType.WORK;
	}

	public nrWork(int count) {
		dataType = nnType.WORK;

		Count = count;
	}
}

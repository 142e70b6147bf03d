/*
 * Request about a preemption on order mOrd; both constructors set dataType to SEE, so nnData.desr
 * reads it back as nnSee.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//선점하기
@Root
public class nnSee extends nnData {
	@Element(required = false)
	public int mOrd;
	@Element(required = false)
	public boolean mSee;
	
	public nnSee() {
		dataType = nnType.SEE;
	}
	
	public nnSee(int ordSeq, boolean see) {
		dataType = nnType.SEE;
		
		mOrd = ordSeq;
		mSee = see;
	}
}

/*
 * Reply about a preemption on order mOrd, carrying status bit flags in mState, a message, and,
 * from the longer constructor, mGs, mGsName and mSeeTime.
 */
package nn.srv;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//선점하기
@Root
public class nrSee extends nrData {
	@Element(required = false)
	public int mOrd;
	@Element(required = false)
	public int mState;
	@Element(required = false)
	public String mMsg;

	@Element(required = false)
	public String mGsName;
	@Element(required = false)
	public int mGs;
	@Element(required = false)
	public String mSeeTime;

	public nrSee() {
		dataType = nnType.SEE;
	}
	
	public nrSee(int ordSeq, int see, String msg) {
		dataType = nnType.SEE;
		
		mOrd = ordSeq;
		// mState starts at 0, so the OR just copies see; passing 0 leaves no flags set.
		if(see != 0)
			mState |= see;
		mMsg = msg;
	}

	public nrSee(int ordSeq, int see, String msg, int seeGs, String seeGsName, String seeTime) {
		dataType = nnType.SEE;
		
		mOrd = ordSeq;
		if(see != 0)
			mState |= see;
		mMsg = msg;
		mGsName = seeGsName;
		mGs = seeGs;
		mSeeTime = seeTime;
	}

	public static final int S_OTHER_SEE = 8;	//다른 기사가 선점중

	public static final int S_OTHER_CLOSE = 32;	//마감
	
	public static final int S_WAITING = 16;	//선점 대기 -> 선점이 풀릴때 까지 대기
	
	/**
	 * Each test checks one bit: mState 24 (8 | 16) makes isOhterSee and isWaiting true and
	 * isOtherClose false.
	 */
	public boolean isOhterSee() { return (mState & S_OTHER_SEE) != 0 ? true : false; }
	public boolean isOtherClose() { return (mState & S_OTHER_CLOSE) != 0 ? true : false; }
	public boolean isWaiting() { return (mState & S_WAITING) != 0 ? true : false; }
}

/*
 * Checks that both message families survive a round trip through their text form: nnData.desr and
 * nrData.desr rebuild an object of the same class with the same fields from toString output. List
 * request kinds share nnReq but keep their own type, and text with an unknown, absent or
 * other-direction type yields null instead of an object.
 */
package nn.srv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ProtocolTest {
	@Test
	public void requestComesBackAsSameClassAndFields() {
		nnData d = nnData.desr(new nnAssign(42, "rider1").toString());
		assertSame(nnAssign.class, d.getClass());
		assertEquals(nnType.ASSIGN, d.getType());
		assertEquals(42, ((nnAssign) d).mOrdSeq);
		assertEquals("rider1", ((nnAssign) d).mUser);
	}

	@Test
	public void replyComesBackAsSameClassAndFields() {
		nrData d = nrData.desr(new nrAssign(false, "이미 배정된 주문", 42, "rider2", "12:00").toString());
		assertSame(nrAssign.class, d.getClass());
		nrAssign a = (nrAssign) d;
		assertEquals(false, a.RESULT);
		assertEquals("이미 배정된 주문", a.MSG);
		assertEquals(42, a.ORDER);
		assertEquals("rider2", a.USER);
	}

	@Test
	public void listKindsShareOneClassAndKeepTheirType() {
		nnData d = nnData.desr(new nnReq(nnType.Req.sCOMPLETE, "").toString());
		assertSame(nnReq.class, d.getClass());
		assertEquals(nnType.Req.COMPLETE, d.getType());
	}

	@Test
	public void unknownOrMissingTypeGivesNull() {
		// dataType 999 matches no known type, and the second string carries no dataType attribute
		// at all.
		assertNull(nnData.desr("<nnAssign dataType=\"999\"><mOrdSeq>1</mOrdSeq></nnAssign>"));
		assertNull(nrData.desr("<nrAssign><ORDER>1</ORDER></nrAssign>"));
		// a type only the other direction parses
		assertNull(nnData.desr(new nrNotice().toString()));
	}
}

package nn.util.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import nn.com.payState;
import nn.srv.nnCdAuthInfo2;
import nn.srv.nnData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import ttt.bestcall.gs.AppRun;
import ttt.bestcall.gs.Main;
import ttt.bestcall.gs.R;
import ttt.htong.gs.CardRegInput;
import ttt.htong.gs.Global;
import ttt.htong.gs.SwipeReturn;

/** Jobs: the payment app's result link (auth host), the card registration form, the swipe return screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthHostJobsTest {
	@SuppressWarnings("unchecked")
	private final ActivityController<Main>[] main = new ActivityController[1];

	@After
	public void close() {
		AppRun.stop();
	}

	/** The link the JTNET app opens with its result (the callbackAppUrl OrdInfoActivity gives it). */
	private static Activity openLink(String ok, String authNo) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("tttschmauthdata://default?cardCashSe=CARD&delngSe=1"
				+ "&setleSuccesAt=" + ok + "&setleMessage=%EC%A0%95%EC%83%81&confmNo=" + authNo
				+ "&cardNo=941012******3456&instlmtMonth=00&issuCmpnyNm=%EB%B9%84%EC%94%A8"
				+ "&puchasCmpnyNm=%EB%B9%84%EC%94%A8&aditInfo=1003&confmDe=260801&confmTime=123000"));
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
		assertNotNull("no activity takes the link", ri);
		assertEquals(AuthHostActivity.class.getName(), ri.activityInfo.name);
		return Robolectric.buildActivity(AuthHostActivity.class, it).setup().get();
	}

	private static nnCdAuthInfo2 sent() {
		for (nnData d : AppRun.server.getReceived())
			if (d.getClass() == nnCdAuthInfo2.class)
				return (nnCdAuthInfo2) d;
		return null;
	}

	@Test
	public void paymentResultLinkRecordsApprovalOfTheCall() throws Exception {
		AppRun.login(AppRun.launch(main).get(), "test01", "1234", () -> Global.Data.getOrd(1003) != null);

		// a payment that failed is not recorded
		assertTrue(openLink("X", "11111111").isFinishing());
		// the approval goes to the server and marks the call paid by card
		assertTrue(openLink("O", "30012345").isFinishing());
		AppRun.waitFor("approval at the server", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return sent() != null;
			}
		});
		nnCdAuthInfo2 r = sent();
		assertEquals("30012345", r.mAuthNo);
		assertEquals("bcRequest", r.mReqType);
		assertEquals("260801123000", r.mAuthDate);
		assertEquals("비씨", r.mIsName);
		assertEquals(3500, r.mTotal);
		assertEquals(payState.card, AppRun.server.getCall(1003).CHARGE);
		assertEquals(payState.card, Global.Data.getOrd(1003).CHARGE);
	}

	@Test
	public void cardRegistrationFormReturnsTypedFields() {
		CardRegInput a = Robolectric.buildActivity(CardRegInput.class, new Intent()).setup().get();
		int[] ids = { R.id.cardinput_bizid, R.id.cardinput_name, R.id.cardinput_ceo, R.id.cardinput_birthday,
				R.id.cardinput_addr, R.id.cardinput_bizcat, R.id.cardinput_bizdetail, R.id.cardinput_tel,
				R.id.cardinput_hp };
		String[] keys = { "BIZID", "NAME", "CEO", "BIRTHDAY", "ADDR", "BIZCAT", "BIZDETAIL", "TEL", "HP" };
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText("v" + i);
		a.findViewById(R.id.cardinput_ok).performClick();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], "v" + i, s.getResultIntent().getStringExtra(keys[i]));
	}

	@Test
	public void swipeReturnShowsPromptAndMenu() {
		SwipeReturn a = Robolectric.buildActivity(SwipeReturn.class).setup().get();
		ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
		TextView t = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals("카드를 리더기에 읽혀 주세요.", t.getText().toString());
		RoboMenu m = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(m));
		assertEquals("설정", m.findItem(R.id.action_settings).getTitle().toString());
		assertFalse(a.isFinishing());
	}
}

package nn.util.custom;

import android.app.Activity;
import android.widget.Button;
import nn.com.changeState;
import nn.srv.Ord;
import nn.srv.nnStateChange;
import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

// 주문 상세 정보

public class OrdInfoActivity extends Activity {

		// 표시할 주문 정보
	private Ord mOrd = null;

	// 상태 변경 요청을 서비스로 보낸다.
	private void sendDelay(changeState state, boolean onoff)	{
		// mOrd must be set first; unlike buttonState, nothing here checks it for null.
		nnStateChange stReq = new nnStateChange( mOrd.nSEQ, state, onoff);
		Global.Service.sendToService( stReq );
	}

	// 주소 변경 다이얼로그를 열엇다.
	private void showAddrEdit() {
		OrdEditDlg dlg = new OrdEditDlg(this, mOrd);
		dlg.show();
	}

	// 이미 설정된 빠름/지연 상태의 버튼은 취소 문구로 바꾼다.
	private void buttonState() {
		Button btnGsDelay1 = (Button)findViewById(R.id.oid_btn_gsDelay1);
		Button btnGsDelay2 = (Button)findViewById(R.id.oid_btn_gsDelay2);
		Button btndlDelay1 = (Button)findViewById(R.id.oid_btn_dlDelay1);
		Button btndlDelay2 = (Button)findViewById(R.id.oid_btn_dlDelay2);

		// PICKUP drives the gs buttons and DELIVERY the dl buttons. A null order, state or view
		// leaves that label unchanged, and labels are never set back here.
		if(mOrd != null) if(mOrd.PICKUP != null && mOrd.PICKUP == changeState.gsDelay1) if(btnGsDelay1 != null) btnGsDelay1.setText("빠름취소");
		if(mOrd != null) if(mOrd.PICKUP != null && mOrd.PICKUP == changeState.gsDelay2) if(btnGsDelay2 != null) btnGsDelay2.setText("지연취소");
		if(mOrd != null) if(mOrd.DELIVERY != null && mOrd.DELIVERY == changeState.dlDelay1) if(btndlDelay1 != null) btndlDelay1.setText("완료5분전 취소");
		if(mOrd != null) if(mOrd.DELIVERY != null && mOrd.DELIVERY == changeState.dlDelay2) if(btndlDelay2 != null) btndlDelay2.setText("지연취소");
	}

}

/*
 * Shows a salary page for a chosen date range. Two buttons open date pickers, and their listeners
 * keep a year, month and day plus a yyyy-MM-dd string for each end. The OK button reloads the
 * WebView with the login query plus start and end. Both ends default to today, and onCreate loads
 * once right after wiring, so the first page shows a one-day range.
 */
package ttt.htong.webactivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Global;

public class SalaryActivity extends Activity {

	private WebView mWV			= null;
	private String mUrl			= null;
	private Button mOk			= null;
	private Button mStartPk		= null;
	private Button mEndPk		= null;
	
	private String mStart		= null;
	private String mEnd			= null;
	
	/**
	 * These hold the picker's zero-based month so they can seed the next DatePickerDialog; only
	 * the formatted strings add one.
	 */
	private int mStartYear, mStartMonth, mStartDay;
	private int mEndYear, mEndMonth, mEndDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary);

		try{
			setTitle("\uae09\uc5ec \uad00\ub9ac");
			mUrl			= getIntent().getStringExtra("URL");
			getView();
			load();
			
		}catch (Exception e) {
			Log.e("NoticeView", "", e);
		}
	}

	private void getView() throws Exception{
		mWV = (WebView)findViewById(R.id.salary_wv);
		mOk = (Button)findViewById(R.id.salary_ok);
		mStartPk 	= (Button)findViewById(R.id.salary_start);
		mEndPk 		= (Button)findViewById(R.id.salary_end);
		
		WebSettings webSettings = mWV.getSettings();
		if (webSettings != null){
			webSettings.setJavaScriptEnabled(true);
		}
		
		mOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					load();
				}catch (Exception e) {
					Log.e("SalaryActivity", "", e);
				}
			}
		});
	
		mStartPk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reopens the picker at the last chosen start date, or at today before any choice
				// is made.
				new DatePickerDialog(SalaryActivity.this, StartSetListener, mStartYear, mStartMonth, mStartDay).show();
			}
		});
		
		mEndPk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SalaryActivity.this, EndSetListener, mEndYear, mEndMonth, mEndDay).show();
			}
		});
	
		// both periods start out as today
		GregorianCalendar calendar	= new GregorianCalendar();
		mStartYear					= mEndYear = calendar.get(Calendar.YEAR);
		mStartMonth					= mEndMonth = calendar.get(Calendar.MONTH);
		mStartDay					= mEndDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months are zero-based, hence the +1: MONTH 2 with day 5 formats as -03-05.
		mEnd = mStart				= String.format("%d-%02d-%02d", mStartYear, mStartMonth + 1, mStartDay);
		mStartPk.setText(mStart);
		mEndPk.setText(mEnd);
	}

	/**
	 * Field initialisers run when the activity is constructed, before onCreate, so these listeners
	 * already exist when getView hands them to the dialogs.
	 */
	private DatePickerDialog.OnDateSetListener StartSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
    		mStartYear	= year;
    		mStartMonth = monthOfYear;
    		mStartDay 	= dayOfMonth;
            mStart		= String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mStartPk.setText(mStart);
        }
    };

    private DatePickerDialog.OnDateSetListener EndSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
    		mEndYear	= year;
    		mEndMonth 	= monthOfYear;
    		mEndDay 	= dayOfMonth;
            mEnd		= String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            mEndPk.setText(mEnd);
        }
    };
    
	private void load() throws Exception{
		// Once getView has run, both dates are always set, so in practice only a missing URL extra
		// reaches the else branch.
		if (mUrl != null && mStart != null && mEnd != null){
			// The dates go into the query unencoded, because their digits-and-dashes form needs no
			// escaping.
			String url = mUrl + "?" + Global.Login.getQueryString("id", "pw", true) + "&start=" + mStart + "&end=" + mEnd;
			// logged without the credential query
			Log.d("SalaryActivity", mUrl + " start=" + mStart + " end=" + mEnd);
			mWV.loadUrl(url);
		}else{
			// Shown instead of loading whenever the URL or either date is missing.
			Toast.makeText(this, "\uae30\uac04\uc744 \uc120\ud0dd\ud574 \uc8fc\uc138\uc694", Toast.LENGTH_SHORT).show();;
		}
	}
	
}

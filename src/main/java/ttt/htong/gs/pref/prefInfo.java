/*
 * Holds the app's display, alarm, touch and card-reader settings and converts them to and from XML
 * with the Simple XML Persister. toString serializes the whole object. fromString parses the text
 * into a temporary instance and then copies its fields onto this one, so holders of this reference
 * see the loaded values. setReader turns a numeric code, or its string form, into a cardReader
 * value.
 */
package ttt.htong.gs.pref;

import android.graphics.Color;
import android.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ttt.htong.gs.Global;
import ttt.pay.isp1.cardReader;

@Root
public class prefInfo 
{	
	/**
	 * Persister creates the temporary instance in fromString through this no-argument constructor,
	 * so the field initializers below become the values of optional elements missing from the XML.
	 */
	public prefInfo()
	{
		
	}
	
	/**
	 * Elements marked required = false may be absent from stored XML and then keep their
	 * initializer; for example idfile stays "lid".
	 */
	@Element(required = false)	public String idfile = "lid";
	@Element(required = false)	public String pwfile = "lpw";
	@Element(required = false) public boolean usesSelfVol = true;
	@Element(required = false) public String alarm = "";
	@Element(required = false) public String alarmAsSuc = "";
	@Element(required = false) public String alarmAsFail = "";
	@Element(required = false) public String alarmEtc = "";
	@Element(required = false) public boolean alarmUseDef = true;
	@Element(required = false) public boolean noNewMsg = false;
	/**
	 * Elements without required = false must be present when reading. If one such as saveLogin is
	 * missing, the read throws, fromString logs it, and this object keeps all of its current
	 * values.
	 */
	@Element	public boolean saveLogin = false;
	@Element	public int listTextSize = 17;
	/**
	 * Colors are packed ARGB ints from android.graphics.Color; Color.rgb below gives fully opaque
	 * values.
	 */
	@Element	public int listTextColor = Color.WHITE;
	@Element	public int timeTextColor = Color.RED;
	@Element	public int tabTextColor = Color.WHITE;
	@Element	public int packColor = Color.BLUE;
	@Element(required = false) public int cardColor = Color.RED;
	@Element(required = false) public int toCashColor = Color.rgb(89, 7, 127);
	@Element(required = false) public int toCardColor = Color.rgb(0, 87, 16);
	@Element(required = false) public int storeTextSize = 0;
//화면테마용
	@Element(required = false) public String theme = "ThemeBlack";
//튜닝용
	@Element	public boolean Changed = false;
	@Element	public int Volume = 100;
	@Element	public int lineHeight = 35;
	@Element	public int tabHeight = 130;
	@Element	public int tabTextSize = 22;
	
	@Element	public prefOrdWidInfo OrdWidth = new prefOrdWidInfo();   
	@Element(required = false) public boolean IsMapRoute = false; //맵루트사용 true:루트 fasle: 경로
	@Element(required = false) public boolean DisableDrag = false;
	@Element(required = false) public boolean AskDoneMore = false;
	@Element(required = false) public cardReader Reader = cardReader.none;
	@Element(required = false) public boolean OtherMap = false;
	@Element(required = false) public boolean AlwaysLight = false;
	//알람 수정화면서 볼때 한번만 재생하고 끌건지 아니면 재생중에는 멈출수 있는 화면을 보여줄건지 결정하는 변수
	@Element(required = false) public boolean EditAlarmOnce = false;
	@Element(required = false) public String CompleteAlign = "END";
	@Element(required = false) public boolean ShowPay = false;
	
	@Element(required = false) public int TouchDistance = 100;
	@Element(required = false) public int TouchVelocity = 300;
	
	@Element(required = false) public boolean TurnOffEditAlarm = false;  //  대기/콜 알람 설정창 사용 안함( 시스템 재생음 )
	@Element(required = false) public boolean TurnOffStoreMsg = false;

	@Override
	public String toString()
	{
		// Stays null when serialization throws, so callers get null instead of an exception.
		String result = null;
		
		try{
			StringWriter sw = new StringWriter();
			Serializer s = new Persister();
			s.write(this, sw);
			result = sw.toString();
		}catch(Exception ex){
			Log.e("prefOrdWidInfo.toString", "Fail parse.", ex);
		}
		return result;	
	}
	
	public void fromString(String xml)
	{
		if(xml != null){
			try{
				StringReader s = new StringReader(xml);
				Serializer dsr = new Persister();
				// Reading into a separate object means a parse failure throws before any
				// assignment below, which leaves this object unchanged.
				prefInfo tmp = dsr.read(prefInfo.class, s);
				idfile = tmp.idfile;
				pwfile = tmp.pwfile;
				alarm = tmp.alarm;
				alarmAsSuc = tmp.alarmAsSuc;
				alarmAsFail = tmp.alarmAsFail;
				alarmEtc = tmp.alarmEtc;
				saveLogin = tmp.saveLogin;
				listTextSize = tmp.listTextSize;
				listTextColor = tmp.listTextColor;
				timeTextColor = tmp.timeTextColor;
				tabTextColor = tmp.tabTextColor;
				packColor = tmp.packColor;
				theme = tmp.theme;
				Changed = tmp.Changed;
				Volume = tmp.Volume;
				lineHeight = tmp.lineHeight;
				tabHeight = tmp.tabHeight;
				tabTextSize = tmp.tabTextSize;
				// The parsed OrdWidth object itself is taken over, not copied field by field.
				OrdWidth = tmp.OrdWidth;
				usesSelfVol = tmp.usesSelfVol;
				alarmUseDef = tmp.alarmUseDef;
				AlwaysLight = tmp.AlwaysLight;
				AskDoneMore = tmp.AskDoneMore;
				cardColor = tmp.cardColor;
				CompleteAlign = tmp.CompleteAlign;
				DisableDrag = tmp.DisableDrag;
				EditAlarmOnce = tmp.EditAlarmOnce;
				IsMapRoute = tmp.IsMapRoute;
				noNewMsg = tmp.noNewMsg;
				OtherMap = tmp.OtherMap;
				Reader = tmp.Reader;
				ShowPay = tmp.ShowPay;
				storeTextSize = tmp.storeTextSize;
				toCardColor = tmp.toCardColor;
				toCashColor = tmp.toCashColor;
				TouchDistance = tmp.TouchDistance;
				TouchVelocity = tmp.TouchVelocity;
				TurnOffEditAlarm = tmp.TurnOffEditAlarm;
				TurnOffStoreMsg = tmp.TurnOffStoreMsg;
				
				s.close();
			}catch(Exception ex){
				Log.e("prefOrdWidInfo", "fromString", ex);
			}
		}
	}
	
	public void setReader(String index)
	{
		int idx;
		idx = Global.util.toInt(index);
		setReader(idx);
	}

	public void setReader(int index)
	{
		// Codes 2, 3 and 5 all select checkbill, 1 selects swipe and 4 selects G7. Any other
		// value, including 0 or a negative number, resets to none. For example setReader("3")
		// gives checkbill.
		switch(index){
		    case 1: Reader = cardReader.swipe; break;
			case 2: Reader = cardReader.checkbill; break;
			case 3: Reader = cardReader.checkbill; break;
			case 4: Reader = cardReader.G7; break;
			case 5: Reader = cardReader.checkbill; break;
			default: Reader = cardReader.none; break;
		}
	}
}

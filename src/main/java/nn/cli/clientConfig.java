/*
 * Holds the client's timing settings and builds them from XML with the Simple XML library, either
 * from the client.xml asset or from a string. fromResource reads the asset and hands its text to
 * fromString, which does the parsing. Both methods log failures and return null instead of
 * throwing. Every element is optional, so a tag missing from the XML keeps the field's initial
 * value.
 */
package nn.cli;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import nn.util.logUtil;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "client")
public class clientConfig {
	@Element(required = false)
	public long SelectInterval = 3;
	@Element(required = false)
	public long ServerAliveInterval = 60; // alive를 보낼 시간간격
	@Element(required = false)
	public long ReconnectInterval = 3; // 재 연결 시도 주기(초)
	@Element(required = false)
	public long ServerAliveReady = 10; // alive 확인을 위해 alive정보 전송 후-초 후에도 서버에서 값을 받지 못하면 재 접속
	@Element(required = false)
	public long ThreadWait = 100;	// 스레드 대기시간(ms)
	@Element(required = false)
	public long ThreadMaxWait = 3;	// 스레드 작업 최대 대기시간

	/**
	 * Lines are joined with no separator, so line breaks in the asset are dropped before parsing.
	 */
	public static clientConfig fromResource(Context ctx)
	{
		clientConfig cf = null;
		try
		{
			InputStream is = ctx.getAssets().open("client.xml");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = br.readLine();
			String sCfg = "";
			while(line != null)
			{
				sCfg += line;
				line = br.readLine();
			}
			br.close();
			
			// An empty asset gives null, not an instance holding the defaults.
			if(sCfg.length() > 0)
			{
				cf = fromString(sCfg);
			}
		}
		catch(Exception ep)
		{
			Log.e("clientConfig", "fromResource", ep);
			logUtil.w(ep);
		}
		
		return cf;
	}

	public static clientConfig fromString(String sd)
	{
		clientConfig cd = null;
		try
		{
			StringReader rd = new StringReader(sd);
			Serializer sz = new Persister();
			cd = sz.read(clientConfig.class, rd);
		}
		catch(Exception e)
		{
			Log.e("clientConfig.fromSting", "", e);
			logUtil.w(e);
		}
		
		return cd;
	}

}

/*
 * Routes messages on the handler's thread by msg.what to LoginActivity.INST or Main.INST. For code
 * 300, it routes by the dataType of the nrData payload instead. The targets are static instances,
 * so each one must be set whenever its codes can arrive.
 */
package ttt.htong.gs;

import android.os.Handler;
import android.os.Message;

import nn.srv.nrData;
import nn.util.logUtil;

import ttt.bestcall.gs.Main;

public class CliHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		logUtil.w("CliHnalder.handleMessage. what:" + msg.what);
		switch ( msg.what ) {
			case 200:
				LoginActivity.INST.handleMsg(msg);
				break;
				
			case 201:
			case 202:
				Main.INST.handleMsg(msg);
				break;
				
			case 300: {
				nrData data = (nrData)msg.obj;
				// dataType 1 goes to the login screen while it exists and to Main otherwise. Every
				// other dataType goes to Main.
				switch ( data.dataType ) {
				case 1:
					if ( LoginActivity.INST != null )
						LoginActivity.INST.handleMsg(msg);
					else
						Main.INST.handleMsg(msg);				
					break;			
					
				case 12:
					Main.INST.handleMsg(msg);
					break;
					
				default:
					Main.INST.handleMsg(msg);
					break;
				}
			} break;			
				
			case 302:
				LoginActivity.INST.handleMsg(msg);
				break;
				
			case 303:
				LoginActivity.INST.handleMsg(msg);
				break;
				
			case 304:
				LoginActivity.INST.handleMsg(msg);
				break;
				
			// Unlisted codes get the base Handler handling first, then are passed to Main.
			default:
				super.handleMessage(msg);
				Main.INST.handleMsg(msg);
		}		
	}
}

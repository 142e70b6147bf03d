/*
 * Runs as a background thread that holds back new-order alarms until each order has waited a
 * configured delay. push queues new-order and order-list messages, and for cancel state changes it
 * drops the cancelled sequence number. run calls checkAlarm about once a second. Each pass takes
 * due orders out of the queue, then shows one notification and plays one new-order sound. push,
 * clear, removeAssign and checkAlarm synchronize on this object, and the private helpers run
 * inside them, so mOrds is changed under that lock.
 */
package ttt.htong.service;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import nn.srv.Ord;
import nn.srv.nnType;
import nn.srv.nrData;
import nn.srv.nrNew;
import nn.srv.nrOrdList;
import nn.srv.nrStateChange;
import nn.util.logUtil;

import ttt.bestcall.gs.R;
import ttt.htong.gs.Alarm;
import ttt.htong.gs.Global;
import ttt.htong.gs.alarmType;

public class CallAlarm extends Thread
{
	private volatile boolean mStop = false;
	private Context mCtx = null;
	private ArrayList<nrData> mOrds = new ArrayList<nrData>();
	
	public CallAlarm(Context ctx)
	{
		super("DelayCall");
		mCtx = ctx;
	}
	
	@Override
	public void run()
	{
		// The flag is reset here, so a close made before the thread begins running does not stop
		// it.
		mStop = false;				
		while(!mStop){
			try{
				checkAlarm();
			}catch(Exception ex){
				Log.e("", "", ex);
				logUtil.w(ex);
			}
			// after a failed pass too, so a check that keeps failing does not spin
			try{
				Thread.sleep(1000);
			}catch(Exception ex){
				Log.e("", "", ex);
				logUtil.w(ex);
			}
		}
	}
	
	public void close()
	{
		mStop = true;
	}
		
	private synchronized void checkAlarm() throws Exception
	{
		boolean doAlarm = false;
		Ord o = null;
		if(mOrds.size() > 0){
			final int newOrdCount = Global.Data.realNewOrdCount();
			final int callShow = Global.CrCfg.Penalty.getCallShow();
			// While more new orders exist than callShow allows, the whole pass is skipped and
			// nothing leaves the queue. For example, callShow 3 with 5 new orders returns here,
			// and callShow 0 turns the limit off.
			if(callShow > 0 && newOrdCount > callShow)
				return;

			for(Iterator<nrData> itr = mOrds.iterator();itr.hasNext();){
				final nrData data = itr.next();
				switch(data.dataType){
				case nnType.Req.ORDLIST:
					final nrOrdList ol = (nrOrdList)data;
					// checkAlarmFromList takes due orders out of the entry's items. When none
					// remain it sets mItems to null, and the entry is dropped just below.
					final Ord lo = checkAlarmFromList(ol);
					if(lo != null){
						o = lo;
						doAlarm = true;
					}
					
					if(ol.mItems == null)
						itr.remove();
					break;
				case nnType.NEW:
					final nrNew no = ((nrNew)data);
					final Ord n = no.get();
					final int elapsedSec = Global.util.timeDiff(n.REG);
					// decided for this order alone: another order's alarm in this pass does not
					// take it out of the queue before its delay
					boolean due = elapsedSec >= Global.CrCfg.Penalty.CallDelay;

					// Counted as a call from elsewhere only when a login OfcSeq is set and differs
					// from the order's mOfcSeq.
					boolean isPtCall = Global.Login.OfcSeq != null && !Global.Login.OfcSeq.equals(n.mOfcSeq) ? true : false;
					// Such an order must pass both delays, so the larger one rules. With CallDelay
					// 10 and PtCallDelay 30, an order aged 15 stays queued and alarms once it
					// reaches 30.
					if(isPtCall && Global.CrCfg.Penalty.PtCallDelay > 0 && due)
						due = elapsedSec >= Global.CrCfg.Penalty.PtCallDelay;
					
					if(due){
						// When several orders come due in one pass, o ends as the last one found,
						// so the notification shows only its route and the sound plays once.
						o = n;
						doAlarm = true;
						itr.remove();
					}
					break;
				}
			}
		}
		
		if(doAlarm){
			if(!Global.OfcCfg.HideNotiNewCall){
				NotiManager nm = new NotiManager(mCtx, mCtx.getResources().getString(R.string.app_name));
				nm.show(NotiManager.NOTI_ORDER,
						o == null ? "신규 오더가 있습니다." :
						o.FROM + " -> " + o.TO);
			}
			Alarm.play(mCtx, alarmType.newOrder);
		}
	}
	
	private Ord checkAlarmFromList(nrOrdList ord)
	{
		boolean doAlaram = false;
		Ord[] ords = ord.get();
		Ord newOrd = null;
		if(ords != null){
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size and
			// would reject itr.remove().
			List<Ord> tmpList = new ArrayList<Ord>(Arrays.asList(ords));
			for(Iterator<Ord> itr = tmpList.iterator();itr.hasNext();){
				final Ord o = itr.next();
				if(o != null){
					final int elapsedSec = Global.util.timeDiff(o.REG);
					// each order of the list alarms on its own delay
					boolean due = elapsedSec >= Global.CrCfg.Penalty.CallDelay;
					final boolean isPtCall = Global.Login.OfcSeq != null && !Global.Login.OfcSeq.equals(o.mOfcSeq) ? true : false;
					
					if(isPtCall && Global.CrCfg.Penalty.PtCallDelay > 0 && due)
						due = elapsedSec >= Global.CrCfg.Penalty.PtCallDelay;
							
					if(due){
						newOrd = o;
						doAlaram = true;
						itr.remove();
					}
				}
			}
			
			if(tmpList.size() > 0)
				ord.mItems = tmpList.toArray(new Ord[tmpList.size()]);
			else
				ord.mItems = null;
		}
		
		if(!doAlaram){
			newOrd = null;
		}
		
		return newOrd;
	}
	
	public synchronized void clear()
	{
		mOrds.clear();
	}
	
	public synchronized void push(nrData data)
	{
		switch(data.dataType){
		case nnType.NEW:
			// Any earlier queued entry with the same nSEQ is removed first, so the order sits in
			// the queue once. Its delay is still measured from REG, not from this push.
			checkDuplicate(((nrNew)data).get().nSEQ);
			mOrds.add(data);
			break;
		case nnType.Req.ORDLIST:
			final nrOrdList newList = (nrOrdList)data;
			final Ord[] ords = newList.get();
			if(ords != null){
				// Queues a new nrOrdList built from the array, so later removals reassign mItems
				// on this object rather than on the pushed one. A null array queues nothing.
				final nrOrdList copy = new nrOrdList(new ArrayList<Ord>(Arrays.asList(ords)), newList.dataType);
				for(Ord o : ords)
					checkDuplicate(o.nSEQ);					
				
				mOrds.add(copy);
			}
			break;
		case nnType.CHGSTATE:
			final nrStateChange stRes = (nrStateChange)data;
			// Only the three cancel reasons take the order out of the queue; other state changes
			// leave it waiting.
			switch(stRes.mReason){
			case cancel:
			case cancelLocal:
			case cancelStore:
				checkDuplicate(stRes.mOrdSeq);
				break;
			}
			break;
		}
		
		Log.i("CallAlarm", "Data size is "+mOrds.size());
	}
	
	private void checkDuplicate(int seq)
	{
		if(mOrds.size() > 0){
			nrNew storeNew;
			nrOrdList storeList;
			for(Iterator<nrData> itr = mOrds.iterator();itr.hasNext();){
				final nrData d = itr.next();
				switch(d.dataType){
				case nnType.NEW:
					storeNew = (nrNew)d;
					final Ord n = storeNew.get();			
					if(n.nSEQ == seq){
						itr.remove();
					}
					break;
				case nnType.Req.ORDLIST:
					storeList = ((nrOrdList)d);
					checkStoredList(seq, storeList);

					if(storeList.mItems == null)
						itr.remove();
					break;
				}
			}
		}
	}
	
	private void checkStoredList(int seq, nrOrdList storeList)
	{
		try{
			if(storeList.mItems != null && storeList.mItems.length > 0){
				List<Ord> storeList2 = new ArrayList<Ord>(Arrays.asList(storeList.mItems));
				// Only the last matching order of the list is removed: the scan runs from the end
				// and stops at the first hit. Index j is valid in storeList2 because nothing was
				// removed from it before.
				for(int j = storeList.mItems.length - 1;j >= 0;j--){
					if(seq == storeList.mItems[j].nSEQ){
						storeList2.remove(j);
						break;
					}
				}
				if(storeList2.size() <= 0)
					storeList.mItems = null;
				else
					storeList.mItems = storeList2.toArray(new Ord[storeList2.size()]);
			}
		}catch(Exception ex){
			Log.e("CallAlarm", "", ex);
			logUtil.w(ex);
		}
	}
	
	private void checkStoredList(Ord n, nrOrdList storeList)
	{
		checkStoredList(n.nSEQ, storeList);
	}
	
	public synchronized void removeAssign(int seq){
		try{
			// With AsAlarmInDelay set, the assigned order stays queued and can still alarm;
			// otherwise it is removed here.
			if(!Global.CrCfg.AsAlarmInDelay){
				//seq와 일치하는 콜오더 정보가 있다면 mOrds에서 제거한다.
				if(mOrds == null || mOrds.size() > 0){
					boolean exists;
					nrNew no;
					nrOrdList ol;
					for(Iterator<nrData> itr = mOrds.iterator();itr.hasNext();){
						final nrData data = itr.next();
						switch(data.dataType){
						case nnType.Req.ORDLIST:
							ol = (nrOrdList)data;
							if(ol.mItems != null && ol.mItems.length > 0){
								exists = false;
								for(int i = 0;i < ol.mItems.length;i++){
									if(ol.mItems[i].nSEQ == seq){
										exists = true;
										break;
									}
								}
								
								// A list holding other orders is rebuilt one element shorter
								// without the assigned one. A list whose only order is the
								// assigned one is dropped whole.
								if(exists && ol.mItems.length > 1){
									final Ord[] old = ol.mItems;
									ol.mItems = new Ord[ol.mItems.length - 1];						
									int j = 0;
									for(int i = 0;i < old.length;i++){
										if(old[i] != null){
											if(old[i].nSEQ == seq)
												continue;
											else
												ol.mItems[j++] = old[i];
										}							
									}
								}
								else if(exists)
									itr.remove();
							}
							break;
						case nnType.NEW:
							no = (nrNew)data;
							final Ord o = no.get();
							if(o.nSEQ == seq)
								itr.remove();
							break;
						}
					}
				}
			}
		}catch(Exception ex){
			Log.e("CallAlarm", "", ex);
			logUtil.w(ex);
		}
	}
}

/*
 * Shows a waiting screen while a network call runs and lets the caller close it by id. Ids start
 * at 1 and grow, so 0 is never issued and CancelNetResult ignores it. WaitingNetResult maps a new
 * id to the calling activity and starts a WAITING activity whose constructor swaps in itself, so
 * only a started waiting screen gets finished. A cancel that comes first removes the entry, and
 * the later constructor finishes at once.
 */
package com.jallevio.sdk;

import android.util.SparseArray;

public class WaitingDelegate extends SDKDelegate {
	public static int WaitingNetResult(SDKActivity activity)
	{
		int waitingID = s_watingID++;
		s_wating.put(waitingID, activity);		
		String context = String.valueOf(waitingID);
		SDKActivity.startActivity(activity, SDKActivity.WAITING, context);
		return waitingID;
	}
	public static void CancelNetResult(int waitingID)
	{
		if(waitingID != 0)
		{
			SDKActivity activity = null;
			if(s_wating.get(waitingID) != null)
			{
				activity = s_wating.get(waitingID);
				s_wating.remove(waitingID);
			}
			if(activity != null && activity.getDelegate() instanceof WaitingDelegate)
			{
				activity.finish();
			}
		}
	}
	
	public WaitingDelegate(SDKActivity activity) {
		super(activity);
		String context = m_activity.getIntent().getStringExtra(SDKActivity.CONTEXT);
		// The id arrives as the decimal string WaitingNetResult passed, e.g. "3" becomes 3.
		int waitingID = Integer.valueOf(context);
		if(s_wating.get(waitingID) != null)
		{
			s_wating.remove(waitingID);
			s_wating.put(waitingID,m_activity);
			m_activity.setContentView(R.layout.waiting);
		}
		else
		m_activity.finish();
	}
	
	private static int s_watingID = 1;
	private static SparseArray<SDKActivity> s_wating = new SparseArray<SDKActivity>();
}

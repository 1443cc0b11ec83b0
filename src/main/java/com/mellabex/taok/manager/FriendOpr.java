/*
 * Sends friend operations to the server through one shared OperationProtocol and reports each
 * outcome as a toast. request turns an operation type number into a URL with getUrl and posts the
 * friend id as parameters. cabble, praise and critize are thin wrappers that pass types 4, 5 and
 * 6. robbery uses type 0 and, when the reply succeeds, parses it into a map and shows its REMARK
 * entry.
 */
package com.mellabex.taok.manager;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.junto.OperationProtocol;

import java.util.Map;

public class FriendOpr {

	/**
	 * Created on first use by getProtocol and then reused by every operation; it is never reset.
	 */
	private static OperationProtocol mProtocol;

	public static OperationProtocol getProtocol(){
		if(mProtocol == null){
			mProtocol = new OperationProtocol();
		}
		return mProtocol;
	}


	public static void request(final Context context,int type,String friend_id){
		// The local copy is final so the anonymous listeners below can capture it.
		final OperationProtocol mProtocol = getProtocol();
		mProtocol.requestData(context, mProtocol.getUrl(type),
				mProtocol.getParams(friend_id), new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						// Shown whether success is true or false; the text comes from the reply's
						// status msg, or from getResaultMsg's fallback text when that is missing.
						Toast.makeText(context, mProtocol.getResaultMsg(result), 2000).show();
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						// Only errors that carry a network response are shown; ProtocolAbs builds
						// such responses with a readable message as their body.
						if (error.networkResponse != null)
							Toast.makeText(context, new String(error.networkResponse.data), 2000).show();
					}
				});
	}

	public static synchronized  void robbery(final Context context,String friend_id){
		final OperationProtocol mProtocol = getProtocol();
		mProtocol.requestData(context, mProtocol.getUrl(0),
				mProtocol.getParams(friend_id), new ProtocolAbs.OnRespnseListener() {

					@Override
					public void onResponse(boolean success, String result) {
						if(success){
							// If parseRobbery returns null, nothing is shown.
							Map<String,Object> results = mProtocol.parseRobbery(result);
							if(results != null){
								String remark = (String) results.get("REMARK");
								Toast.makeText(context, remark, 2000).show();
							}
						}else{
							Toast.makeText(context, mProtocol.getResaultMsg(result), 2000).show();
						}
					}
				}, new ProtocolAbs.OnErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (error.networkResponse != null)
							Toast.makeText(context, new String(error.networkResponse.data), 2000).show();
					}
				});
	}

	public static synchronized void cabble(Context context, String friend_id){
		request(context, 4,friend_id);
	}

	public static synchronized void praise(Context context, String friend_id){
		request(context, 5,friend_id);
	}

	public static synchronized void critize(Context context, String friend_id){
		request(context, 6,friend_id);
	}



	public interface OnRespListener{
		void onResp(Map<String,Object> results);
	}

}

/*
 * Creates and starts a new ANR listener for the given context on every call.
 */
package com.ixnodor.agent.app.mobile.anr;

import android.content.Context;

public class AnrManager {

	public static void anrInit(Context context) {
		AnrListener anrListener = new AnrListener(context);
		anrListener.start();
	}

}

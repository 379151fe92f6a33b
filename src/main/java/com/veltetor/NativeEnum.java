/*
 * Holds the integer and string codes that the engine's Android and native parts share for message
 * boxes, text alignment, device orientation, focus and back-button events, and in-app purchase
 * results. It also maps an AdMob banner format name to its AdSize.
 */
package com.veltetor;

import com.google.android.gms.ads.AdSize;

/**
	Enumerations of various settings used by the Android and Native sections of the engine.
*/

public class NativeEnum {
	
	public static final int MSGBOX_OK			= 0x00000000;
	public static final int MSGBOX_OKCANCEL		= 0x00000001;
	
	/**
	 * Horizontal codes run from 0x0f to 0x11 and vertical ones from 0x12 to 0x14, so no value is
	 * used by both axes.
	 */
	public static final int ALIGN_H_LEFT		= 0x0000000f;
	public static final int ALIGN_H_CENTER		= 0x00000010;
	public static final int ALIGN_H_RIGHT		= 0x00000011;
	
	public static final int ALIGN_V_TOP			= 0x00000012;
	public static final int ALIGN_V_CENTER		= 0x00000013;
	public static final int ALIGN_V_BOTTOM		= 0x00000014;
	
	public static final int DEVICEORIENT_LANDSCAPERIGHT	= 0x00000004;
	public static final int DEVICEORIENT_LANDSCAPELEFT	= 0x00000005;
	public static final int DEVICEORIENT_PORTRAIT		= 0x00000002;
	public static final int DEVICEORIENT_PORTRAITUPSIDEDOWN		= 0x00000003;
	
	/**
	 * These event codes reuse the values 0 and 1 from the message box codes, so a code's meaning
	 * depends on where it is passed.
	 */
	public static final int EVENT_LOST_FOCUS			= 0x00000000;
	public static final int EVENT_GAINED_FOCUS			= 0x00000001;
	public static final int EVENT_BACK_BUTTON_PRESSED	= 0x00000002;
	
	public static final String INAPP_CANCEL			= "CANCEL";
	public static final String INAPP_FAIL			= "FAIL";
	public static final String INAPP_SUCCESS		= "SUCCESS";
	public static final String INAPP_CONNECTION_FAILURE = "CONNECTION_FAILURE";
	public static final String INAPP_NOT_SUPPORTED = "NOT_SUPPORTED";
	public static final String INAPP_ITEM_ALREADY_OWNED = "ITEM_ALREADY_OWNED";
	
	public static final AdSize getAdMobBannerFormat(String format) {
		// Matching is exact and case-sensitive, so "banner" reaches the error branch and returns
		// this initial value. A null format throws NullPointerException at the first comparison.
		AdSize bsize = AdSize.BANNER;

		if(format.equals("BANNER")) bsize = AdSize.BANNER;
		else if(format.equals("IAB_MRECT")) bsize = AdSize.MEDIUM_RECTANGLE;
		else if(format.equals("IAB_BANNER")) bsize = AdSize.FULL_BANNER;
		else if(format.equals("IAB_LEADERBOARD")) bsize = AdSize.LEADERBOARD;
		else if(format.equals("SMART_BANNER")) bsize = AdSize.SMART_BANNER;
		
		//Everything invalid? then its set to banner...
		else JniBridge.ERROR("getAdMobBannerFormat: \""+format+"\" is an invalid banner format");
		
		return bsize;
	}
}

/*
 * Manages one AdMob banner inside a given layout. create builds and loads a fresh AdView, show and
 * hide attach or detach it with RelativeLayout alignment rules, and onDestroy releases it.
 * Visibility and alignment are kept in fields, so a banner created after show is placed again with
 * the last alignment. View work is posted with runOnUiThread; onDestroy is not posted.
 */
package com.veltetor;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends AdListener
{
	
	private Activity m_activity;
	private ViewGroup m_layout;
	private AdView m_adView;
	private boolean m_visible;
	private int m_alignH;
	private int m_alignV;


	public AdMobBanner(Activity activity, ViewGroup layout)
	{
		m_activity = activity;
		m_layout = layout;
		m_adView = null;
		m_visible = false;
	}
	
	public void create(String unit_id, String size)
	{
		final String finalUnitId = unit_id;
		final AdSize finalSize = NativeEnum.getAdMobBannerFormat(size);
		// Captured here because inside the Runnable below, this would mean the Runnable rather
		// than the banner.
		final AdListener adListener = this;
		final Runnable r = new Runnable()
        {
			@Override
			public void run()
			{
				// The old view is detached and destroyed before replacement, so repeated create
				// calls leave only one banner in the layout.
				if (m_adView != null)
				{
					m_layout.removeView(m_adView);
					m_adView.destroy();
				}
				
				m_adView = new AdView(m_activity);
				m_adView.setAdSize(finalSize);
				m_adView.setAdUnitId(finalUnitId);	
				
				// Add event listener
				m_adView.setAdListener(adListener);
				
    			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	            // In debug builds, the emulator and the listed devices are registered as test
	            // devices.
	            if (JniBridge.isDebug())
	            {
	                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
	                adRequestBuilder.addTestDevice("FBC62F42CFBFA3BCD18163A087EF1783");
	                adRequestBuilder.addTestDevice("453356DCCA1FB91620F72E9E5773D5E7");
	                adRequestBuilder.addTestDevice("E3697B34D605BFFF34D2B3DA6DB805BD");
	            }
	            m_adView.loadAd(adRequestBuilder.build());
	            
	            // If show was called earlier, the new view is placed again with the stored
	            // alignment; a hidden banner stays detached.
	            if (m_visible)
	            {
	            	show(m_alignH, m_alignV);
	            }
			}
        };
        
        m_activity.runOnUiThread(r);
	}
	
	public void show(int alignH, int alignV)
	{	
		// Recorded even when no view exists yet, so a later create shows the banner.
		m_visible = true;
		m_alignH = alignH;
		m_alignV = alignV;
		
		if (m_adView != null)
		{
			
			final Runnable r = new Runnable()
	        {
				// Copied when the Runnable is built, so a later show call cannot change this
				// posted placement.
				final int finalAlignH = m_alignH;
				final int finalAlignV = m_alignV;
				
				@Override
				public void run()
				{
					if (m_adView != null)
		            {
						// Removing first lets show be called again to move the banner without
						// adding the view twice.
						m_layout.removeView(m_adView);
		            }
			
		    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    		
		    		switch(finalAlignH)
		    		{
			    		case NativeEnum.ALIGN_H_LEFT:
			    			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    			break;
			    		case NativeEnum.ALIGN_H_CENTER:
			    			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    			break;
			    		case NativeEnum.ALIGN_H_RIGHT:
			    			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    			break;
			    		// An invalid value is only logged and this axis gets no rule, so the
			    		// banner keeps RelativeLayout's default edge.
			    		default:
			    			JniBridge.ERROR("showAdMobBanner: " + finalAlignH + " is an invalid horizontal alignment enum value");
			    			break;
		    		}
		    		
		    		switch(finalAlignV)
		    		{
			    		case NativeEnum.ALIGN_V_TOP:
			    			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			    			break;
			    		case NativeEnum.ALIGN_V_CENTER:
			    			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			    			break;
			    		case NativeEnum.ALIGN_V_BOTTOM:
			    			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    			break;
			    		default:
			    			JniBridge.ERROR("showAdMobBanner: " + finalAlignV + " is an invalid vertical alignment enum value");
			    			break;
		    		}
		    						
		    		// onDestroy may have run after this was posted, and then there is no view to add.
		    		if (m_adView != null)
		    		{
		    			m_layout.addView(m_adView,lp);
		    		}
				}
	        };
	        
	        m_activity.runOnUiThread(r);
	        
		}
	}
	
	public void hide()
	{
		// Cleared before posting, so a create after hide does not show the banner again.
		m_visible = false;
		
		if (m_adView != null)
		{
			Runnable r = new Runnable()
	        {
				@Override
				public void run()
				{
		            m_layout.removeView(m_adView);
				}
	        };
	        
	        m_activity.runOnUiThread(r);
		}
	}
	
	public void onDestroy()
	{
		// The view is destroyed but not removed here; nulling it makes a show already posted skip
		// addView.
		if (m_adView != null)
        {
	        m_adView.destroy();
	        m_adView = null; 
        }
	}
	
	////////////////
	//// EVENTS ////
	////////////////
	
	@Override
    public void onAdLoaded()
	{
		// Nothing to do
    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
    	JniBridge.WARNING("Failed to receive Ad");
    }

    @Override
    public void onAdOpened()
    {
    	// Logs the measured size of the banner once the ad is opened.
    	JniBridge.LOG("AD SIZE " + m_adView.getWidth() + "x" + m_adView.getHeight());
    }

    @Override
    public void onAdClosed()
    {
    	// Nothing to do
    }

    @Override
    public void onAdLeftApplication()
    {
    	// Nothing to do
    }
}

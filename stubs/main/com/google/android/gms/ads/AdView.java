/*
 * Stand-in for the ads service's AdView (the ads SDK can't be had here): a plain solid
 * placeholder of its AdSize, whose loadAd reports a loaded ad to its listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize m_adSize;
    private AdListener m_adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x40, 0x60, 0x90));
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        m_adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (m_adListener != null) {
            m_adListener.onAdLoaded();
        }
    }

    public void destroy() {
        m_adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = m_adSize.getWidth() < 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(m_adSize.getWidth() * density);
        setMeasuredDimension(width, Math.round(m_adSize.getHeight() * density));
    }
}

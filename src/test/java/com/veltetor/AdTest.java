/*
 * Checks the ad banner the bridge adds beside the GL view: where each alignment pair puts it, that
 * a show before create is kept, that hide and a new create replace it, that a show posted before
 * destroy adds nothing, and how format names map to ad sizes. Each test finds the banner through
 * banner() and reads its RelativeLayout rules through rules().
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

/** Ad banner. */
public class AdTest extends AppTestBase {

    /** The banner in the activity's layout, or null. */
    private AdView banner() {
        // The banner is looked for among the GL view's siblings in the RelativeLayout that holds
        // them.
        ViewGroup layout = (ViewGroup) activity.getView().getParent();
        AdView found = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AdView) {
                // Fails on a second AdView, so every later check also proves that replacing a
                // banner leaves a single one.
                assertNull("one banner at most", found);
                found = (AdView) child;
            }
        }
        return found;
    }

    private int[] rules() {
        // Needs a banner on screen; with none, banner() returns null and this call throws.
        return ((RelativeLayout.LayoutParams) banner().getLayoutParams()).getRules();
    }

    @Test
    public void showPlacesTheBannerByItsAlignment() {
        bridge.AdMob_createBanner("unit", "BANNER");
        // Creating alone adds nothing; the banner appears only on show.
        assertNull(banner());

        int[] horizontal = { RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_RIGHT };
        int[] vertical = { RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_BOTTOM };
        for (int h = 0; h < 3; h++) {
            for (int v = 0; v < 3; v++) {
                // The native alignment values are used as consecutive offsets from LEFT and TOP,
                // so h=1, v=2 asks for CENTER_HORIZONTAL with ALIGN_PARENT_BOTTOM.
                bridge.AdMob_showBanner(NativeEnum.ALIGN_H_LEFT + h, NativeEnum.ALIGN_V_TOP + v);
                int[] rules = rules();
                // Exactly the two expected rules may be TRUE and all others 0, which also proves
                // each show clears the previous pair.
                for (int rule = 0; rule < rules.length; rule++) {
                    boolean set = rule == horizontal[h] || rule == vertical[v];
                    assertEquals("rule " + rule, set ? RelativeLayout.TRUE : 0, rules[rule]);
                }
            }
        }

        // The debug config lets the error reach the recorded calls.
        bridge.initBridge("DEBUG");
        bridge.AdMob_showBanner(99, NativeEnum.ALIGN_V_BOTTOM);
        // An unknown horizontal value sets none of the three horizontal rules and logs one error
        // naming it.
        assertEquals(0, rules()[RelativeLayout.ALIGN_PARENT_LEFT] + rules()[RelativeLayout.CENTER_HORIZONTAL] + rules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(1, calls("nativeError showAdMobBanner: 99").size());
    }

    @Test
    public void showBeforeCreateHideAndReplace() {
        bridge.AdMob_showBanner(NativeEnum.ALIGN_H_CENTER, NativeEnum.ALIGN_V_BOTTOM);
        // The alignment given before the banner existed is applied when it is created, so it lands
        // at the bottom at once.
        bridge.AdMob_createBanner("unit", "SMART_BANNER");
        AdView first = banner();
        assertEquals(RelativeLayout.TRUE, rules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        bridge.AdMob_createBanner("unit", "IAB_MRECT");
        assertNotSame(first, banner());

        bridge.AdMob_hideBanner();
        assertNull(banner());
        bridge.AdMob_createBanner("unit", "BANNER");
        // After hide, a new create adds no banner until the next show.
        assertNull(banner());
    }

    @Test
    public void showPostedBeforeDestroyAddsNothing() throws InterruptedException {
        bridge.AdMob_createBanner("unit", "BANNER");
        // From the GL thread, show is posted and runs on the UI thread after the destroy.
        Thread glThread = new Thread(new Runnable() {
            public void run() {
                bridge.AdMob_showBanner(NativeEnum.ALIGN_H_CENTER, NativeEnum.ALIGN_V_BOTTOM);
            }
        });
        glThread.start();
        // The show ran off the UI thread, so it was posted to the main looper and still waits
        // there unrun.
        glThread.join();
        assertTrue(exits(new Runnable() {
            public void run() {
                controller.pause().stop().destroy();
            }
        }));
        // Running the posted show after the activity is destroyed must not put the banner back.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner());
    }

    @Test
    public void formatNames() {
        bridge.initBridge("DEBUG");
        String[] names = { "BANNER", "IAB_MRECT", "IAB_BANNER", "IAB_LEADERBOARD", "SMART_BANNER", "banner" };
        AdSize[] sizes = { AdSize.BANNER, AdSize.MEDIUM_RECTANGLE, AdSize.FULL_BANNER, AdSize.LEADERBOARD, AdSize.SMART_BANNER, AdSize.BANNER };
        for (int i = 0; i < names.length; i++) {
            assertSame(names[i], sizes[i], NativeEnum.getAdMobBannerFormat(names[i]));
        }
        // Lower-case banner is not a known name: it falls back to BANNER and logs one error
        // quoting it.
        assertEquals(1, calls("nativeError getAdMobBannerFormat: \"banner\"").size());
    }
}

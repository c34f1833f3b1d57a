/*
 * Tests the static and dynamic check toggles on CheckoutWorkActivity. A tap sends the change to
 * the server, and only after a successful reply is the flag kept in AppContext and the label
 * recoloured from #AAAAAA to #36ADCF. The two server fields change independently, and a refused
 * request changes nothing.
 */
package com.belretro.im.imapp.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.widget.TextView;

import com.belretro.im.imapp.AppContext;
import com.belretro.im.imapp.R;
import com.belretro.im.imapp.TestSupport;
import com.belretro.im.imapp.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CheckoutWorkActivityTest extends TestSupport {
    @Test
    public void eachToggleIsStoredOnceTheServerAgrees() throws Exception {
        loginAs("doctor");
        CheckoutWorkActivity activity = Robolectric.buildActivity(CheckoutWorkActivity.class).setup().get();
        TextView st = (TextView) activity.findViewById(R.id.static_check);
        TextView dy = (TextView) activity.findViewById(R.id.dynamic_check);
        assertEquals(Color.parseColor("#AAAAAA"), st.getCurrentTextColor());

        st.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.get("stcheck", false);
            }
        });
        assertEquals(Color.parseColor("#36ADCF"), st.getCurrentTextColor());
        assertEquals(1, server.data.user("1001").get("stcheck").getAsInt());
        // After the static tap, the server holds stcheck 1 and dycheck 0; the dynamic tap then
        // sets dycheck and keeps stcheck.
        assertEquals(0, server.data.user("1001").get("dycheck").getAsInt());

        dy.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppContext.get("dycheck", false);
            }
        });
        assertEquals(Color.parseColor("#36ADCF"), dy.getCurrentTextColor());
        assertEquals(1, server.data.user("1001").get("stcheck").getAsInt());
        assertEquals(1, server.data.user("1001").get("dycheck").getAsInt());
    }

    @Test
    public void aRefusedToggleChangesNothing() throws Exception {
        User user = loginAs("doctor");
        // Saving the user under uid 9999 means the server has no such user and refuses the toggle.
        user.setUid("9999");
        AppContext.getInstance().saveUserInfo(user);
        CheckoutWorkActivity activity = Robolectric.buildActivity(CheckoutWorkActivity.class).setup().get();
        TextView st = (TextView) activity.findViewById(R.id.static_check);

        st.performClick();
        // With no change expected there is nothing to wait on, so about a second (50 × 20 ms) of
        // idling gives any reply time to arrive before checking.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertFalse(AppContext.get("stcheck", false));
        assertEquals(Color.parseColor("#AAAAAA"), st.getCurrentTextColor());
    }
}

package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cc.dorleno.jsfb.Wow;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class InitTest {
    private GameRun game;

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void initReachesTheGameThroughTheChannelWithItsSettings() throws Exception {
        game = new GameRun();

        assertTrue(QDeliveryHelper.deliveryIsInited());
        // The channel's game info reached the account SDK, and its CDN settings came from the server.
        WGSDK sdk = WGSDK.get();
        // The CDN answer is handed over on the main looper, maybe after init finished.
        for (long end = System.currentTimeMillis() + 15000; sdk.getFacebookShareUrl() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("newdldl", sdk.getGameCode());
        assertEquals(game.accountServer.url() + "/share", sdk.getFacebookShareUrl());
        // The floating ball exists, hidden until the game shows it.
        ViewGroup cover = Wow.instance().findViewById(R.id.cover_container);
        View ball = cover.findViewById(R.id.imageview_ball);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }
}

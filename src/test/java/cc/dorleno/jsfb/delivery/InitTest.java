package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals("newdldl", sdk.getGameCode());
        assertEquals(game.accountServer.url() + "/share", sdk.getFacebookShareUrl());
        // The floating ball exists, hidden until the game shows it.
        ViewGroup cover = Wow.instance().findViewById(R.id.cover_container);
        View ball = cover.findViewById(R.id.imageview_ball);
        assertEquals(View.GONE, ((View) ball.getParent()).getVisibility());
    }
}

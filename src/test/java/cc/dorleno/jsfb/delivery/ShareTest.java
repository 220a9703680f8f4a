package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import cc.dorleno.jsfb.Wow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class ShareTest {

    @Before
    public void startGame() {
        ShadowQDeliveryHelper.reset();
        Robolectric.buildActivity(Wow.class).setup();
    }

    @Test
    public void shareImageWithoutFacebookEndsInFailure() throws Exception {
        File shot = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        QDeliveryHelper.deliveryShareImage("shot.png");

        assertEquals(Collections.singletonList("nativeShareImageFinished(0, failed)"), awaitCalls(1));
    }

    /** Runs the main looper until the native side got n callbacks (they may arrive on the GL thread). */
    static List<String> awaitCalls(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowQDeliveryHelper.calls().size() >= n) {
                break;
            }
            Thread.sleep(20);
        }
        return ShadowQDeliveryHelper.calls();
    }
}

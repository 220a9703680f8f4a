/*
 * Exercises the share paths of a started game: delivery share calls from the game, share APIs
 * called directly on the SDKs, and LINE intents. Each test gets its own GameRun. Facebook shares
 * are finished by relayFacebookActivity, which runs the FacebookActivity the game started for a
 * result and hands that activity's result back. The callback or native call that follows therefore
 * reflects what that activity returned. writeShot puts a small PNG in the cocos2dx writable path
 * for image shares. In every Facebook share test, the outcome checked is a failure or an error.
 */
package cc.dorleno.jsfb.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import cc.dorleno.jsfb.Wow;

import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ixlefen.commonsdk.YWCommonSDK;
import com.obmevio.android.WGSDK;
import com.yw.game.sdk.callback.OnShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.ShadowQDeliveryHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowQDeliveryHelper.class)
public class ShareTest {
    private GameRun game;

    @Before
    public void start() throws Exception {
        game = new GameRun();
    }

    @After
    public void stop() {
        game.stop();
    }

    @Test
    public void shareUrlLeftInTheFacebookDialogEndsInFailure() throws Exception {
        QDeliveryHelper.deliveryShareUrl("https://example.com/event");

        // Passing true cancels the web dialog, and the game receives that cancel as the failed
        // native result checked below.
        relayFacebookActivity(true);
        assertTrue(GameRun.calls().toString(), GameRun.awaitCall("nativeShareUrlFinished(0, failed)"));
    }

    @Test
    public void shareImageTheFacebookAppCannotTakeEndsInFailure() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // The installed entry only names the package and declares no activities, so the app-based
        // share path is chosen but nothing can take the share.
        shadowOf(Wow.instance().getPackageManager()).installPackage(facebook);
        // The image is written under the same name the share call below receives.
        writeShot("shot.png");

        QDeliveryHelper.deliveryShareImage("shot.png");

        relayFacebookActivity(false);
        assertTrue(GameRun.calls().toString(), GameRun.awaitCall("nativeShareImageFinished(0, failed)"));
    }

    @Test
    public void twoImageShareTheFacebookAppCannotTakeReachesTheCallback() throws Exception {
        Bitmap shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        List<String> results = new ArrayList<>();
        YWCommonSDK.getInstance().share(Wow.instance(), 2, null, null, Arrays.asList(shot, shot), new OnShareCallback() {
            @Override public void onSuccess(String result) { results.add("success"); }
            @Override public void onFailed(String message) { results.add("failed"); }
            @Override public void onCanceled(String message) { results.add("cancel"); }
        });

        relayFacebookActivity(false);
        // The callback must fire exactly once, with failed.
        assertEquals(Collections.singletonList("failed"), results);
    }

    @Test
    public void widgetShareButtonOpensTheFacebookLinkDialog() {
        WGSDK.get().shareOfWidget();
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = shadowOf(Wow.instance()).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        // The link is the share URL from the CDN settings GameRun waited for.
        assertTrue(request.getExtras().toString().contains("link=" + game.accountServer.url() + "/share"));
    }

    @Test
    public void widgetShareBeforeTheSettingsArriveOpensNoDialog() {
        // a new init: its CDN settings (and so the share URL) have not arrived yet
        WGSDK.init(Wow.instance(), WGSDK.get().getGameCode(), "secret", "web-client-id");
        // This call comes right after a new init, so the CDN settings and the share URL have not
        // arrived yet.
        WGSDK.get().shareOfWidget();
        shadowOf(Looper.getMainLooper()).idle();

        // Drains every queued for-result start; String.valueOf keeps a start with a null component
        // from throwing.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(Wow.instance()).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(next.intent.getComponent()).contains(FacebookActivity.class.getName()));
        }
    }

    @Test
    public void sdkMediaShareGoesThroughTheChooserToFacebook() throws Exception {
        List<String> results = new ArrayList<>();
        WGSDK.get().shareMedia(null, new FacebookCallback<Sharer.Result>() {
            @Override public void onSuccess(Sharer.Result result) { results.add("success"); }
            @Override public void onCancel() { results.add("cancel"); }
            @Override public void onError(FacebookException error) { results.add("error"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(Wow.instance()).getNextStartedActivityForResult();
        // Masking keeps only the low 16 bits of the request code, so any higher bits are ignored
        // in the comparison.
        assertEquals(1008, chooser.requestCode & 0xffff);
        File shot = writeShot("picked.png");
        // Hands the chooser a picked file URI, and that result sends the share on to the Facebook
        // activity relayed below.
        shadowOf(Wow.instance()).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));

        relayFacebookActivity(false);
        // The FacebookCallback has no failed branch, so the failure shows up here as error.
        assertEquals(Collections.singletonList("error"), results);
    }

    @Test
    public void linePhotoShareHandsLineTheImageThroughTheFileProvider() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);

        // NO_WRAP keeps the base64 text on one line.
        WGSDK.get().lineSharePhoto(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        Intent line = shadowOf(Wow.instance()).getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getComponent().getPackageName());
        Uri image = line.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Wow.instance().getPackageName() + ".fileprovider", image.getAuthority());
        // The content URI's last path segment names a non-empty file under the app's cache images
        // directory, which ties the URI to the file actually written.
        assertTrue(new File(new File(Wow.instance().getCacheDir(), "images"), image.getLastPathSegment()).length() > 0);
    }

    @Test
    public void lineMessageShareOpensLine() {
        WGSDK.get().lineShareMessage("hello");

        // The message is appended unchanged after the question mark of the LINE message URI.
        assertEquals("line://msg/text/?hello", shadowOf(Wow.instance()).getNextStartedActivity().getDataString());
    }

    /**
     * Android's part: runs the Facebook activity the share dialog started (the player backs out of
     * its web dialog when cancel is true) and hands its result back to the game's activity.
     */
    private static void relayFacebookActivity(boolean cancel) {
        // Idling first lets the share code's startActivityForResult run before the request is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(Wow.instance()).getNextStartedActivityForResult();
        // The Facebook activity is built from the exact intent the game started, so it gets the
        // same extras.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (cancel) {
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity must have finished itself, so that its result code and intent are set
        // before they are relayed.
        assertTrue(facebook.isFinishing());
        // Pairing the result with the original request intent lets the game activity's
        // onActivityResult see the matching request code.
        shadowOf(Wow.instance()).receiveResult(request.intent, shadowOf(facebook).getResultCode(),
                shadowOf(facebook).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeShot(String name) throws Exception {
        // The cocos2dx writable path is where the test puts the image it shares by file name.
        File shot = new File(Cocos2dxHelper.getCocos2dxWritablePath(), name);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    @Test
    public void shareMediaEndsInFailure() throws Exception {
        // Here no Facebook activity is relayed, and the failure still reaches native code.
        QDeliveryHelper.deliveryShareMedia();

        assertTrue(GameRun.calls().toString(), GameRun.awaitCall("nativeShareMediaFinished(0, failed)"));
    }

    @Test
    public void shareImageWithoutFacebookEndsInFailure() throws Exception {
        // Unlike the image test above, no Facebook package is installed here.
        writeShot("shot.png");

        QDeliveryHelper.deliveryShareImage("shot.png");

        assertTrue(GameRun.calls().toString(), GameRun.awaitCall("nativeShareImageFinished(0, failed)"));
    }
}

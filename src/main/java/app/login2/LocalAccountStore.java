/*
 * Static helpers for local account state. They turn a registration callback URI into an Intent
 * carrying account and password, and read those values back out of an activity result. They also
 * track whether this is a first install through a marker file in external storage. checkFirstLoad
 * waits for storage permission, then sets firstInstall from whether the marker file has content.
 * writeMarkerFile clears the flag and writes the file on an I/O thread. Both post the flag as a
 * 'First_install' event on the event bus, which LoginOtherBinder listens to.
 */
package app.login2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.core.EventBus;
import app.util.Logger;
import app.core.RxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class LocalAccountStore{


    /**
     * Stays false until checkFirstLoad reads the marker file; LoginOptions.canShowLuckyCat reads
     * this field directly.
     */
    public static boolean firstInstall;


    public static Intent parseRegisterUri(String registerUri){

        if (TextUtils.isEmpty(registerUri)) {
            return null;
        }

        final Uri uri = Uri.parse(registerUri);
        Logger.log(uri.getScheme(),uri.getHost(), uri.getPath());

        if (!"WGSDK".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (!"registerCallback".equalsIgnoreCase(uri.getHost())) {
            return null;
        }

        // Missing query parameters become null extras, which handleActivityResult then reports as
        // cancelled.
        String account =uri.getQueryParameter("account");
        String pwd=uri.getQueryParameter("pwd");


        Intent data=new Intent();
        data.putExtra(KEY_ACCOUNT,account);
        data.putExtra(KEY_PASSWORD,pwd);
        return data;
    }

    // Writes the marker file whose presence means the app has already run on this device.
    public static void writeMarkerFile() {
        Logger.log("saveOut");
        firstInstall=false;
        // Posted before the file is written, so listeners see false at once even if the write
        // later fails.
        EventBus.getInstance().post("First_install", firstInstall);
        RxUtils.runOnIoThread(new Runnable() {
            @Override
            public void run() {
                // When external storage is not mounted nothing is written, so on a device with no
                // marker yet the next checkFirstLoad again reports a first install.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File targetFile = new File(Environment.getExternalStorageDirectory() + "/wg.txt");
                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                        // Any non-empty first line marks the device as already seen;
                        // checkFirstLoad only tests whether the content is empty.
                        fos.write("111".getBytes());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },null);
    }

    public static boolean handleActivityResult(int requestCode,int resultCode,Intent data,LocalLoginCallback callback){
        // Only request code 101 is handled; returning false tells the caller the result belongs to
        // someone else.
        if(requestCode!=101){
            return false;
        }

        if(resultCode == Activity.RESULT_OK && data!=null){
            String account = data.getStringExtra(LocalAccountStore.KEY_ACCOUNT);
            String pwd = data.getStringExtra(LocalAccountStore.KEY_PASSWORD);
            // Both values must be non-empty. A missing or empty account or password is reported as
            // cancelled, the same as a result that is not OK or has null data.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
                callback.onAccount(account,pwd);
            } else {
                callback.onCancelled();
            }
        }else {
            callback.onCancelled();
        }
        return true;
    }

    public interface LocalLoginCallback{
        void onCancelled();

        void onAccount(String account, String pwd);
    }

    // Runs the action at once when storage permission is granted, otherwise on the first resume that finds it granted.
    public static void runWithStoragePermission(Activity activity,Runnable action) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The outcome of this request is picked up by checking the permission again on each
            // resume, not by a permission-result callback.
            activity.requestPermissions(new String[]{permission}, 1);
            // Registered on the Application, so a resume of any activity is checked, not only the
            // one passed in.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity resumedActivity) {
                    Logger.log("onActivityResumed", ContextCompat.checkSelfPermission(resumedActivity, permission));
                    if (ContextCompat.checkSelfPermission(resumedActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                         return;
                    }
                    // Unregistering before the action runs means the action runs only once; while
                    // the permission stays denied, the callbacks remain registered and check again
                    // on every resume.
                    resumedActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    action.run();
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            return;
        }
        // With the permission already granted, the action runs at once on the caller's thread.
        action.run();
    }

    public static void checkFirstLoad(Activity activity) {
        Logger.log("checkFirstLoad");
        runWithStoragePermission(activity,new Runnable(){
            @Override
            public void run() {
                String content=readMarkerFile();
                // A missing, unreadable or empty file all give null or empty content, which counts
                // as a first install.
                firstInstall = TextUtils.isEmpty(content);
                Logger.log(content, firstInstall);
                EventBus.getInstance().post("First_install", firstInstall);

            }
        });


    }

    // Reads the first line of the marker file; null when it is missing or unreadable.
    public static String readMarkerFile() {
        File targetFile = new File(Environment.getExternalStorageDirectory() + "/wg.txt");
        if (!targetFile.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(targetFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            // Only the first line is read; an empty file gives null here.
            return reader.readLine();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Extra names shared by parseRegisterUri and handleActivityResult; they match the URI's query
     * parameter names.
     */
    public static String KEY_ACCOUNT ="account";
    public static String KEY_PASSWORD="pwd";

}

/*
 * Keeps the one application object in a static field and creates the delivery object during
 * onCreate, so instance() returns null and delivery() returns null until onCreate has run.
 */
package cc.dorleno.jsfb;

import androidx.multidex.MultiDex;

import cc.dorleno.jsfb.delivery.QDelivery;
import cc.dorleno.jsfb.delivery.QDeliveryHelper;

import com.ixlefen.YWCommonApplication;

public class WowApplication extends YWCommonApplication {
    private static WowApplication s_instance;
    public static WowApplication instance() {
        return s_instance;
    }

    private QDelivery _delivery;
    public QDelivery delivery() {
        return _delivery;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        // The delivery object is created before MultiDex.install runs, and before other code
        // reaches it through instance().delivery().
        _delivery = QDeliveryHelper.createDeliveryInstance();
        MultiDex.install(this);
    }
}

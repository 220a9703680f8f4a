package locale;

import android.content.Context;

import java.util.Collection;
import java.util.Locale;

import app.util.Logger;

/**
 * Small helpers beside the logger: the result callback of an asynchronous step, the empty-list
 * check, and the locale log lines.
 */
public class ErrorLogger {

    public interface Callback<T> {
        void onResult(T result);

        void onError(String error);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static void logLocale(Context context, Locale locale) {
        Logger.log("setLocale", context, locale);
    }

    public static void logLocaleChange(String action, Context context, Locale locale) {
        Logger.log(action, context, locale);
    }
}

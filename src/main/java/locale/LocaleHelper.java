/*
 * Switches the app's resources to a given locale, logging each request and, when the locale
 * changes, logging the change too.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleHelper {

	
	public static void setLocale(Context context, Locale newLocale)
	{
		ErrorLogger.logLocale(context, newLocale);
		
		if(context == null || newLocale == null)
			return;
		final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        // Returns early when the locale already matches, so no layout flush or configuration
        // update takes place.
        if (newLocale.equals(config.locale)) 
            return;
        final DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(newLocale);
        // Drops cached layouts, so later inflation uses the new locale.
        resources.flushLayoutCache();
        resources.updateConfiguration(config, dm);
        
        ErrorLogger.logLocaleChange("changeAppLanguage", context, newLocale);
       
	
	}
}

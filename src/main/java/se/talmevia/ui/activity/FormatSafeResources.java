/*
 * Resources whose formatted getString survives an argument of the wrong type instead of throwing.
 */
package se.talmevia.ui.activity;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.IllegalFormatConversionException;

final class FormatSafeResources extends Resources {
  final FormatSafeContext owner;
  
  FormatSafeResources(FormatSafeContext owner, AssetManager assetManager, DisplayMetrics displayMetrics, Configuration configuration) {
    super(assetManager, displayMetrics, configuration);
    this.owner = owner;
  }
  
  @Override
  public final String getString(int id, Object... formatArgs) {
    String ret;
    try {
      ret = super.getString(id, formatArgs);
    } catch (IllegalFormatConversionException e) {
      // Retry with the mismatched conversion replaced by %s
      String format = super.getString(id).replaceAll("%" + e.getConversion(), "%s");
      // For example, "%d items" given the String "3" fails with conversion d; the format becomes
      // "%s items" and yields "3 items" in the configuration's locale.
      ret = String.format(getConfiguration().locale, format, formatArgs);
    }
    
    return ret;
  }
}

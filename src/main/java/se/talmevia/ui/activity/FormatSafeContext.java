/*
 * Wraps a context so that getResources returns a FormatSafeResources built from the wrapped
 * context's assets, display metrics and configuration. It is made on the first call and then
 * reused, so every later lookup goes through the same instance.
 */
package se.talmevia.ui.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

final class FormatSafeContext extends ContextWrapper {
  final DatePickerFragment owner;
  private Resources resources;
  
  FormatSafeContext(DatePickerFragment owner, Context superContext) {
    super(superContext);
    this.owner = owner;
  }
  
  @Override
  public final Resources getResources() {
    Resources superResources = super.getResources();
    if (resources == null) {
      resources = new FormatSafeResources(this, superResources.getAssets(), superResources.getDisplayMetrics(), superResources.getConfiguration());
    }
    
    return resources;
  }
}

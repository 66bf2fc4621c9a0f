package com.we.game.sdk.core.utils;

import android.content.Context;

public class ResUtils {
  /**
   * Looks a string resource up by name in the app's package; 0 when there is none.
   */
  public static int getStringId(Context context, String name) {
    // getIdentifier resolves the name at run time, so callers must check for 0.
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }
}

/*
 * Stand-in for the ad networks' SDKs, shared by the stand-in adapters: a load is answered as the
 * line item's params say, and an ad shows as a plain placeholder view.
 */
package stub.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.Map;
import java.util.function.Consumer;

final class StubNetwork {

  /**
   * After "delay_ms" (default 0) on the main thread, as "result" says: "fill" (the default) runs
   * onFill, "no_fill" and "error" fail with NO_FILL and NETWORK_ERROR, "silent" never answers.
   */
  static void answer(ILineItem lineItem, final Runnable onFill, final Consumer<AdError> onFail) {
    Map<String, String> params = lineItem.getLineItemParams();
    final String result = params.containsKey("result") ? params.get("result") : "fill";
    long delay = params.containsKey("delay_ms") ? Long.parseLong(params.get("delay_ms")) : 0;
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        if (result.equals("fill")) {
          onFill.run();
        } else if (result.equals("no_fill")) {
          onFail.accept(AdError.NO_FILL());
        } else if (result.equals("error")) {
          onFail.accept(AdError.NETWORK_ERROR());
        }
      }
    }, delay);
  }

  /** One solid colour with the text on it in white; a click on it runs onClick. */
  static TextView placeholder(Context context, String text, int color, View.OnClickListener onClick) {
    TextView view = new TextView(context);
    view.setText(text);
    view.setTextColor(Color.WHITE);
    view.setBackgroundColor(color);
    view.setGravity(Gravity.CENTER);
    view.setOnClickListener(onClick);
    return view;
  }
}

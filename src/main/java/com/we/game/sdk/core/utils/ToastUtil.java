/*
 * Shows short or long toasts from a string resource id or from text. Every method does nothing for
 * a null context, and the id versions also skip ids of 0 or less. Each catches Exception and Error
 * from the toast call, so a failing toast never reaches the caller. toast and toastLong show the
 * toast on the calling thread, while the toastInThread versions post it to the context's main
 * looper so they can be called from background threads.
 */
package com.we.game.sdk.core.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil
{
	public static void toast(final Context context, final int stringId)
	{
		// Resource ids are positive, so 0 or a negative value is treated as no message.
		if (stringId > 0 && context != null)
		{
			try
			{
				Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
			}
			catch (Exception | Error e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void toastLong(final Context context, final int stringId)
	{
		if (stringId > 0 && context != null)
		{
			try
			{
				Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
			}
			catch (Exception | Error e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void toast(final Context context, final CharSequence toastStr)
	{
		// Unlike the id versions, the text is not checked; only the context is.
		if (context != null)
		{
			try
			{
				Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
			}
			catch (Exception | Error e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void toastLong(final Context context, final CharSequence toastStr)
	{
		if (context != null)
		{
			try
			{
				Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
			}
			catch (Exception | Error e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void toastInThread(final Context context, final int stringId)
	{
		if (stringId > 0 && context != null)
		{
			// A new Handler is made on the main looper for each call. The toast runs later, so
			// this method returns before the toast is shown, and any exception is caught inside
			// run rather than by the caller.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
					}
					catch (Exception | Error e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void toastInThread(final Context context, final CharSequence toastStr)
	{
		if (context != null)
		{
			// Same posting as the id version; toastStr is captured and read when the Runnable
			// runs.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
					}
					catch (Exception | Error e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
}

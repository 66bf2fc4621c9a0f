/*
 * Base class for banner ad adapters built on BaseAd. It turns load, show, click, close and failure
 * callbacks into tracker events and inner-listener calls, and uses once-per-load flags so repeated
 * callbacks are only logged. Loading and header bidding are held back until a refresh interval has
 * passed. That interval resets to the line item's value on each load and grows by 1.5x, up to
 * 150000 ms, after each failure. A deprecated path adds a zero-size probe view to a container;
 * window-visibility changes on the probe start and stop a main-thread handler that checks every
 * second whether the container is on screen, and reports the first impression to a registered
 * listener.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.ImpressionListener;
import com.tornerel.ads.core.api.listener.VisibilityChangeListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.BannerData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;

import java.lang.ref.WeakReference;

public abstract class BannerAdapter extends BaseAd {

    /**
     * Set only through the deprecated registerForImpression; called once, when a handler check
     * first finds the container on screen.
     */
    private ImpressionListener mImpressionListener;
    private static final int MIN_VIEWABILITY_PERCENTAGE = 1;
    /**
     * Message code for the impression check; removeMessages on this code drops any pending check
     * before a new one is posted, so only one poll chain runs at a time.
     */
    private static final int MSG_AD_CHECK_IMP = 4096;
    /**
     * Upper bound, in ms, for the backed-off refresh interval in notifyAdLoadFailed.
     */
    private final int MAX_REFRESH_INTERVAL = 150000;//ms
    /**
     * Growth factor applied to the refresh interval after a failure: 30000 becomes 45000, then
     * 67500, then 101250, then 150000 (151875 capped by MAX_REFRESH_INTERVAL).
     */
    private final double BACKOFF_FACTOR = 1.5;
    /**
     * Milliseconds that must pass since the last load ended before another load or header bid is
     * allowed; 0 until the first load or failure callback sets it.
     */
    private int mRefreshInterval;

    /**
     * Per-ad guards that notifyAdLoaded clears, so each newly loaded ad gets its own show, click,
     * close and call-show tracking.
     */
    private boolean mHasTrackShown, mHasTrackClick, mHasTrackClose, mHasTrackCallShow;
    /**
     * Once true, window-visibility changes no longer restart impression checks, until
     * registerForImpression resets it.
     */
    private boolean mIsImpressed;
    /**
     * Container whose attachment, visibility, alpha and screen position checkImpression measures.
     */
    private ViewGroup mRegisterImpViewGroup;
    private VisibilityChangeListener mVisibilityChangeListener;
    private Handler mUIHandler;

    /**
     * Screen width in pixels, read once in the constructor, used as the width for full-width
     * banner sizes.
     */
    private int SIZE_MATCH_PARENT;

    public BannerAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // The handler is bound to the main looper, so impression checks run on the UI thread
        // whichever thread builds the adapter.
        mUIHandler = new WeakHandler(this);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        SIZE_MATCH_PARENT = displayMetrics.widthPixels;
    }

    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.mRefreshInterval = refreshInterval;
    }

    @Override
    boolean canHeaderBidding() {
        // Header bidding needs the base class's own conditions and also an elapsed refresh
        // interval, so a banner does not bid again too soon after its last load.
        return super.canHeaderBidding() && hasPassBannerRefreshInterval();
    }

    @Override
    protected boolean canLoad() {
        return hasPassBannerRefreshInterval() && super.canLoad();
    }

    /**
     * Passes at once when the line item has no refresh interval. Otherwise it measures from the
     * last load end, or from the load start if no load has ended. Example: last end 10000,
     * mRefreshInterval 30000, now 35000 gives 25000, which is not above 30000, so false. The
     * current, possibly backed-off, interval is used rather than the line item's value.
     */
    private boolean hasPassBannerRefreshInterval() {
        if (mLineItem.getBannerRefreshInterval() == 0) {
            LogUtil.d(TAG, "Don't Has Refresh Interval");
            return true;
        }
        long refreshBaseTime = getStatus().getLastLoadEndTime() > 0 ?
                getStatus().getLastLoadEndTime() : getStatus().getLoadStartTime();
        boolean hasPass = System.currentTimeMillis() - refreshBaseTime > mRefreshInterval;
        LogUtil.d(TAG, "hasPassBannerRefreshInterval: " + hasPass);
        return hasPass;
    }

    public abstract View getAdView();

    public abstract String getHtml();

    /**
     * Anything thrown by the subclass's getAdView is swallowed and null is returned. For the first
     * non-null view after each load, an ImpressionTracker is attached, and it reports a call-show
     * event with the current banner data when it fires.
     */
    public View innerGetAdView() {
        View adView = null;
        try {
            adView = getAdView();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (!mHasTrackCallShow && adView != null) {
            mHasTrackCallShow = true;
            ImpressionTracker impressionTracker = new ImpressionTracker(mContext);
            impressionTracker.trackView(adView, new ImpressionCallback() {
                @Override
                public void onImpression() {
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetBannerData());
                }
            });
        }

        return adView;
    }

    public int getWidth() {
        // Widths are in pixels. For FACEBOOK line items, the 320x50, 320x100 and 300x250 sizes use
        // the full screen width instead of their dp width. Unknown sizes fall back to full width.
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                return mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 320);
            case BANNER_320_100:
                return mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 320);
            case BANNER_468_60:
                return ScreenUtil.dp2px(mContext, 468);
            case BANNER_728_90:
                return ScreenUtil.dp2px(mContext, 728);
            case SMART_BANNER:
                return SIZE_MATCH_PARENT;
            case BANNER_300_250:
                return mLineItem.getNetwork() == Network.FACEBOOK ?
                        SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 300);
            default:
                return SIZE_MATCH_PARENT;
        }
    }

    public int getHeight() {
        // Heights are in pixels. A FACEBOOK 320x100 banner is given 90 dp rather than 100 dp.
        // SMART_BANNER asks the overridable getSmartBannerHeight, and unknown sizes fall back to
        // 50 dp.
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                return ScreenUtil.dp2px(mContext, 50);
            case BANNER_320_100:
                return (mLineItem.getNetwork() == Network.FACEBOOK) ?
                        ScreenUtil.dp2px(mContext, 90) : ScreenUtil.dp2px(mContext, 100);
            case BANNER_300_250:
                return ScreenUtil.dp2px(mContext, 250);
            case BANNER_468_60:
                return ScreenUtil.dp2px(mContext, 60);
            case BANNER_728_90:
                return ScreenUtil.dp2px(mContext, 90);
            case SMART_BANNER:
                return getSmartBannerHeight(mContext);
            default:
                return ScreenUtil.dp2px(mContext, 50);
        }
    }

    /**
     * Subclasses may override this to give a network-specific smart banner height; the default is
     * 50 dp.
     */
    protected int getSmartBannerHeight(Context context) {
        return ScreenUtil.dp2px(context, 50);
    }

    /**
     * Overridden by subclasses to attach content details to click and call-show events;
     * innerGetBannerData guards the call.
     */
    protected BannerData getBannerData() {
        return new BannerData();
    }

    @Deprecated
    protected void registerForImpression(ViewGroup viewGroup, ImpressionListener listener) {
        // Both arguments are required; if either is null, nothing is registered and no probe view
        // is added.
        if (viewGroup == null || listener == null) {
            return;
        }
        mImpressionListener = listener;
        registerForImpression(viewGroup);
    }

    @Deprecated
    protected void registerVisibilityChangeListener(ViewGroup viewGroup, VisibilityChangeListener
            visibilityChangeListener) {
        // Reuses the same probe mechanism as impression registration, so registering either
        // listener also starts impression polling.
        if (viewGroup == null || visibilityChangeListener == null) {
            return;
        }
        mVisibilityChangeListener = visibilityChangeListener;
        registerForImpression(viewGroup);
    }

    @Deprecated
    protected void resume() {
        LogUtil.d(TAG, "resume Unity");
    }

    @Deprecated
    protected void pause() {
        LogUtil.d(TAG, "pause Unity");
    }

    @Override
    protected void notifyAdLoaded() {
        // Clears the per-ad guards so the newly loaded ad can again be tracked as shown, clicked,
        // closed and call-shown once.
        super.notifyAdLoaded();
        mHasTrackCallShow = false;
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        // When the status is not in the loading state, the log treats the load as an automatic
        // refresh. Request, unit-request and unit-loaded events are recorded here, and
        // finishLoadingTimed keeps the previous load's duration instead of measuring from a start
        // that never happened.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            getStatus().finishLoadingTimed();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(mLineItem.getAdUnit());
        } else {
            LogUtil.d(TAG, "ad loaded");
            getStatus().finishLoading();
        }
        // A successful load drops any failure backoff and restores the line item's configured
        // interval.
        mRefreshInterval = mLineItem.getBannerRefreshInterval();
        LogUtil.d(TAG, "reset refresh interval: " + mRefreshInterval + "ms");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getInfo());
        }
    }

    /**
     * Falls back to an empty BannerData if the subclass throws anything, so tracking calls always
     * receive a value.
     */
    private BannerData innerGetBannerData() {
        BannerData bannerData;
        try {
            bannerData = getBannerData();
        } catch (Exception | Error e) {
            e.printStackTrace();
            bannerData = new BannerData();
        }
        return bannerData;
    }

    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getInfo());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        // The tracker records at most one click per loaded ad, but the inner listener below is
        // told about every click.
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            setConsumed();
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetBannerData());
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getInfo());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        // The close callback reaches the inner listener at most once per loaded ad.
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getInfo());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError adError) {
        super.notifyAdLoadFailed(adError);

        // An auto-refresh failure is counted as a request with no loaded event.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request failed");
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
        } else {
            LogUtil.d(TAG, "ad failed");
        }

        // Backoff starts from the line item's interval when none is set, and otherwise multiplies
        // by 1.5 and caps. Example with a line item interval of 20000 after a successful load: the
        // failures give 30000, 45000, 67500, 101250, then 150000. The int cast truncates
        // fractions.
        if (mRefreshInterval == 0) {
            mRefreshInterval = mLineItem.getBannerRefreshInterval();
        } else {
            mRefreshInterval = (int) Math.min(MAX_REFRESH_INTERVAL,
                    BACKOFF_FACTOR * mRefreshInterval);
        }
        LogUtil.d(TAG, "update refresh interval: " + mRefreshInterval + "ms");
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getInfo(), adError);
        }
    }

    @Deprecated
    private void registerForImpression(ViewGroup viewGroup) {
        mIsImpressed = false;
        mRegisterImpViewGroup = viewGroup;

        ImpressionView impressionView = new ImpressionView(viewGroup.getContext(),
                new WindowVisibilityListener() {
                    @Override
                    public void onVisibilityChanged(int visibility) {
                        // The visibility listener is told about every change, even after the
                        // impression has been recorded.
                        if (mVisibilityChangeListener != null) {
                            if (visibility == View.VISIBLE) {
                                mVisibilityChangeListener.onVisibilityChange(true);
                            } else {
                                mVisibilityChangeListener.onVisibilityChange(false);
                            }
                        }
                        if (mIsImpressed) {
                            return;
                        }

                        // GONE stops polling. VISIBLE clears any pending check and starts a new
                        // one after 500 ms. INVISIBLE leaves any pending check in place.
                        if (visibility == View.GONE) {
                            if (mUIHandler != null) {
                                mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                                LogUtil.d(TAG, "window is gone, stop check ad imp");
                            }
                        } else if (visibility == View.VISIBLE) {
                            if (mUIHandler != null) {
                                mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                                mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 500L);
                                LogUtil.d(TAG, "window is visible, resume check ad imp");
                            }
                        }
                    }
                }
        );

        // Only the first existing probe child is removed, before the new one is added.
        int childCount = viewGroup.getChildCount();
        View removeView = null;
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ImpressionView) {
                removeView = view;
                break;
            }
        }

        if (removeView != null) {
            viewGroup.removeView(removeView);
        }

        viewGroup.addView(impressionView, new ViewGroup.LayoutParams(0, 0));
    }

    @Deprecated
    protected void registerForClick(View view, View.OnClickListener onClickListener) {
        if (view == null || onClickListener == null) {
            return;
        }

        if (view instanceof ViewGroup) {
            view.setOnClickListener(onClickListener);
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                registerForClick(viewGroup.getChildAt(i), onClickListener);
            }
        } else {
            view.setOnClickListener(onClickListener);
        }
    }

    @Deprecated
    private boolean checkImpression() {
        if (mContext == null) {
            return false;
        }

        if (mRegisterImpViewGroup == null || mRegisterImpViewGroup.getParent() == null) {
            return false;
        }

        if (mRegisterImpViewGroup.getVisibility() != View.VISIBLE) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float viewAlpha = mRegisterImpViewGroup.getAlpha();
            if (viewAlpha < 0.9f) {
                return false;
            }
        }

        int viewWidth = mRegisterImpViewGroup.getWidth();
        int viewHeight = mRegisterImpViewGroup.getHeight();

        int[] location = new int[2];
        try {
            mRegisterImpViewGroup.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return false;
        }

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        if (location[0] < 0) {
            return false;
        }

        // The right edge must fit: at screen width 1080, a 320 px view at x 800 fails, because 280
        // is less than 320.
        if ((screenWidth - location[0]) < viewWidth) {
            return false;
        }

        // How far the view may stick out of the screen vertically
        int maxOffscreenY = (int) (viewHeight * 99.0 / 100.0);
        // Example with a view height of 100: maxOffscreenY is 99, so a top at -50 passes and a top
        // at -100 fails.
        if ((location[1] < 0) && (Math.abs(location[1]) > maxOffscreenY)) {
            return false;
        }

        // Bottom overflow uses the same tolerance: with screen height 1920 and view height 100, a
        // top at 1900 overflows by 80 and passes, while a top at 1920 overflows by 100 and fails.
        if ((location[1] + viewHeight - screenHeight) > maxOffscreenY) {
            return false;
        }

        return checkScreenStatus();
    }

    @Deprecated
    private boolean checkScreenStatus() {
        boolean isScreenOn;
        try {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
            if (!isScreenOn) {
                return false;
            } else {
                KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context
                        .KEYGUARD_SERVICE);
                boolean isKeyguard = km.inKeyguardRestrictedInputMode();
                if (isKeyguard) {
                    return false;
                }
            }
        } catch (Exception | Error e) {
            isScreenOn = false;
        }
        return isScreenOn;
    }

    @Deprecated
    private static class WeakHandler extends Handler {

        private WeakReference<BannerAdapter> adapterRef;

        WeakHandler(BannerAdapter adapter) {
            super(Looper.getMainLooper());
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }

            switch (msg.what) {

                case MSG_AD_CHECK_IMP:
                    // A destroyed adapter ends the poll chain, because no further check is posted.
                    if (adapter.mIsDestroyed) {
                        return;
                    }

                    LogUtil.d(adapter.TAG, "check ad impression");
                    // A successful check sets mIsImpressed, which stops both this loop and later
                    // visibility-driven restarts. A failed check re-posts itself one second later.
                    if (adapter.checkImpression()) {
                        LogUtil.d(adapter.TAG, "ad impressed");
                        adapter.mIsImpressed = true;

                        if (adapter.mImpressionListener != null) {
                            adapter.mImpressionListener.onImpression();
                        }

                        return;
                    }

                    sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000L);
            }
        }
    }

    @Deprecated
    private interface WindowVisibilityListener {

        void onVisibilityChanged(int visibility);

    }

    @Deprecated
    private class ImpressionView extends View {

        private WindowVisibilityListener listener;

        public ImpressionView(Context context, WindowVisibilityListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            LogUtil.d(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }

    }
}

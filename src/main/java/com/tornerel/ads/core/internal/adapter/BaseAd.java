/*
 * Base for a single ad-network line item: it runs header bidding and ad loading for that item,
 * tracks their state in a LoadStatus, and turns network callbacks and timeouts into status updates
 * and calls to the inner listeners. innerHeaderBidding and innerLoadAd check eligibility and
 * update the status on the calling thread. They then post work to a main-looper handler that arms
 * a timeout message and calls the subclass's headerBidding or loadAd. The subclass reports back
 * through the AdListener and HeaderBiddingListener built in the constructor; success or failure
 * cancels the matching timeout, and if the timeout fires first the handler reports a TIMEOUT
 * failure instead. In SHUFFLE bidding mode a successful bid immediately starts a load.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.config.model.AdUnit.BiddingMode;
import com.tornerel.ads.core.internal.config.model.LineItem;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;
import com.tornerel.ads.core.internal.lifecycle.LifecycleDispatcher;

import java.lang.ref.WeakReference;

abstract class BaseAd extends AdInstance {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Separate what codes let the load timeout and the bid timeout be armed and cancelled
     * independently on the same handler.
     */
    private static final int MSG_SET_FAILED = 0x1002;
    private static final int MSG_SET_HEADER_BIDDING_FAILED = 0x1003;
    protected Context mContext;
    LineItem mLineItem;
    private Handler mUIHandler;
    private LoadStatus mStatus;
    private NetworkConfigs mNetworkConfigs;
    //Listeners
    AdListener mAdListener;
    private HeaderBiddingListener mHeaderBiddingListener;
    InnerAdListener mInnerAdListener;
    private InnerHeaderBiddingListener mInnerHeaderBiddingListener;
    private LifecycleListener mLifecycleListener;
    /**
     * Set only at the end of innerDestroy, after the subclass destroy has run or thrown.
     */
    boolean mIsDestroyed;

    BaseAd(Context context, ILineItem lineItem) {
        mContext = context;
        mLineItem = (LineItem) lineItem;
        LogUtil.d(TAG, "LineItem is " + mLineItem.getLogString());

        // The status is built from the line item and takes its error-interval config and a log tag
        // made of the tag prefix, an underscore and the ad unit id.
        mStatus = new LoadStatus(mLineItem);
        mStatus.setErrorIntervalConfig(mLineItem.getErrorIntervalConfig());
        mStatus.setLogTag(mLineItem.getTagPrefix().concat("_")
                .concat(mLineItem.getAdUnitId()));
        // The handler runs on the main looper, so posted load and bid work and both timeout
        // messages run on the main thread, whatever thread the inner calls come from.
        mUIHandler = new BaseAdHandler(this);
        // Adapters report bid results through this listener, which getHeaderBiddingListener hands
        // out; it forwards each result to the matching notify method.
        mHeaderBiddingListener = new HeaderBiddingListener() {
            @Override
            public void onBidSuccess(HeaderBiddingResponse response) {
                notifyHeaderBiddingSuccess(response);
            }

            @Override
            public void onBidFailed(AdError error) {
                notifyHeaderBiddingFailed(error);
            }
        };

        // Adapters report load and display events here; each call is routed to a notify method
        // that subclasses may override.
        mAdListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                notifyAdLoadFailed(error);
            }
        };
    }

    /**
     * HeaderBidding
     */

    /**
     * 通知 Header-Bidding 成功
     *
     * @param bid HeaderBiddingResponse
     */
    private void notifyHeaderBiddingSuccess(HeaderBiddingResponse bid) {
        // Cancels the pending bid timeout so a bid that succeeds within the limit is not later
        // reported as a timeout failure.
        mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED);
        LogUtil.d(TAG, "HeaderBidding Success: " + bid);
        getStatus().onHeaderBidEnd();
        if (mInnerHeaderBiddingListener != null)
            mInnerHeaderBiddingListener.onHeaderBiddingSuccess(mLineItem.getLineItemId(), bid);

        // In SHUFFLE mode the bid is followed at once by a load; innerLoadAd still checks canLoad,
        // which for a header-bidding line item requires the bid to be ready.
        if (mLineItem.getAdUnit().getBiddingMode() == BiddingMode.SHUFFLE) {
            innerLoadAd();
        }
    }

    /**
     * 通知 Header-Bidding 失败
     *
     * @param error {@link AdError}
     */
    private void notifyHeaderBiddingFailed(AdError error) {
        mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED); // 防止多次触发
        LogUtil.d(TAG, "HeaderBidding Failed");
        getStatus().onHeaderBidFailed(error);
        // The status is told of the failure before the error is tagged with network, ad unit id,
        // ad unit name and line item params; the log line and the listener get the tagged error.
        error.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdUnitId())
                .innerAdUnitName(mLineItem.getAdUnitName())
                .innerLineItemParams(mLineItem.getLineItemParams());
        LogUtil.d(TAG, "ad headerbidding failed, error is:\n" + error);

        if (mInnerHeaderBiddingListener != null)
            mInnerHeaderBiddingListener.onHeaderBiddingFailed(mLineItem.getLineItemId(), error);
    }

    protected AdListener getListener() {
        return mAdListener;
    }

    @Override
    public LoadStatus getStatus() {
        return mStatus;
    }

    protected HeaderBiddingListener getHeaderBiddingListener() {
        return mHeaderBiddingListener;
    }

    @Override
    public void setAdListener(InnerAdListener listener) {
        mInnerAdListener = listener;
    }

    @Override
    public void setHeaderBiddingListener(InnerHeaderBiddingListener listener) {
        mInnerHeaderBiddingListener = listener;
    }

    /**
     * In seconds; with the default 10, the timeout message is scheduled 10 * 1000 = 10000 ms after
     * the bid work starts.
     */
    protected int getMaxHeaderBiddingTime() {
        return 10;
    }

    @Override
    public boolean innerHeaderBidding() {
        // Eligibility is checked and the status marked started on the caller's thread; the bid
        // itself runs later on the main thread, so true means a bid was scheduled, not that it has
        // begun.
        boolean canHeaderBidding = canHeaderBidding();
        if (canHeaderBidding) {
            LogUtil.d(TAG, "can HeaderBidding");
            notifyHeaderBidding();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        //mUIHandler 中发送 延时消息, 在超时后, 判断是否出错.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_HEADER_BIDDING_FAILED,
                                getMaxHeaderBiddingTime() * 1000);
                        // The timeout is armed before headerBidding, so if headerBidding throws,
                        // the exception is printed and the armed timeout later reports the
                        // failure.
                        headerBidding();
                    } catch (Exception | Error exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
        return canHeaderBidding;
    }

    private void notifyHeaderBidding() {
        LogUtil.d(TAG, "HeaderBidding...");
        getStatus().onHeaderBidStart();
    }

    protected void headerBidding() {
    }

    @Override
    public boolean innerCanHeaderBidding() {
        return canHeaderBidding();
    }

    boolean canHeaderBidding() {
        return !innerIsReady() // 没有广告
                && !innerIsHeaderBiddingReady() // 没有 headerbidding ready 的广告
                && getStatus().canHeaderBidding();
    }

    @Override
    public boolean innerIsHeaderBiddingReady() {
        boolean isReadyFromNetwork = true;
        try {
            isReadyFromNetwork = isHeaderBiddingReady();
        } catch (Exception | Error exception) {
            // a failing check counts as ready
            isReadyFromNetwork = true;
        }

        // Both must hold: the status must still consider the bid valid and the subclass check must
        // pass; the default subclass check returns true, so by default the status alone decides.
        return getStatus().isHeaderBidReadyValid() && isReadyFromNetwork;
    }

    protected boolean isHeaderBiddingReady() {
        return true;
    }

    /**
     * Load
     */
    private void notifyAdLoading() {
        LogUtil.d(TAG, "ad loading");
        getStatus().startLoading();
    }

    /**
     * 通知广告加载成功
     */
    protected void notifyAdLoaded() {
        // Only cancels the load timeout here; status and listener updates are left to subclasses
        // such as FeedListAd, which call this first.
        mUIHandler.removeMessages(MSG_SET_FAILED);
    }

    /**
     * 通知广告展示
     */
    protected void notifyAdShown() {
    }

    /**
     * 通知广告点击
     */
    protected void notifyAdClicked() {
    }

    /**
     * 通知广告关闭
     */
    protected void notifyAdClosed() {
    }

    /**
     * 通知广告加载失败
     *
     * @param error {@link AdError}
     */
    protected void notifyAdLoadFailed(AdError error) {
        mUIHandler.removeMessages(MSG_SET_FAILED); // 防止多次触发

        // Fills in network, ad unit id and name and line item params on the error so both the log
        // line and the status carry them; the load timeout also reaches this path.
        error.innerNetwork(mLineItem.getNetwork())
                .innerAdUnitId(mLineItem.getAdUnitId())
                .innerAdUnitName(mLineItem.getAdUnitName())
                .innerLineItemParams(mLineItem.getLineItemParams());
        LogUtil.d(TAG, "ad load failed, error is:\n" + error);
        getStatus().onLoadFailed(error);
    }

    /**
     * 当前 AdInstance 中的广告已经被消耗, 需要标记
     */
    void setConsumed() {
        LogUtil.d(TAG, "setConsumed");
        // FeedListAd calls this each time the feed list is fetched.
        getStatus().markShown();
    }

    @Override
    public void updateLineItem(ILineItem lineItem) {
        // Updates the held LineItem in place rather than replacing the reference, and only when
        // the new one is not equal, so an equal line item causes no update.
        if (!mLineItem.equals(lineItem)) {
            LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
            mLineItem.update((LineItem) lineItem);
        }
    }

    @Override
    public ILineItem getReadyLineItem() {
        return mLineItem;
    }

    public int getNetworkId() {
        return mLineItem.getNetwork().getNetworkId();
    }

    public void setNetworkConfigs(NetworkConfigs networkConfigs) {
        mNetworkConfigs = networkConfigs;
    }

    protected NetworkConfigs getNetworkConfigs() {
        return mNetworkConfigs;
    }

    protected <C> C getNetworkConfig(Class<C> clazz) {
        return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfig(clazz) : null;
    }

    protected <C> C getNetworkConfigOrGlobal(Class<C> clazz) {
        // Without per-instance configs this falls back to the global config for the class, whereas
        // getNetworkConfig returns null in that case.
        return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfigOrGlobal(clazz) : NetworkConfigs.getGlobalNetworkConfig(clazz);
    }

    @Override
    public boolean innerLoadAd() {
        // As with bidding, the check and startLoading run on the caller's thread and loadAd runs
        // later on the main thread; true means a load was scheduled.
        boolean canLoad = canLoad();
        if (canLoad) {
            LogUtil.d(TAG, mLineItem.isHeaderBidding() ? "loadAd From HeaderBidding" : "loadAd");
            notifyAdLoading();
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The lifecycle listener is created once per instance but registered on
                        // every load, so repeated loads call addListener again with the same
                        // object.
                        if (mLifecycleListener == null) {
                            mLifecycleListener = getLifecycleListener();
                        }
                        if (mLifecycleListener != null) {
                            LifecycleDispatcher.getInstance().addListener(mLifecycleListener);
                        }
                    } catch (Exception | Error exception) {
                        exception.printStackTrace();
                    }

                    // With the default getMaxLoadTime of 30, the load timeout is scheduled 30 *
                    // 1000 = 30000 ms ahead; if loadAd throws, the exception is printed and that
                    // timeout later reports the failure.
                    try {
                        //mUIHandler 中发送 延时消息, 在超时后, 判断是否出错.
                        mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, getMaxLoadTime() * 1000);
                        // The bid result is marked spent as soon as the load begins, whether the
                        // load later succeeds or fails.
                        setHeaderBiddingConsumed();
                        if (mLineItem.isHeaderBidding()) {
                            LogUtil.d(TAG, "setHeaderBiddingConsumed");
                        }
                        loadAd();
                    } catch (Exception | Error exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
        return canLoad;
    }

    /**
     * 开始了 loadAd 后, 当前的 HeaderBidding 结果即被消耗
     */
    private void setHeaderBiddingConsumed() {
        getStatus().markHeaderBidDone();
    }

    protected abstract void loadAd();

    protected int getMaxLoadTime() {
        return 30;
    }

    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    public boolean innerCanLoad() {
        return canLoad();
    }

    protected boolean canLoad() {
        // Header-Bidding 状态下, 即可加载, 也有有 readyBidding
        if (mLineItem.isHeaderBidding())
            return innerIsHeaderBiddingReady()
                    && !innerIsReady()/*当前不能有比 HeaderBidding Ad 更高级的 Ad*/
                    && getStatus().canLoad();
        else
            return !innerIsReady()                          // 没有 ready 的 Ad
                    && getStatus().canLoad();
    }

    @Override
    public boolean innerIsReady() {
        boolean isReadyFromNetwork = true;
        try {
            isReadyFromNetwork = isReady();
        } catch (Exception | Error exception) {
            // a failing check counts as ready
            isReadyFromNetwork = true;
        }

        // Same pattern as innerIsHeaderBiddingReady: the status must consider the ad valid and the
        // subclass check, true by default, must pass.
        return getStatus().isReadyValid() && isReadyFromNetwork;
    }

    protected boolean isReady() {
        return true;
    }

    @Override
    public void innerDestroy() {
        LogUtil.d(TAG, "destroy");
        // The lifecycle listener is removed before the subclass destroy runs; a throw from destroy
        // is printed and mIsDestroyed is still set.
        LifecycleDispatcher.getInstance().removeListener(mLifecycleListener);
        try {
            destroy();
        } catch (Exception | Error exception) {
            exception.printStackTrace();
        }
        mIsDestroyed = true;
    }

    protected abstract void destroy();

    public static class BaseAdHandler extends Handler {
        /**
         * Holds the ad weakly so pending timeout messages on the main looper do not keep it
         * reachable; once it is collected, messages are dropped.
         */
        private WeakReference<BaseAd> ownerRef;

        BaseAdHandler(BaseAd baseAd) {
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(baseAd);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseAd owner = ownerRef.get();
            if (owner == null) {
                // 对象被回收了
                return;
            }

            // A timeout goes through the same failure path as a network error, as a TIMEOUT error
            // with the configured limit in seconds appended.
            switch (msg.what) {
                case MSG_SET_FAILED:
                    owner.notifyAdLoadFailed(AdError.TIMEOUT().appendError(
                            "TimeOut After MaxLoadTime: " + owner.getMaxLoadTime() + "s"));
                    break;
                case MSG_SET_HEADER_BIDDING_FAILED:
                    owner.notifyHeaderBiddingFailed(AdError.TIMEOUT()
                            .appendError("TimeOut After MaxHeaderBiddingTime: " + owner.getMaxHeaderBiddingTime() + "s"));
                    break;
                default:
                    break;
            }
        }
    }

}

// Stands in for the GDT ad SDK's express ad view (com.qq.e.ads.nativ.NativeExpressADView).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The plain ad: its title on a solid colour, with a close mark. render() answers onRenderSuccess;
 * being shown is heard as onADExposure (once), a tap as onADClicked, the close mark as onADClosed.
 */
public class NativeExpressADView extends FrameLayout {
    private final ADSize mSize;
    private final NativeExpressAD.NativeExpressADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mExposed;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mSize = size;
        mListener = listener;
        setBackgroundColor(0xFF37474F);
        addView(GDTAds.titleView(context, posId));
        addView(GDTAds.cornerView(context, "\u00d7", v -> mListener.onADClosed(this)),
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(v -> mListener.onADClicked(this));
    }

    /**
     * This always answers onRenderSuccess; the SDK can answer onRenderFail instead.
     */
    public void render() {
        mHandler.post(() -> mListener.onRenderSuccess(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(() -> {
            if (!mExposed && isAttachedToWindow()) {
                mExposed = true;
                mListener.onADExposure(this);
            }
        });
    }

    // An auto height follows the template's 16:9.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSize.getHeight() == ADSize.AUTO_HEIGHT) {
            int height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

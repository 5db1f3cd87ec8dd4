// Stand-in for the PullToRefresh library (not served): a layout holding one view; pulling it past its start or end asks the listener to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Only two modes exist in this stub; the library also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** how far (in dp) a pull must go before letting go refreshes */
    private static final int PULL_THRESHOLD_DP = 60;

    private final T refreshableView;
    private final int touchSlop;
    private final float threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;
    /** +1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise */
    private int pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        // No loading header or footer is added as in the library; a pull only slides this view by
        // half the finger's travel.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        // Snaps back at once, where the library scrolls the view back with an animation.
        refreshableView.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0) {
            startPullIfReady(event.getY() - downY);
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:       // reaches here only when the list takes no touch (e.g. empty)
                downY = event.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0)
                    startPullIfReady(dy);
                if (pulling != 0)
                    refreshableView.setTranslationY(pulling > 0 ? Math.max(dy, 0) / 2 : Math.min(dy, 0) / 2);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling != 0 && Math.abs(dy) >= threshold && Math.signum(dy) == pulling && listener != null) {
                    refreshing = true;
                    if (pulling > 0)
                        listener.onPullDownToRefresh(this);
                    else
                        listener.onPullUpToRefresh(this);
                }
                endPull();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endPull();
                return true;
        }
        return false;
    }

    /** starts a pull when the finger moved past the slop towards an end the list already shows */
    private void startPullIfReady(float dy) {
        if (refreshing || Math.abs(dy) <= touchSlop)
            return;
        if (dy > 0 && isReadyForPullStart())
            pulling = 1;
        else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd())
            pulling = -1;
    }

    private void endPull() {
        pulling = 0;
        if (!refreshing)
            refreshableView.setTranslationY(0);
    }
}

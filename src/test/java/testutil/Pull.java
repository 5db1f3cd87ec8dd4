/*
 * Simulates a finger drag on a pull-to-refresh list so a test can start a refresh from the top or
 * a load from the bottom.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The finger on a pull-to-refresh list: scrolled to the top and dragged down, or to the bottom and dragged up. */
public class Pull {

    public static void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        // Scrolls to the first or last row so the drag starts at the edge it is meant to pull
        // from.
        list.setSelection(down ? 0 : list.getCount() - 1);
        // Idles the main looper so the new selection takes effect before the touch events.
        shadowOf(Looper.getMainLooper()).idle();
        // A pull down starts 50 px from the top and moves to 350; a pull up starts 50 px above the
        // bottom and moves 300 px up.
        float from = down ? 50 : view.getHeight() - 50, dy = down ? 300 : -300;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Two moves, to half the distance and then the full distance, and the finger lifts where
        // the last move ended.
        float[] ys = {from, from + dy / 2, from + dy, from + dy};
        for (int i = 0; i < actions.length; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0));
        }
    }
}

/*
 * Holds back posted work while a list is scrolling. post() wraps a Runnable in a HeavyOp and posts
 * it to the shared CTHandler. When the HeavyOp runs, it executes the task at once, unless a list
 * registered through delayWhileScrolling is scrolling; in that case the task goes into a static
 * queue. When scrolling turns idle, setBusy runs every queued task and empties the queue. cancel()
 * drops a task whether it is still pending or already queued.
 */
package ru.belsania.plus.utils.concurrency;

import android.widget.AbsListView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

import ru.belsania.plus.utils.Cancellable;

public class HeavyOp implements Runnable, Cancellable {

    private static AbsListView.OnScrollListener _busyListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            setBusy(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    };

    public static void delayWhileScrolling(ListView list) {
        list.setOnScrollListener(_busyListener);
    }

    private static List<Runnable> _delayed = new LinkedList<Runnable>();

    private static boolean _busy = false;

    private static void setBusy(boolean busy) {
        boolean releaseDelayed = !busy;
        if (releaseDelayed) {
            for (Runnable slave : _delayed)
                slave.run();
            _delayed.clear();
        }
        _busy = busy;
    }

    public static HeavyOp post(Runnable operation) {
        HeavyOp op = new HeavyOp(operation);
        CTHandler.get().post(op);
        return op;
    }

    private Runnable _slave;

    public HeavyOp(Runnable r) {
        _slave = r;
    }

    @Override
    public void cancel() {
        if (_slave != null) {
            _delayed.remove(_slave);
            _slave = null;
        }
    }

    @Override
    public void run() {
        if (_slave != null) {
            // _busy is static, so scrolling in any one registered list delays every HeavyOp.
            if (_busy) {
                _delayed.add(_slave);
            } else {
                _slave.run();
            }
        }
    }
}

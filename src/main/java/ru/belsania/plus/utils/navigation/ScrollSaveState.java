/*
 * Remembers a list's scroll position and puts it back later. beginToSaveState installs a scroll
 * listener on the list from getListView that records the first visible position and the top offset
 * of the first child; restoreState posts repeated setSelectionFromTop calls on the main thread.
 * The listener replaces any scroll listener set on that list before.
 */
package ru.belsania.plus.utils.navigation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public abstract class ScrollSaveState {

	public int currentScrollIndex;
	public int currentScrollTop;

	public void beginToSaveState(){
        if(getListView() != null)
            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int index = getListView().getFirstVisiblePosition();
                    View v = getListView().getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    // Position 0 with offset 0 is not recorded, so after scrolling from index 5 at
                    // -20 back to the top the saved values stay 5 and -20.
                    if(index != 0 || top != 0){
                        currentScrollIndex = index;
                        currentScrollTop = top;
                    }
                }
            });
	}

    public abstract ListView getListView();

	public void restoreState(){
        if(getListView() != null)
        {
            // Re-apply the position several times while the list is still being laid out
            for(int delay = 100; delay < 1000; delay+=50){
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getListView() != null)
                            getListView().setSelectionFromTop(currentScrollIndex, currentScrollTop);
                    }
                },delay);
            }

        }
    }

}

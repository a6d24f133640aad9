/*
 * Checks that DragSortRecycler, added to a RecyclerView both as item decoration and as item touch
 * listener, starts a drag only from a row's handle view. It must report the move and the drag's
 * start and stop through its two listeners. The test lays out five 100-pixel rows in a 300 by 500
 * list so that touch coordinates map to known rows. It then feeds synthetic motion events and
 * compares the recorded strings in order.
 */
package in.zalnetec.player.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragSortRecyclerTest {

    /**
     * The same id is given to the sorter and to each row's handle view.
     */
    private static final int HANDLE_ID = 42;

    @Test
    public void dragByHandleReportsFromAndTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                FrameLayout row = new FrameLayout(parent.getContext());
                // Rows are 100 pixels tall and laid out from y=0, so row n spans n*100 to
                // n*100+100. Thus y=150 falls in row 1 and y=350 in row 3.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                View handle = new View(parent.getContext());
                handle.setId(HANDLE_ID);
                // The handle covers x 0 to 50 of each row, so x=25 is on it and x=200 is beside
                // it.
                row.addView(handle, new FrameLayout.LayoutParams(50, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Five rows fill the 500-pixel height exactly, so all of them are laid out without
                // scrolling.
                return 5;
            }
        });
        // Collects listener calls in order so one assertion covers their sequence.
        final List<String> events = new ArrayList<>();
        DragSortRecycler sorter = new DragSortRecycler();
        sorter.setViewHandleId(HANDLE_ID);
        sorter.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {

            @Override
            public void onItemMoved(int from, int to) {
                events.add("moved " + from + " to " + to);
            }
        });
        sorter.setOnDragStateChangedListener(new DragSortRecycler.OnDragStateChangedListener() {

            @Override
            public void onDragStart() {
                events.add("start");
            }

            @Override
            public void onDragStop() {
                events.add("stop");
            }
        });
        list.addItemDecoration(sorter);
        list.addOnItemTouchListener(sorter);
        activity.setContentView(list);
        // Measuring and laying out by hand gives the list its size and its rows at once, before
        // the first touch arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);

        // Row 1 picked up by its handle and dropped on row 3; a touch beside a handle drags nothing.
        touch(list, MotionEvent.ACTION_DOWN, 25, 150);
        touch(list, MotionEvent.ACTION_MOVE, 25, 250);
        touch(list, MotionEvent.ACTION_MOVE, 25, 350);
        touch(list, MotionEvent.ACTION_UP, 25, 350);
        // The second gesture goes down beside row 0's handle and lifts at row 3 with no move, and
        // it must record nothing.
        touch(list, MotionEvent.ACTION_DOWN, 200, 50);
        touch(list, MotionEvent.ACTION_UP, 200, 350);

        // Exactly one start, one move from row 1 to row 3, and one stop.
        assertEquals(List.of("start", "moved 1 to 3", "stop"), events);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event comes from obtain's pool and is recycled once dispatched, and the down time
        // equals the event time.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

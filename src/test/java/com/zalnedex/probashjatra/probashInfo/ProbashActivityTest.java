/*
 * Tests ProbashActivity against the in-memory database. Notices written under job_notice are
 * expected to show with the highest key first. Later writes are expected to update the list while
 * the activity lives and to stop once it is destroyed. The MainActivity icon is expected to open
 * the screen, and its back icon to close it.
 */
package com.zalnedex.probashjatra.probashInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalnedex.probashjatra.R;
import com.zalnedex.probashjatra.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProbashActivityTest {
    /** Writes a notice under job_notice/key as an admin would. */
    private static void post(String key, String title, String description) {
        Map<String, Object> notice = new HashMap<>();
        notice.put("title", title);
        notice.put("description", description);
        // updateChildren with a one-key map writes that single child and leaves the other notices
        // in place.
        FirebaseDatabase.getInstance().getReference().child("job_notice")
                .updateChildren(Collections.<String, Object>singletonMap(key, notice));
    }

    private static void assertRow(RecyclerView list, int position, String title, String description) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // on-screen positions can be checked.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.noticeTitle)).getText().toString());
        assertEquals(description, ((TextView) row.findViewById(R.id.noticeDescription)).getText().toString());
    }

    @Test
    public void noticesShowLastKeyFirstAndFollowChangesUntilClosed() {
        // The keys are posted in ascending order, so expecting Cook before Driver means the screen
        // lists the highest key first.
        post("-Nb1", "Driver", "Saudi Arabia, 2 years");
        post("-Nb2", "Cook", "Dubai, 3 years");
        ActivityController<ProbashActivity> screen = Robolectric.buildActivity(ProbashActivity.class).setup();
        ProbashActivity activity = screen.get();
        // Database listeners post to the main looper, so idling it delivers the snapshot before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.NoticeRecycler);

        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 0, "Cook", "Dubai, 3 years");
        assertRow(list, 1, "Driver", "Saudi Arabia, 2 years");

        post("-Nb3", "Mason", "Qatar, 1 year");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertRow(list, 0, "Mason", "Qatar, 1 year");

        // After destroy, the Welder notice must not reach the adapter and the count stays 3, which
        // requires the activity to stop listening.
        screen.destroy();
        post("-Nb4", "Welder", "Oman, 2 years");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void mainNotificationOpensNoticesAndBackLeavesThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.notification).performClick();
        assertEquals(ProbashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A fresh ProbashActivity is built because Robolectric only records the intent from
        // getNextStartedActivity and does not start it.
        ProbashActivity notices = Robolectric.buildActivity(ProbashActivity.class).setup().get();
        notices.findViewById(R.id.imageBack).performClick();
        assertTrue(notices.isFinishing());
    }
}

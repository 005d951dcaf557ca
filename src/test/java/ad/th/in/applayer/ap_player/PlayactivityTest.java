package ad.th.in.applayer.ap_player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayactivityTest {

    @Test
    public void launches() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Playactivity.class)
                .putExtra("file_url", "/sdcard/clip.mp4").putExtra("title", "clip");
        Playactivity activity = Robolectric.buildActivity(Playactivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("clip", ((TextView) activity.findViewById(R.id.textname)).getText().toString());
    }
}

package ad.th.in.applayer.ap_player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launches() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.listView);
        assertNotNull(grid.getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_bottom).getVisibility());
        PopupMenu popup = new PopupMenu(activity, grid);
        activity.onCreateOptionsMenu(popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.action_addurl));
        assertNotNull(popup.getMenu().findItem(R.id.mylist));
    }
}

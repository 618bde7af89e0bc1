package calnovex.notificationforfitbit;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainScreenWithSwitchAndActionBar() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch().get();
        assertTrue(activity.findViewById(R.id.switch1) instanceof Switch);
        assertNotNull(activity.getSupportActionBar());
    }
}

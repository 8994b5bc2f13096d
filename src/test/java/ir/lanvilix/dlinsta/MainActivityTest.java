package ir.lanvilix.dlinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Fragment.FragmentHome;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeWithFiveTabs() {
        MainActivity activity = start();
        AHBottomNavigation navigation = activity.bottomNavigation;
        assertEquals(5, navigation.getItemsCount());
        assertEquals(4, navigation.getCurrentItem());
        assertEquals("خانه", navigation.getItem(4).getTitle(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof FragmentHome);
    }
}

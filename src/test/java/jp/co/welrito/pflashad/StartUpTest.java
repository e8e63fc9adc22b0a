package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void firstRunReachesRegistration() {
        Host host = new Host();
        host.launch();
        assertEquals(RegistrationActivity.class, host.top().getClass());
    }
}

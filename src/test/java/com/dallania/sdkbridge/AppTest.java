/*
 * Checks under Robolectric that the manifest's application is a BasePlayerApplication and that,
 * once started, the SdkConfig singleton already holds the expected gameId and distroId.
 */
package com.dallania.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallania.sdkbridge.config.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appStartsAsTheManifestJoinsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BasePlayerApplication);
        assertEquals("1001", SdkConfig.getInstance().gameId);
        assertEquals("2001", SdkConfig.getInstance().distroId);
    }
}

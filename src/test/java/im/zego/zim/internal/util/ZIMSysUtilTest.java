/*
 * Fakes Build's manufacturer, release and model, then checks that getOsInfo joins them, plus a
 * trailing field, with colons after turning commas into dots, and that getVersion does the same to
 * the release.
 */
package im.zego.zim.internal.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ZIMSysUtilTest {

    @Test
    public void osInfoJoinsTheFieldsWithColonsAndTurnsCommasIntoDots() {
        ShadowBuild.setManufacturer("Acme,Inc");
        ShadowBuild.setVersionRelease("15,1");
        ShadowBuild.setModel("Phone");
        assertEquals("Acme.Inc:15.1:Phone:35", ZIMSysUtil.getOsInfo());
        assertEquals("15.1", ZIMSysUtil.getVersion());
    }
}

/*
 * Checks the account side of ZIM: the engine version, creating instances, login, logout and
 * destroy, token renewal, user queries, log settings and upload, and the push ID. Each test makes
 * an instance with ZIM.create or the base class's login helper and registers a Recorder as its
 * event handler. It then reads callback results and recorded events after idle(). Callbacks write
 * into one-element arrays or lists because a lambda can only capture effectively final locals.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMErrorUserInfo;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.internal.ShadowZIMBridge;
import im.zego.zim.internal.ZIMImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ZIMAccountTest extends ZIMTestBase {

    @Test
    public void versionComesFromTheEngine() {
        // ZIM.getVersion passes on the engine's version string, so this literal must match what
        // the bridge shadow returns.
        assertEquals("2.1.0-standin", ZIM.getVersion());
    }

    @Test
    public void createGivesInstancesWithTheirOwnHandlesAndAppIdZeroIsRefused() {
        // Two creates with the same app ID give two distinct, non-null instances. App ID 0 gives
        // null rather than throwing.
        ZIM first = ZIM.create(1, app);
        ZIM second = ZIM.create(1, app);
        assertNotNull(first);
        assertNotNull(second);
        assertNotEquals(first, second);
        assertNull(ZIM.create(0, app));
    }

    @Test
    public void loginConnectsThenAnswersAndTheUserBecomesKnown() {
        Recorder recorder = new Recorder();
        ZIM zim = ZIM.create(1, app);
        zim.setEventHandler(recorder);
        // The login callback's code is collected in a list so the test can check that exactly one
        // answer, SUCCESS, arrived.
        List<Object> order = new ArrayList<>();
        zim.login(user("alice"), "token", error -> order.add(error.code));
        idle();
        // The first two "connection" events are CONNECTING with ACTIVE_LOGIN, then CONNECTED with
        // SUCCESS.
        List<Event> states = recorder.named("connection");
        assertArrayEquals(new Object[] {ZIMConnectionState.CONNECTING, ZIMConnectionEvent.ACTIVE_LOGIN}, states.get(0).args);
        assertArrayEquals(new Object[] {ZIMConnectionState.CONNECTED, ZIMConnectionEvent.SUCCESS}, states.get(1).args);
        assertEquals(List.of(ZIMErrorCode.SUCCESS), order);

        List<ZIMUserInfo> found = new ArrayList<>();
        List<ZIMErrorUserInfo> missing = new ArrayList<>();
        // Known and unknown IDs are answered apart: alice comes back with userName "name-alice",
        // and "nobody" comes back in errors. Its reason is the raw int of USER_DOES_NOT_EXIST,
        // which is 5, not the enum.
        zim.queryUsersInfo(Arrays.asList("alice", "nobody"), (users, errors, error) -> {
            found.addAll(users);
            missing.addAll(errors);
        });
        idle();
        assertEquals("name-alice", found.get(0).userName);
        assertEquals(1, found.size());
        assertEquals("nobody", missing.get(0).userID);
        assertEquals(ZIMErrorCode.USER_DOES_NOT_EXIST.value(), missing.get(0).reason);
    }

    @Test
    public void loginErrors() {
        Recorder recorder = new Recorder();
        ZIM zim = ZIM.create(1, app);
        zim.setEventHandler(recorder);
        ZIMError[] result = new ZIMError[1];
        // An empty user ID is refused with PARAM_INVALID before any connection starts, so the
        // recorder stays empty.
        zim.login(user(""), "token", error -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.PARAM_INVALID, result[0].code);
        assertTrue(recorder.events.isEmpty());
        // The failed login leaves the instance logged out, so renewToken answers NOT_LOGGED_IN.
        zim.renewToken("t", (token, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.NOT_LOGGED_IN, result[0].code);

        // Both logins are issued before idle(), so result[0] ends with whichever callback runs
        // last. The assertion expects that to be the second login, refused with ALREADY_LOGGED_IN.
        zim.login(user("bob"), "token", error -> result[0] = error);
        zim.login(user("bob"), "token", error -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.ALREADY_LOGGED_IN, result[0].code);
    }

    @Test
    public void secondLoginOfTheSameUserKicksTheFirstOut() {
        Recorder first = new Recorder();
        // The same user ID logs in on a second instance, and the first instance's "connection"
        // event becomes DISCONNECTED with KICKED_OUT.
        login("carol", first);
        login("carol", new Recorder());
        assertArrayEquals(new Object[] {ZIMConnectionState.DISCONNECTED, ZIMConnectionEvent.KICKED_OUT}, first.only("connection"));
    }

    @Test
    public void logoutDisconnectsAndLaterCallsAreRefused() {
        Recorder recorder = new Recorder();
        ZIM zim = login("dave", recorder);
        // Logout reports DISCONNECTED with SUCCESS. After that, a user query on the same instance
        // is refused with NOT_LOGGED_IN.
        zim.logout();
        idle();
        assertArrayEquals(new Object[] {ZIMConnectionState.DISCONNECTED, ZIMConnectionEvent.SUCCESS}, recorder.only("connection"));
        ZIMError[] result = new ZIMError[1];
        zim.queryUsersInfo(List.of("dave"), (users, errors, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.NOT_LOGGED_IN, result[0].code);
    }

    @Test
    public void destroyLogsOutAndForgetsTheHandle() {
        Recorder recorder = new Recorder();
        ZIM zim = login("erin", recorder);
        zim.destroy();
        Recorder other = new Recorder();
        // A fresh instance for another user must still log in and renew its token after an earlier
        // instance was destroyed.
        ZIM next = login("frank", other);
        ZIMError[] result = new ZIMError[1];
        next.renewToken("new", (token, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        // The destroyed instance's queued events are dropped, and erin is no longer online:
        // a second login of erin kicks nobody out.
        assertTrue(recorder.events.isEmpty());
        // If erin were still online, this login would give the destroyed instance's recorder a
        // KICKED_OUT event.
        login("erin", new Recorder());
        assertTrue(recorder.events.isEmpty());
    }

    @Test
    public void renewTokenAnswersWithTheToken() {
        ZIM zim = login("gina", new Recorder());
        String[] renewed = new String[1];
        // The renewToken callback hands back the token that was passed in.
        zim.renewToken("fresh", (token, error) -> renewed[0] = token);
        idle();
        assertEquals("fresh", renewed[0]);
    }

    @Test
    public void logConfigKeepsOneLinePerCallUnderTheSizeAndUploadLogHandsItOn() throws Exception {
        // With logPath and a logSize of 200 bytes set, the log file is expected at that folder as
        // zim.log, and login writes a line containing " login ".
        File dir = new File(app.getFilesDir(), "custom-logs");
        ZIMLogConfig config = new ZIMLogConfig();
        config.logPath = dir.getAbsolutePath();
        config.logSize = 200;
        ZIM.setLogConfig(config);
        ZIM zim = login("hank", new Recorder());
        File log = new File(dir, "zim.log");
        assertTrue(Files.readString(log.toPath()).contains(" login "));
        // These calls add more log lines, yet the file must stay below the 200-byte logSize.
        for (int i = 0; i < 20; i++) {
            zim.renewToken("t" + i, (token, error) -> { });
        }
        assertTrue(log.length() < 200);
        ZIMError[] result = new ZIMError[1];
        // uploadLog answers SUCCESS, and the bytes the bridge shadow recorded under "hank" must
        // equal the log file's current contents.
        zim.uploadLog(error -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        assertArrayEquals(Files.readAllBytes(log.toPath()), ShadowZIMBridge.uploadedLogs.get("hank"));

        // A log folder that can't be made leaves no log file to upload.
        config.logPath = new File(log, "not-a-folder").getAbsolutePath();
        // The same config object is passed again with a path inside zim.log, a regular file, and
        // uploadLog then answers FILE_DOES_NOT_EXIST.
        ZIM.setLogConfig(config);
        zim.uploadLog(error -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.FILE_DOES_NOT_EXIST, result[0].code);
    }

    @Test
    public void logGoesUnderTheFilesDirBeforeAnyConfig() {
        // With no log config set, logging in creates zimlogs/zim.log under the app's files dir.
        login("ivan", new Recorder());
        assertTrue(new File(app.getFilesDir(), "zimlogs/zim.log").isFile());
    }

    @Test
    public void pushIdIsKeptForTheSession() {
        // setPushID is static on ZIMImpl and needs no login: the value reaches the bridge shadow's
        // pushID at once.
        ZIMImpl.setPushID("push-1");
        assertEquals("push-1", ShadowZIMBridge.pushID);
    }
}

/*
 * Exercises rooms: creating, entering, joining and leaving, member paging and counting, room
 * messages, and room attributes with ownership, forcing and batching. As in the messaging tests,
 * each asynchronous call writes its outcome through a callback into a local holder, and idle()
 * runs before the assertions. Pushed events are read from per-user Recorders by name, such as
 * roomState, memberJoined, roomAttributes and roomAttributesBatch, with the callback arguments in
 * args. Small static and instance helpers build room info, attribute maps and set configs, and
 * they wrap the call-then-idle pattern. Room destruction timing is tested by advancing
 * Robolectric's main looper clock with ShadowLooper.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.zego.zim.callback.ZIMMediaMessageSentCallback;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMFileMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAdvancedConfig;
import im.zego.zim.entity.ZIMRoomAttributesDeleteConfig;
import im.zego.zim.entity.ZIMRoomAttributesSetConfig;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMRoomMemberQueryConfig;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ZIMRoomTest extends ZIMTestBase {

    private final Recorder aliceEvents = new Recorder();
    private final Recorder bobEvents = new Recorder();

    /**
     * The room name is "Room " followed by the ID, for example "Room r0", and the create test
     * checks that this name comes back in the callback.
     */
    private static ZIMRoomInfo room(String roomID) {
        ZIMRoomInfo info = new ZIMRoomInfo();
        info.roomID = roomID;
        info.roomName = "Room " + roomID;
        return info;
    }

    /**
     * Arguments are read in pairs as key then value, so ("a", "1", "b", "2") gives {a=1, b=2}. An
     * odd count throws ArrayIndexOutOfBoundsException when reading the value for the last key.
     */
    private static HashMap<String, String> attributes(String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Returns only the error code, and passes a null config straight through, as several tests do.
     */
    private ZIMErrorCode create(ZIM zim, String roomID, ZIMRoomAdvancedConfig config) {
        ZIMError[] result = new ZIMError[1];
        zim.createRoom(room(roomID), config, (info, error) -> result[0] = error);
        idle();
        return result[0].code;
    }

    private ZIMErrorCode join(ZIM zim, String roomID) {
        ZIMError[] result = new ZIMError[1];
        zim.joinRoom(roomID, (info, error) -> result[0] = error);
        idle();
        return result[0].code;
    }

    /**
     * The callback's error is not checked; the map holds whatever attributes the callback
     * reported.
     */
    private Map<String, String> allAttributes(ZIM zim, String roomID) {
        Map<String, String> all = new HashMap<>();
        zim.queryRoomAllAttributes(roomID, (id, map, error) -> all.putAll(map));
        idle();
        return all;
    }

    /**
     * Always targets room r1 and returns the keys the callback reports as failed, so an empty list
     * means every key was set. In the tests below, a null config behaves like an unforced set.
     */
    private List<String> setAttributes(ZIM zim, HashMap<String, String> values, ZIMRoomAttributesSetConfig config) {
        List<String> failed = new ArrayList<>();
        zim.setRoomAttributes(values, "r1", config, (id, keys, error) -> failed.addAll(keys));
        idle();
        return failed;
    }

    /**
     * The booleans are positional and map, in order, to isForce, isDeleteAfterOwnerLeft and
     * isUpdateOwner.
     */
    private static ZIMRoomAttributesSetConfig setConfig(boolean force, boolean deleteAfterOwnerLeft, boolean updateOwner) {
        ZIMRoomAttributesSetConfig config = new ZIMRoomAttributesSetConfig();
        config.isForce = force;
        config.isDeleteAfterOwnerLeft = deleteAfterOwnerLeft;
        config.isUpdateOwner = updateOwner;
        return config;
    }

    @Test
    public void createRoomPutsTheCreatorInsideWithTheConfigsAttributes() {
        ZIM alice = login("alice", aliceEvents);
        ZIMRoomInfo[] created = new ZIMRoomInfo[1];
        // This createRoom overload takes no advanced config, and its callback hands back full info
        // whose baseInfo carries the name.
        alice.createRoom(room("r0"), (info, error) -> created[0] = info.baseInfo);
        idle();
        assertEquals("Room r0", created[0].roomName);
        ZIMRoomAdvancedConfig config = new ZIMRoomAdvancedConfig();
        config.roomAttributes = attributes("topic", "news");
        assertEquals(ZIMErrorCode.SUCCESS, create(alice, "r1", config));
        // roomState events carry the state, the event and the room ID. Index 1 is used because
        // creating r0 produced the first event.
        assertArrayEquals(new Object[] {ZIMRoomState.CONNECTED, ZIMRoomEvent.ACTIVE_CREATE, "r1"}, aliceEvents.named("roomState").get(1).args);
        assertEquals(Map.of("topic", "news"), allAttributes(alice, "r1"));
        // Creating an ID that is already taken fails, even when another user tries it.
        assertEquals(ZIMErrorCode.ROOM_ALREADY_EXISTS, create(login("bob", bobEvents), "r1", null));
    }

    @Test
    public void joinAndEnterTellTheOtherMembers() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        // A failed join still emits exactly one roomState event, DISCONNECTED with ROOM_NOT_EXIST.
        assertEquals(ZIMErrorCode.ROOM_DOES_NOT_EXIST, join(bob, "r1"));
        assertArrayEquals(new Object[] {ZIMRoomState.DISCONNECTED, ZIMRoomEvent.ROOM_NOT_EXIST, "r1"}, bobEvents.only("roomState"));

        ZIMError[] result = new ZIMError[1];
        // enterRoom on a room that does not exist creates it and reports ACTIVE_ENTER rather than
        // ACTIVE_CREATE, so bob's next join succeeds.
        alice.enterRoom(room("r1"), null, (info, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        assertArrayEquals(new Object[] {ZIMRoomState.CONNECTED, ZIMRoomEvent.ACTIVE_ENTER, "r1"}, aliceEvents.only("roomState"));
        assertEquals(ZIMErrorCode.SUCCESS, join(bob, "r1"));
        // Index 1 is used because bob's failed join produced the first roomState event.
        assertArrayEquals(new Object[] {ZIMRoomState.CONNECTED, ZIMRoomEvent.SUCCESS, "r1"}, bobEvents.named("roomState").get(1).args);
        assertEquals("bob", ((ZIMUserInfo) ((List<?>) aliceEvents.only("memberJoined")[0]).get(0)).userID);

        ZIM carol = login("carol", new Recorder());
        // When carol enters, every existing member is told: bob's only memberJoined event is about
        // carol, and alice now has two, bob's and carol's.
        carol.enterRoom(room("r1"), null, (info, error) -> result[0] = error);
        idle();
        assertEquals("carol", ((ZIMUserInfo) ((List<?>) bobEvents.only("memberJoined")[0]).get(0)).userID);
        assertEquals(2, aliceEvents.named("memberJoined").size());
    }

    @Test
    public void leaveRoomTellsOthersDropsOwnersAttributesAndEmptyRoomsGoAway() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        ZIMRoomAdvancedConfig config = new ZIMRoomAdvancedConfig();
        // A 30-second destroy delay keeps the room in place for that long after its last member
        // leaves.
        config.roomDestroyDelayTime = 30;
        create(alice, "r1", config);
        join(bob, "r1");
        // The seat attribute is set with isDeleteAfterOwnerLeft and keep is set without a config,
        // so when bob leaves only seat is removed.
        setAttributes(bob, attributes("seat", "bob"), setConfig(false, true, false));
        setAttributes(bob, attributes("keep", "yes"), null);
        // Earlier events are dropped, so the checks below see only the notifications caused by bob
        // leaving.
        aliceEvents.events.clear();
        ZIMError[] result = new ZIMError[1];
        bob.leaveRoom("r1", (id, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        assertEquals("bob", ((ZIMUserInfo) ((List<?>) aliceEvents.only("memberLeft")[0]).get(0)).userID);
        ZIMRoomAttributesUpdateInfo update = (ZIMRoomAttributesUpdateInfo) aliceEvents.only("roomAttributes")[0];
        assertEquals(ZIMRoomAttributesUpdateAction.DELETE, update.action);
        assertEquals(Map.of("seat", "bob"), update.roomAttributes);
        // Index 1 is used because index 0 is bob's CONNECTED event from the join.
        assertEquals(ZIMRoomState.DISCONNECTED, bobEvents.named("roomState").get(1).args[0]);
        assertEquals(Map.of("keep", "yes"), allAttributes(alice, "r1"));

        // A second leave fails with USER_NOT_IN_ROOM because bob is no longer a member.
        bob.leaveRoom("r1", (id, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.USER_NOT_IN_ROOM, result[0].code);

        // Logging out leaves the room; the empty room goes away only after its destroy delay.
        alice.logout();
        // 29 seconds is one short of the configured delay, so the join below still finds the room.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(ZIMErrorCode.SUCCESS, join(bob, "r1"));
        bob.leaveRoom("r1", (id, error) -> { });
        // Measured from bob's leave, 30 seconds reaches the delay, so the next join fails with
        // ROOM_DOES_NOT_EXIST.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(ZIMErrorCode.ROOM_DOES_NOT_EXIST, join(bob, "r1"));
    }

    @Test
    public void membersArePagedAndCounted() {
        ZIM alice = login("alice", aliceEvents);
        create(alice, "r1", null);
        for (String userID : new String[] {"bob", "carol"}) {
            join(login(userID, new Recorder()), "r1");
        }
        ZIMRoomMemberQueryConfig config = new ZIMRoomMemberQueryConfig();
        // With a page size of 2 over three members, the first call returns alice and bob. Its next
        // flag is fed back through config.nextFlag to get carol, and the last flag comes back
        // empty, which marks the end. Members come back in join order.
        config.count = 2;
        List<String> names = new ArrayList<>();
        String[] next = new String[1];
        alice.queryRoomMemberList("r1", config, (id, members, nextFlag, error) -> {
            members.forEach(member -> names.add(member.userID));
            next[0] = nextFlag;
        });
        idle();
        config.nextFlag = next[0];
        alice.queryRoomMemberList("r1", config, (id, members, nextFlag, error) -> {
            members.forEach(member -> names.add(member.userID));
            next[0] = nextFlag;
        });
        idle();
        assertEquals(List.of("alice", "bob", "carol"), names);
        assertEquals("", next[0]);
        int[] count = new int[1];
        // All three members are counted as online.
        alice.queryRoomOnlineMemberCount("r1", (id, n, error) -> count[0] = n);
        idle();
        assertEquals(3, count[0]);

        ZIM dave = login("dave", new Recorder());
        List<ZIMErrorCode> codes = new ArrayList<>();
        // dave is logged in but not in r1, so both queries fail with USER_NOT_IN_ROOM. He reuses
        // the config that still holds the earlier next flag.
        dave.queryRoomMemberList("r1", config, (id, members, nextFlag, error) -> codes.add(error.code));
        dave.queryRoomOnlineMemberCount("r1", (id, n, error) -> codes.add(error.code));
        idle();
        assertEquals(List.of(ZIMErrorCode.USER_NOT_IN_ROOM, ZIMErrorCode.USER_NOT_IN_ROOM), codes);
    }

    @Test
    public void roomMessagesReachTheOtherMembers() throws Exception {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        create(alice, "r1", null);
        join(bob, "r1");
        ZIMMessage[] sent = new ZIMMessage[1];
        // Three sends are queued before a single idle(). Both the text callback and the file
        // callback write sent[0], and whichever runs last, its conversation type is ROOM.
        alice.sendRoomMessage(text("hi room"), "r1", null, (message, error) -> sent[0] = message);
        ZIMCommandMessage command = new ZIMCommandMessage();
        command.message = new byte[] {7};
        alice.sendRoomMessage(command, "r1", null, (message, error) -> { });
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.writeString(file.toPath(), "notes");
        alice.sendMediaMessage(new ZIMFileMessage(file.getAbsolutePath()), "r1", ZIMConversationType.ROOM, null, new ZIMMediaMessageSentCallback() {
            @Override public void onMediaUploadingProgress(ZIMMediaMessage message, long current, long total, ZIMMediaMessage uploading) { }
            @Override public void onMessageSent(ZIMMessage message, ZIMError error) { sent[0] = message; }
        });
        idle();
        assertEquals(ZIMConversationType.ROOM, sent[0].getConversationType());
        List<Event> received = bobEvents.named("roomMessage");
        assertEquals(3, received.size());
        // For room messages, args[1] is the room ID rather than the sender's ID.
        assertEquals("r1", received.get(0).args[1]);
        assertEquals("hi room", ((ZIMTextMessage) ((List<?>) received.get(0).args[0]).get(0)).message);
        assertEquals("notes.txt", ((ZIMFileMessage) ((List<?>) received.get(2).args[0]).get(0)).getFileName());
        // The sender receives no roomMessage event for its own messages.
        assertTrue(aliceEvents.named("roomMessage").isEmpty());

        ZIMError[] result = new ZIMError[1];
        // carol is logged in but never joined r1, so her send fails.
        login("carol", new Recorder()).sendRoomMessage(text("x"), "r1", null, (message, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.USER_NOT_IN_ROOM, result[0].code);
    }

    @Test
    public void attributesOwnedByAnotherMemberNeedForce() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        create(alice, "r1", null);
        join(bob, "r1");
        // alice sets k without forcing and so owns it, and bob receives one SET update carrying
        // the new pair.
        assertTrue(setAttributes(alice, attributes("k", "alice"), null).isEmpty());
        ZIMRoomAttributesUpdateInfo update = (ZIMRoomAttributesUpdateInfo) bobEvents.only("roomAttributes")[0];
        assertEquals(ZIMRoomAttributesUpdateAction.SET, update.action);
        assertEquals(Map.of("k", "alice"), update.roomAttributes);

        // bob's unforced write to alice's key is rejected, and k comes back as a failed key.
        assertEquals(List.of("k"), setAttributes(bob, attributes("k", "bob"), null));
        assertTrue(setAttributes(bob, attributes("k", "bob"), setConfig(true, false, false)).isEmpty());
        // Forced without isUpdateOwner, alice still owns the key: bob can't change it unforced.
        assertEquals(List.of("k"), setAttributes(bob, attributes("k", "again"), null));
        // A forced write with isUpdateOwner hands k to bob, so his next unforced write succeeds.
        setAttributes(bob, attributes("k", "mine"), setConfig(true, false, true));
        assertTrue(setAttributes(bob, attributes("k", "bob2"), null).isEmpty());

        ZIMRoomAttributesDeleteConfig deleteConfig = new ZIMRoomAttributesDeleteConfig();
        List<String> failed = new ArrayList<>();
        // bob now owns k, so alice's unforced delete fails for k, and missing fails because it
        // does not exist. Failed keys come back in request order.
        alice.deleteRoomAttributes(List.of("k", "missing"), "r1", deleteConfig, (id, keys, error) -> failed.addAll(keys));
        idle();
        assertEquals(List.of("k", "missing"), failed);
        // A forced delete removes k even though bob owns it, and bob's last roomAttributes event
        // is a DELETE.
        deleteConfig.isForce = true;
        alice.deleteRoomAttributes(List.of("k"), "r1", deleteConfig, (id, keys, error) -> { });
        idle();
        assertTrue(allAttributes(bob, "r1").isEmpty());
        List<Event> updates = bobEvents.named("roomAttributes");
        assertEquals(ZIMRoomAttributesUpdateAction.DELETE, ((ZIMRoomAttributesUpdateInfo) updates.get(updates.size() - 1).args[0]).action);
    }

    @Test
    public void batchOperationSendsOneUpdateAtTheEnd() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        create(alice, "r1", null);
        join(bob, "r1");
        // While the batch is open, each call still gets its own callback in call order, but bob
        // receives no roomAttributes event.
        alice.beginRoomAttributesBatchOperation("r1", null);
        List<String> answered = new ArrayList<>();
        alice.setRoomAttributes(attributes("a", "1", "b", "2"), "r1", null, (id, keys, error) -> answered.add("set"));
        alice.deleteRoomAttributes(List.of("a"), "r1", new ZIMRoomAttributesDeleteConfig(), (id, keys, error) -> answered.add("delete"));
        idle();
        assertEquals(List.of("set", "delete"), answered);
        assertTrue(bobEvents.named("roomAttributes").isEmpty());
        ZIMError[] result = new ZIMError[1];
        // Closing the batch emits one roomAttributesBatch event with one update info per
        // operation. The first is the SET, and the second carries a with its value 1, the pair the
        // delete removed. Only b remains afterwards.
        alice.endRoomAttributesBatchOperation("r1", (id, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        List<?> infos = (List<?>) bobEvents.only("roomAttributesBatch")[0];
        assertEquals(2, infos.size());
        assertEquals(ZIMRoomAttributesUpdateAction.SET, ((ZIMRoomAttributesUpdateInfo) infos.get(0)).action);
        assertEquals(Map.of("a", "1"), ((ZIMRoomAttributesUpdateInfo) infos.get(1)).roomAttributes);
        assertEquals(Map.of("b", "2"), allAttributes(bob, "r1"));
    }
}

/*
 * Gives Robolectric tests a base that clears the process-wide ShadowZIMBridge service before each
 * test, so every test starts with no users, rooms or groups. login creates a ZIM instance,
 * attaches a Recorder, logs in and runs the main looper so the login answer arrives, then empties
 * the recorder so only later events count. Recorder turns each callback it overrides into an Event
 * with a short name, and tests read these back with named or only. Answers and events are posted
 * to the main looper, so a test must call idle after an SDK call before checking what it got.
 */
package im.zego.zim;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;
import im.zego.zim.internal.ShadowZIMBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Creates ZIM instances as an app would and records what their event handlers get. */
@RunWith(RobolectricTestRunner.class)
public abstract class ZIMTestBase {

    /** One event: the handler method's name and its arguments after the ZIM instance. */
    public static final class Event {
        /**
         * Short key chosen by each Recorder override, such as "peerMessage"; named and only look
         * events up by it.
         */
        public final String name;
        /**
         * Order follows the handler's parameters, except that connection and roomState events
         * leave out extendedData.
         */
        public final Object[] args;

        Event(String name, Object... args) {
            this.name = name;
            this.args = args;
        }
    }

    /**
     * Keeps the callbacks in arrival order in events; since they run on the main looper, events
     * only grows when a test calls idle.
     */
    public static final class Recorder extends ZIMEventHandler {
        public final List<Event> events = new ArrayList<>();

        /**
         * Scans all events and keeps those whose name matches, in arrival order; an unknown name
         * gives an empty list rather than a failure.
         */
        public List<Event> named(String name) {
            List<Event> found = new ArrayList<>();
            for (Event event : events) {
                if (event.name.equals(name)) {
                    found.add(event);
                }
            }
            return found;
        }

        /** The arguments of the only event of that name. */
        public Object[] only(String name) {
            List<Event> found = named(name);
            // Fails, with the name as message, on zero matches and on two or more, so a duplicated
            // event is caught as well as a missing one.
            assertEquals(name, 1, found.size());
            return found.get(0).args;
        }

        private void add(String name, Object... args) {
            events.add(new Event(name, args));
        }

        /**
         * extendedData is dropped, so a test reads the state at index 0 and the event at index 1.
         */
        @Override public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) { add("connection", state, event); }
        @Override public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) { add("peerMessage", messageList, fromUserID); }
        @Override public void onReceiveRoomMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromRoomID) { add("roomMessage", messageList, fromRoomID); }
        @Override public void onReceiveGroupMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromGroupID) { add("groupMessage", messageList, fromGroupID); }
        @Override public void onConversationChanged(ZIM zim, ArrayList<ZIMConversationChangeInfo> list) { add("conversation", list); }
        @Override public void onConversationTotalUnreadMessageCountUpdated(ZIM zim, int count) { add("unread", count); }
        /**
         * roomID lands at index 2 because extendedData is left out.
         */
        @Override public void onRoomStateChanged(ZIM zim, ZIMRoomState state, ZIMRoomEvent event, JSONObject extendedData, String roomID) { add("roomState", state, event, roomID); }
        @Override public void onRoomMemberJoined(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) { add("memberJoined", memberList, roomID); }
        @Override public void onRoomMemberLeft(ZIM zim, ArrayList<ZIMUserInfo> memberList, String roomID) { add("memberLeft", memberList, roomID); }
        @Override public void onRoomAttributesUpdated(ZIM zim, ZIMRoomAttributesUpdateInfo info, String roomID) { add("roomAttributes", info, roomID); }
        @Override public void onRoomAttributesBatchUpdated(ZIM zim, ArrayList<ZIMRoomAttributesUpdateInfo> infos, String roomID) { add("roomAttributesBatch", infos, roomID); }
        @Override public void onGroupStateChanged(ZIM zim, ZIMGroupState state, ZIMGroupEvent event, ZIMGroupOperatedInfo operatedInfo, ZIMGroupFullInfo groupInfo) { add("groupState", state, event, operatedInfo, groupInfo); }
        @Override public void onGroupNameUpdated(ZIM zim, String groupName, ZIMGroupOperatedInfo operatedInfo, String groupID) { add("groupName", groupName, operatedInfo, groupID); }
        @Override public void onGroupNoticeUpdated(ZIM zim, String groupNotice, ZIMGroupOperatedInfo operatedInfo, String groupID) { add("groupNotice", groupNotice, operatedInfo, groupID); }
        @Override public void onGroupAttributesUpdated(ZIM zim, ArrayList<ZIMGroupAttributesUpdateInfo> infos, ZIMGroupOperatedInfo operatedInfo, String groupID) { add("groupAttributes", infos, operatedInfo, groupID); }
        @Override public void onGroupMemberStateChanged(ZIM zim, ZIMGroupMemberState state, ZIMGroupMemberEvent event, ArrayList<ZIMGroupMemberInfo> userList, ZIMGroupOperatedInfo operatedInfo, String groupID) { add("memberState", state, event, userList, operatedInfo, groupID); }
        @Override public void onGroupMemberInfoUpdated(ZIM zim, ArrayList<ZIMGroupMemberInfo> userList, ZIMGroupOperatedInfo operatedInfo, String groupID) { add("memberInfo", userList, operatedInfo, groupID); }
        @Override public void onCallInvitationReceived(ZIM zim, ZIMCallInvitationReceivedInfo info, String callID) { add("callReceived", info, callID); }
        @Override public void onCallInvitationCancelled(ZIM zim, ZIMCallInvitationCancelledInfo info, String callID) { add("callCancelled", info, callID); }
        @Override public void onCallInvitationAccepted(ZIM zim, ZIMCallInvitationAcceptedInfo info, String callID) { add("callAccepted", info, callID); }
        @Override public void onCallInvitationRejected(ZIM zim, ZIMCallInvitationRejectedInfo info, String callID) { add("callRejected", info, callID); }
        @Override public void onCallInvitationTimeout(ZIM zim, String callID) { add("callTimeout", callID); }
        @Override public void onCallInviteesAnsweredTimeout(ZIM zim, ArrayList<String> invitees, String callID) { add("inviteesTimeout", invitees, callID); }
    }

    /**
     * The Robolectric application that each ZIM.create in these tests receives.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /**
     * ShadowZIMBridge keeps its users, rooms, groups and calls in static fields, so without this
     * reset a user logged in by an earlier test would still be online and would be kicked out, or
     * receive messages, in the next one.
     */
    @Before
    public void resetService() {
        ShadowZIMBridge.reset();
    }

    protected static void idle() {
        // Runs the tasks that are due on the main looper; the shadow posts every answer and event
        // there, so results only appear after this.
        ShadowLooper.idleMainLooper();
    }

    protected static ZIMUserInfo user(String userID) {
        ZIMUserInfo info = new ZIMUserInfo();
        info.userID = userID;
        // The name is derived from the ID, so user("alice") gets "name-alice"; the shadow stores
        // it at login and returns it in user info.
        info.userName = "name-" + userID;
        return info;
    }

    protected static ZIMTextMessage text(String content) {
        ZIMTextMessage message = new ZIMTextMessage();
        message.message = content;
        return message;
    }

    /** A new instance with a recorder as its handler, logged in as userID. */
    protected ZIM login(String userID, Recorder recorder) {
        // App ID 1 because the shadow's create gives handle 0 for app ID 0.
        ZIM zim = ZIM.create(1, app);
        zim.setEventHandler(recorder);
        // A one-element array lets the lambda store the error, since locals that a lambda captures
        // must be effectively final.
        ZIMError[] result = new ZIMError[1];
        zim.login(user(userID), "token", error -> result[0] = error);
        // The login answer is posted, so result[0] stays null until the looper runs; without idle
        // the next line would throw a NullPointerException.
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        // Drops the CONNECTING and CONNECTED events of this login so a test sees only what
        // follows.
        recorder.events.clear();
        return zim;
    }
}

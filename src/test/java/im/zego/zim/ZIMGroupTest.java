/*
 * Checks group features with three logged-in users: creating groups, membership changes,
 * owner-only operations, member info, name and notice, queries with paging and notification
 * status, group attributes, and group messages. Most tests start from threeUsers(). There, owner
 * creates g1 with bob, carol stays outside, and every recorder is cleared so that only events from
 * the test body remain. The small helpers pull results apart: code() waits and reads an error
 * code, state() reduces a "groupState" event to three values, and ids() turns member lists into
 * user IDs.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMErrorUserInfo;
import im.zego.zim.entity.ZIMGroup;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupAttributesUpdateAction;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import im.zego.zim.enums.ZIMGroupState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ZIMGroupTest extends ZIMTestBase {

    private final Recorder ownerEvents = new Recorder();
    private final Recorder bobEvents = new Recorder();
    private final Recorder carolEvents = new Recorder();

    /**
     * Builds the base info with the name "Group " + groupID. Later checks for "Group g1",
     * including the conversation name, rely on this name.
     */
    private static ZIMGroupInfo group(String groupID) {
        ZIMGroupInfo info = new ZIMGroupInfo();
        info.groupID = groupID;
        info.groupName = "Group " + groupID;
        return info;
    }

    /** owner creates g1 with bob in it; carol is logged in but outside. */
    private ZIM[] threeUsers() {
        ZIM owner = login("owner", ownerEvents);
        ZIM bob = login("bob", bobEvents);
        ZIM carol = login("carol", carolEvents);
        // Only bob is invited, so carol can be used as an outsider. The creation callback is
        // ignored.
        owner.createGroup(group("g1"), List.of("bob"), (info, members, errors, error) -> { });
        idle();
        // Clears the events from logging in and creating g1, so that index-based lookups such as
        // named(...).get(2) count only events from the test body.
        for (Recorder recorder : new Recorder[] {ownerEvents, bobEvents, carolEvents}) {
            recorder.events.clear();
        }
        return new ZIM[] {owner, bob, carol};
    }

    /**
     * Runs idle() before reading, so result[0] holds the answer of the operation issued just
     * before code() was called.
     */
    private static ZIMErrorCode code(ZIMError[] result) {
        idle();
        return result[0].code;
    }

    /**
     * Returns args[0] (group state), args[1] (group event) and the acting user's ID from the
     * ZIMGroupOperatedInfo in args[2], for example {ENTER, CREATED, "owner"}.
     */
    private static Object[] state(Event event) {
        return new Object[] {event.args[0], event.args[1], ((ZIMGroupOperatedInfo) event.args[2]).operatedUserInfo.userID};
    }

    /**
     * Takes List<?> because event args are untyped. Each element must be a ZIMGroupMemberInfo, or
     * the cast fails.
     */
    private static List<String> ids(List<?> members) {
        List<String> ids = new ArrayList<>();
        for (Object member : members) {
            ids.add(((ZIMGroupMemberInfo) member).userID);
        }
        return ids;
    }

    @Test
    public void createGroupMakesTheCreatorOwnerAndTellsTheMembers() {
        ZIM owner = login("owner", ownerEvents);
        login("bob", bobEvents);
        ZIMGroupAdvancedConfig config = new ZIMGroupAdvancedConfig();
        config.groupNotice = "welcome";
        config.groupAttributes = new HashMap<>(Map.of("color", "blue"));
        ZIMGroupFullInfo[] created = new ZIMGroupFullInfo[1];
        List<ZIMGroupMemberInfo> members = new ArrayList<>();
        List<ZIMErrorUserInfo> failed = new ArrayList<>();
        // An empty group ID lets the service assign one, which is checked below to be non-empty.
        // ghost has no account, so it ends up in errors with reason 5 (USER_DOES_NOT_EXIST).
        owner.createGroup(group(""), List.of("bob", "ghost"), config, (info, users, errors, error) -> {
            created[0] = info;
            members.addAll(users);
            failed.addAll(errors);
        });
        idle();
        assertFalse(created[0].baseInfo.groupID.isEmpty());
        assertEquals("welcome", created[0].groupNotice);
        assertEquals(Map.of("color", "blue"), created[0].groupAttributes);
        // The creator comes first in the member list, followed by the invitees. Owner and member
        // get different roles.
        assertEquals(List.of("owner", "bob"), ids(members));
        assertTrue(members.get(0).memberRole != members.get(1).memberRole);
        assertEquals("ghost", failed.get(0).userID);
        assertEquals(ZIMErrorCode.USER_DOES_NOT_EXIST.value(), failed.get(0).reason);
        // bob receives a single "groupState" event: ENTER, CREATED, operated by owner. Its args[3]
        // is the full info with the generated group ID.
        Object[] event = bobEvents.only("groupState");
        assertArrayEquals(new Object[] {ZIMGroupState.ENTER, ZIMGroupEvent.CREATED, "owner"}, state(bobEvents.named("groupState").get(0)));
        assertEquals(created[0].baseInfo.groupID, ((ZIMGroupFullInfo) event[3]).baseInfo.groupID);
        // The creator also gets exactly one "groupState" event of its own.
        assertEquals(1, ownerEvents.named("groupState").size());

        ZIMError[] result = new ZIMError[1];
        // Creating again with the generated ID and a null user list is refused with
        // GROUP_ALREADY_EXISTS.
        owner.createGroup(group(created[0].baseInfo.groupID), null, (info, users, errors, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.GROUP_ALREADY_EXISTS, code(result));
    }

    @Test
    public void joinLeaveInviteKickAndDismissTellTheUsersConcerned() {
        ZIM[] zims = threeUsers();
        ZIMGroupFullInfo[] joined = new ZIMGroupFullInfo[1];
        // carol joins by herself, so her own "groupState" names her as the operator of JOINED.
        zims[2].joinGroup("g1", (info, error) -> joined[0] = info);
        idle();
        assertEquals("Group g1", joined[0].baseInfo.groupName);
        assertArrayEquals(new Object[] {ZIMGroupState.ENTER, ZIMGroupEvent.JOINED, "carol"}, state(carolEvents.named("groupState").get(0)));
        // Existing members get "memberState" with ENTER, JOINED and a list holding only the
        // newcomer.
        Object[] memberEvent = bobEvents.only("memberState");
        assertArrayEquals(new Object[] {ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.JOINED}, new Object[] {memberEvent[0], memberEvent[1]});
        assertEquals(List.of("carol"), ids((List<?>) memberEvent[2]));

        ZIMError[] result = new ZIMError[1];
        // Leaving adds carol's second "groupState" (index 1, LEFT) and bob's second "memberState"
        // (index 1, LEFT).
        zims[2].leaveGroup("g1", (id, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.SUCCESS, code(result));
        assertEquals(ZIMGroupEvent.LEFT, carolEvents.named("groupState").get(1).args[1]);
        assertEquals(ZIMGroupMemberEvent.LEFT, bobEvents.named("memberState").get(1).args[1]);

        // bob is a plain member, yet he may invite. carol's third "groupState" (index 2) shows
        // INVITED by bob, and owner's third "memberState" shows INVITED.
        zims[1].inviteUsersIntoGroup(List.of("carol"), "g1", (id, users, errors, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.SUCCESS, code(result));
        assertArrayEquals(new Object[] {ZIMGroupState.ENTER, ZIMGroupEvent.INVITED, "bob"}, state(carolEvents.named("groupState").get(2)));
        assertEquals(ZIMGroupMemberEvent.INVITED, ownerEvents.named("memberState").get(2).args[1]);

        List<String> kicked = new ArrayList<>();
        // The kick callback lists the removed IDs. carol's fourth "groupState" (index 3) is QUIT
        // and KICKED_OUT, operated by owner.
        zims[0].kickGroupMembers(List.of("carol"), "g1", (id, users, errors, error) -> kicked.addAll(users));
        idle();
        assertEquals(List.of("carol"), kicked);
        assertArrayEquals(new Object[] {ZIMGroupState.QUIT, ZIMGroupEvent.KICKED_OUT, "owner"}, state(carolEvents.named("groupState").get(3)));
        assertEquals(ZIMGroupMemberEvent.KICKED_OUT, bobEvents.named("memberState").get(3).args[1]);

        // After the dismissal, bob's last "groupState" is QUIT and DISMISSED by owner.
        zims[0].dismissGroup("g1", (id, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.SUCCESS, code(result));
        List<Event> bobStates = bobEvents.named("groupState");
        assertArrayEquals(new Object[] {ZIMGroupState.QUIT, ZIMGroupEvent.DISMISSED, "owner"}, state(bobStates.get(bobStates.size() - 1)));
        // A dismissed group no longer exists, so joining it fails with GROUP_DOES_NOT_EXIST.
        zims[1].joinGroup("g1", (info, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.GROUP_DOES_NOT_EXIST, code(result));
    }

    @Test
    public void onlyTheOwnerMayDismissKickTransferOrSetRolesAndOthersNicknames() {
        ZIM[] zims = threeUsers();
        ZIM bob = zims[1];
        ZIMError[] result = new ZIMError[1];
        // bob is a plain member of g1, so dismissing, kicking, transferring, setting a role and
        // renaming someone else are each refused with NO_PERMISSION.
        bob.dismissGroup("g1", (id, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.NO_PERMISSION, code(result));
        bob.kickGroupMembers(List.of("owner"), "g1", (id, users, errors, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.NO_PERMISSION, code(result));
        bob.transferGroupOwner("bob", "g1", (id, userID, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.NO_PERMISSION, code(result));
        // Role 1 is an arbitrary value; the refusal comes from the caller not being owner.
        bob.setGroupMemberRole(1, "bob", "g1", (id, userID, role, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.NO_PERMISSION, code(result));
        bob.setGroupMemberNickname("boss", "owner", "g1", (id, userID, nickname, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.NO_PERMISSION, code(result));
        // A member may set his own nickname, so this call succeeds.
        bob.setGroupMemberNickname("bobby", "bob", "g1", (id, userID, nickname, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.SUCCESS, code(result));
        // carol is outside g1, so she cannot query its info and gets USER_NOT_IN_GROUP.
        zims[2].queryGroupInfo("g1", (info, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.USER_NOT_IN_GROUP, code(result));
    }

    @Test
    public void ownerChangesMemberInfoAndMembersAreTold() {
        ZIM[] zims = threeUsers();
        ZIM owner = zims[0];
        String[] transferred = new String[1];
        // The transfer callback hands back the new owner's ID.
        owner.transferGroupOwner("bob", "g1", (id, userID, error) -> transferred[0] = userID);
        idle();
        assertEquals("bob", transferred[0]);
        List<?> changed = (List<?>) bobEvents.only("memberInfo")[0];
        assertEquals(List.of("owner", "bob"), ids(changed));
        // bob's single "memberInfo" event lists both changed members, old owner first. The role
        // saved here is bob's role after becoming owner.
        int ownerRole = ((ZIMGroupMemberInfo) changed.get(1)).memberRole;

        int[] role = new int[1];
        // bob now owns g1, so he may set the old owner's role to 7 and give him a nickname.
        zims[1].setGroupMemberRole(7, "owner", "g1", (id, userID, newRole, error) -> role[0] = newRole);
        zims[1].setGroupMemberNickname("chief", "owner", "g1", (id, userID, nickname, error) -> { });
        idle();
        assertEquals(7, role[0]);
        ZIMGroupMemberInfo[] queried = new ZIMGroupMemberInfo[1];
        owner.queryGroupMemberInfo("owner", "g1", (id, member, error) -> queried[0] = member);
        idle();
        assertEquals(7, queried[0].memberRole);
        assertEquals("chief", queried[0].memberNickname);
        // The owner's recorder has three "memberInfo" events: the transfer, the role change and
        // the nickname change.
        assertEquals(3, ownerEvents.named("memberInfo").size());
        owner.queryGroupMemberInfo("bob", "g1", (id, member, error) -> queried[0] = member);
        idle();
        // bob still holds the owner role saved from the transfer event.
        assertEquals(ownerRole, queried[0].memberRole);
    }

    @Test
    public void nameAndNoticeUpdatesReachTheMembers() {
        ZIM[] zims = threeUsers();
        String[] answered = new String[2];
        // A plain member may change the name and notice. Each callback echoes the new value into
        // answered[0] and answered[1].
        zims[1].updateGroupName("Renamed", "g1", (id, name, error) -> answered[0] = name);
        zims[1].updateGroupNotice("Be nice", "g1", (id, notice, error) -> answered[1] = notice);
        idle();
        assertArrayEquals(new String[] {"Renamed", "Be nice"}, answered);
        // The "groupName" event carries the new name and, in args[1], bob as the operator.
        Object[] name = ownerEvents.only("groupName");
        assertEquals("Renamed", name[0]);
        assertEquals("bob", ((ZIMGroupOperatedInfo) name[1]).operatedUserInfo.userID);
        assertEquals("Be nice", ownerEvents.only("groupNotice")[0]);
        // carol is outside g1, so neither update reaches her.
        assertTrue(carolEvents.events.isEmpty());
    }

    @Test
    public void queriesAnswerFromTheServiceIncludingTheConversationsNotificationStatus() {
        ZIM[] zims = threeUsers();
        ZIM owner = zims[0];
        zims[2].joinGroup("g1", (info, error) -> { });
        // Do-not-disturb is set on the group's conversation. Both group queries then report it as
        // ZIMGroupMessageNotificationStatus.DO_NOT_DISTURB, which has code 1 in both enums.
        owner.setConversationNotificationStatus(ZIMConversationNotificationStatus.DO_NOT_DISTURB, "g1", ZIMConversationType.GROUP, (id, type, error) -> { });
        ZIMGroupFullInfo[] info = new ZIMGroupFullInfo[1];
        List<ZIMGroup> groups = new ArrayList<>();
        owner.queryGroupInfo("g1", (full, error) -> info[0] = full);
        owner.queryGroupList((list, error) -> groups.addAll(list));
        idle();
        assertEquals("Group g1", info[0].baseInfo.groupName);
        assertEquals(ZIMGroupMessageNotificationStatus.DO_NOT_DISTURB, info[0].notificationStatus);
        assertEquals("g1", groups.get(0).baseInfo.groupID);
        assertEquals(ZIMGroupMessageNotificationStatus.DO_NOT_DISTURB, groups.get(0).notificationStatus);

        ZIMGroupMemberQueryConfig config = new ZIMGroupMemberQueryConfig();
        // With pages of at most 2 and three members (carol joined above), two pages return owner
        // and bob, then carol.
        config.count = 2;
        List<String> members = new ArrayList<>();
        int[] next = new int[1];
        for (int page = 0; page < 2; page++) {
            // Each page starts from the nextFlag that the previous answer wrote into next[0]; the
            // first page uses 0.
            config.nextFlag = next[0];
            owner.queryGroupMemberList("g1", config, (id, list, nextFlag, error) -> {
                members.addAll(ids(list));
                next[0] = nextFlag;
            });
            idle();
        }
        assertEquals(List.of("owner", "bob", "carol"), members);
        // The final nextFlag of 0 marks that no members remain.
        assertEquals(0, next[0]);
    }

    @Test
    public void groupAttributesAreSetDeletedAndQueried() {
        ZIM[] zims = threeUsers();
        ZIM bob = zims[1];
        // Sets a=1 and b=2. All four attribute calls below are issued before one idle() and are
        // answered in order.
        bob.setGroupAttributes(new HashMap<>(Map.of("a", "1", "b", "2")), "g1", (id, keys, error) -> { });
        List<String> errorKeys = new ArrayList<>();
        // "zzz" was never set, so it comes back as an error key, while "a" is removed.
        bob.deleteGroupAttributes(List.of("a", "zzz"), "g1", (id, keys, error) -> errorKeys.addAll(keys));
        Map<String, String> some = new HashMap<>();
        Map<String, String> all = new HashMap<>();
        bob.queryGroupAttributes(List.of("a", "b"), "g1", (id, map, error) -> some.putAll(map));
        bob.queryGroupAllAttributes("g1", (id, map, error) -> all.putAll(map));
        idle();
        // After the delete only b=2 is left, whether queried by keys (including the deleted "a")
        // or all at once.
        assertEquals(List.of("zzz"), errorKeys);
        assertEquals(Map.of("b", "2"), some);
        assertEquals(Map.of("b", "2"), all);
        List<Event> updates = ownerEvents.named("groupAttributes");
        ZIMGroupAttributesUpdateInfo set = (ZIMGroupAttributesUpdateInfo) ((List<?>) updates.get(0).args[0]).get(0);
        assertEquals(ZIMGroupAttributesUpdateAction.SET, set.action);
        assertEquals(Map.of("a", "1", "b", "2"), set.groupAttributes);
        // The second "groupAttributes" event has action DELETE and maps only the removed key to
        // its old value, a=1. The missing "zzz" is left out.
        ZIMGroupAttributesUpdateInfo deleted = (ZIMGroupAttributesUpdateInfo) ((List<?>) updates.get(1).args[0]).get(0);
        assertEquals(ZIMGroupAttributesUpdateAction.DELETE, deleted.action);
        assertEquals(Map.of("a", "1"), deleted.groupAttributes);
    }

    @Test
    public void groupMessagesReachMembersAndKeepConversationsAndHistory() {
        ZIM[] zims = threeUsers();
        ZIMMessage[] sent = new ZIMMessage[1];
        // A null send config is accepted, and the sent message reports GROUP as its conversation
        // type.
        zims[0].sendGroupMessage(text("hi group"), "g1", null, (message, error) -> sent[0] = message);
        idle();
        assertEquals(ZIMConversationType.GROUP, sent[0].getConversationType());
        // "groupMessage" carries the message list in args[0] and the group ID in args[1]. bob's
        // "unread" event reports a count of 1.
        Object[] received = bobEvents.only("groupMessage");
        assertEquals("g1", received[1]);
        assertEquals("hi group", ((ZIMTextMessage) ((List<?>) received[0]).get(0)).message);
        assertEquals(1, bobEvents.only("unread")[0]);
        List<ZIMConversation> conversations = new ArrayList<>();
        // bob's conversation takes its name from the group ("Group g1") and keeps the unread count
        // of 1. The group history holds the one message.
        zims[1].queryConversationList(new ZIMConversationQueryConfig(), (list, error) -> conversations.addAll(list));
        List<ZIMMessage> history = new ArrayList<>();
        zims[1].queryHistoryMessage("g1", ZIMConversationType.GROUP, null, (id, type, list, error) -> history.addAll(list));
        idle();
        assertEquals("Group g1", conversations.get(0).conversationName);
        assertEquals(1, conversations.get(0).unreadMessageCount);
        assertEquals(1, history.size());

        ZIMError[] result = new ZIMError[1];
        // carol is not a member of g1, so her send is refused with USER_NOT_IN_GROUP.
        zims[2].sendGroupMessage(text("let me in"), "g1", null, (message, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.USER_NOT_IN_GROUP, code(result));
        // carol is no member of "nowhere" either, yet the answer is GROUP_DOES_NOT_EXIST, so the
        // existence check comes before the membership check.
        zims[2].sendGroupMessage(text("hello?"), "nowhere", null, (message, error) -> result[0] = error);
        assertEquals(ZIMErrorCode.GROUP_DOES_NOT_EXIST, code(result));
    }
}

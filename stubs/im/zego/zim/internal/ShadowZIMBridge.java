/*
 * Most calls below run the same way: begin writes a log line once a log folder is known and maps
 * the handle to its Client, or to a new unsaved Client for an unknown handle, which then fails
 * every logged-in check; nextSequence numbers the call; the static maps are read and changed at
 * once; and the caller's answer, plus events for other users' handles found through handleOf, are
 * posted to ZIMImpl.uiHandler. reset clears those maps, the log and cache settings and pushID, but
 * leaves the handle, sequence and ID counters running.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.util.Base64;

import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMVideoMessage;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native messaging engine (the "ZIM" native library) and the messaging service
 * behind it, neither of which can be had here. It is a Robolectric shadow of ZIMBridge: each native
 * method is implemented in Java over one in-memory service for the whole process, so several ZIM
 * instances in one process are several users talking to each other. Answers go back through the
 * real ZIMBridge.on* methods, posted to the main looper so they arrive after the call has
 * returned. Push delivery and the device are not rebuilt: a push ID is only kept.
 */
@Implements(ZIMBridge.class)
public class ShadowZIMBridge {

    /**
     * getVersion returns this fixed string, whereas the real bridge asks the loaded native library
     * for its version.
     */
    static final String VERSION = "2.1.0-standin";
    private static final int OWNER = 1;
    private static final int MEMBER = 3;

    private static final class Client {
        long handle;
        Context context;
        String userID;
        final Map<String, List<ZIMRoomAttributesUpdateInfo>> batches = new HashMap<>();
    }

    private static final class Conversation {
        String id;
        int type;
        int unread;
        long orderKey;
        JSONObject lastMessage;
    }

    private static final class Room {
        String id;
        String name;
        int destroyDelay;
        final List<String> members = new ArrayList<>();
        final Map<String, RoomAttribute> attributes = new LinkedHashMap<>();
    }

    private static final class RoomAttribute {
        String value;
        String owner;
        boolean deleteAfterOwnerLeft;
    }

    private static final class Group {
        String id;
        String name;
        String notice;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private static final class Member {
        String userID;
        int role;
        String nickname = "";
    }

    private static final class Call {
        String id;
        String inviter;
        final Map<String, ZIMCallUserState> invitees = new LinkedHashMap<>();
    }

    /** Kept push ID; push delivery itself is a device service and not rebuilt. */
    public static String pushID;
    public static final Map<String, byte[]> uploadedLogs = new HashMap<>();
    private static String logPath;
    private static long logSize;
    private static String cachePath;
    private static Context lastContext;
    private static long nextHandle = 1;
    private static int nextSequence = 1;
    private static long nextID = 1;
    private static final Map<Long, Client> clients = new HashMap<>();
    private static final Map<String, String> users = new LinkedHashMap<>();
    private static final Map<String, Client> online = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final Map<String, Map<String, List<JSONObject>>> histories = new HashMap<>();
    private static final Map<String, Map<String, Integer>> notificationStatuses = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    private static final Map<String, Group> groups = new LinkedHashMap<>();
    private static final Map<String, Call> calls = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    /** Forgets the whole service; tests call it so that each starts with no users. */
    public static void reset() {
        pushID = null;
        uploadedLogs.clear();
        logPath = null;
        logSize = 0;
        cachePath = null;
        lastContext = null;
        for (Map<?, ?> map : List.of(clients, users, online, conversations, histories, notificationStatuses, rooms, groups, calls, files)) {
            map.clear();
        }
    }

    // ---- plumbing ----

    /** Every handled call writes one line to the log file, then finds the calling instance. */
    private static Client begin(String call, long handle) {
        File file = logFile();
        if (file != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            byte[] line = (System.currentTimeMillis() + " " + call + " " + handle + "\n").getBytes(StandardCharsets.UTF_8);
            boolean append = logSize <= 0 || file.length() + line.length < logSize;
            if (append || line.length < logSize) {
                try (FileOutputStream out = new FileOutputStream(file, append)) {
                    out.write(line);
                } catch (IOException e) {
                    // The log is best effort, as in the engine: a failed write never fails the call.
                }
            }
        }
        Client client = clients.get(handle);
        return client != null ? client : new Client();
    }

    /** The log file: in the configured folder, or before any config in the application's files dir. */
    private static File logFile() {
        File dir = logPath != null ? new File(logPath) : lastContext != null ? new File(lastContext.getFilesDir(), "zimlogs") : null;
        return dir != null ? new File(dir, "zim.log") : null;
    }

    private static void post(Runnable answer) {
        ZIMImpl.uiHandler.post(answer);
    }

    private static String message(ZIMErrorCode code) {
        return code == ZIMErrorCode.SUCCESS ? "" : code.name().toLowerCase();
    }

    private static long handleOf(String userID) {
        Client client = online.get(userID);
        return client != null ? client.handle : 0;
    }

    private static String name(String userID) {
        return users.get(userID);
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(object, (String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String array(Collection<?> items) {
        return new JSONArray(items).toString();
    }

    private static String attributesJson(Map<String, String> attributes) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            list.add(json("key", entry.getKey(), "value", entry.getValue()));
        }
        return array(list);
    }

    private static JSONObject userJson(String userID) {
        return json("userID", userID, "userName", name(userID));
    }

    // ---- SDK setup and account ----

    @Implementation
    protected static String getVersion() {
        begin("getVersion", 0);
        return VERSION;
    }

    @Implementation
    protected static long create(long appID, Context application) {
        lastContext = application;
        begin("create", 0);
        if (appID == 0) {
            return 0;
        }
        Client client = new Client();
        client.handle = nextHandle++;
        client.context = application;
        clients.put(client.handle, client);
        return client.handle;
    }

    @Implementation
    protected static void setPushID(String id) {
        begin("setPushID", 0);
        pushID = id;
    }

    @Implementation
    protected static void destroy(long handle) {
        Client client = begin("destroy", handle);
        if (client.userID != null) {
            endSession(client, ZIMConnectionEvent.SUCCESS);
        }
        clients.remove(handle);
    }

    @Implementation
    protected static void setLogConfig(String path, long size) {
        logPath = path;
        logSize = size;
        begin("setLogConfig", 0);
    }

    @Implementation
    protected static void setCacheConfig(String path) {
        begin("setCacheConfig", 0);
        cachePath = path;
    }

    @Implementation
    protected static int login(long handle, String userID, String userName, String token) {
        Client client = begin("login", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = ZIMErrorCode.SUCCESS;
        // The token is never looked at here, so any token logs in, whereas the ZIM service
        // authenticates the login with it.
        if (userID == null || userID.isEmpty()) {
            code = ZIMErrorCode.PARAM_INVALID;
        } else if (client.userID != null) {
            code = ZIMErrorCode.ALREADY_LOGGED_IN;
        } else {
            Client older = online.get(userID);
            if (older != null) {
                endSession(older, ZIMConnectionEvent.KICKED_OUT);
            }
            client.userID = userID;
            users.put(userID, userName);
            online.put(userID, client);
            connectionState(handle, ZIMConnectionState.CONNECTING, ZIMConnectionEvent.ACTIVE_LOGIN);
            connectionState(handle, ZIMConnectionState.CONNECTED, ZIMConnectionEvent.SUCCESS);
        }
        ZIMErrorCode result = code;
        post(() -> ZIMBridge.onLoggedIn(handle, result.value(), message(result), sequence));
        return sequence;
    }

    @Implementation
    protected static void logout(long handle) {
        Client client = begin("logout", handle);
        if (client.userID != null) {
            endSession(client, ZIMConnectionEvent.SUCCESS);
        }
    }

    private static void connectionState(long handle, ZIMConnectionState state, ZIMConnectionEvent event) {
        post(() -> ZIMBridge.onConnectionStateChanged(handle, state.value(), event.value(), "{}"));
    }

    private static void endSession(Client client, ZIMConnectionEvent event) {
        for (Room room : new ArrayList<>(rooms.values())) {
            if (room.members.contains(client.userID)) {
                leave(client, room);
            }
        }
        online.remove(client.userID);
        client.userID = null;
        client.batches.clear();
        connectionState(client.handle, ZIMConnectionState.DISCONNECTED, event);
    }

    @Implementation
    protected static int uploadLog(long handle) {
        Client client = begin("uploadLog", handle);
        int sequence = nextSequence++;
        File file = logFile();
        ZIMErrorCode code = ZIMErrorCode.SUCCESS;
        if (client.userID == null) {
            code = ZIMErrorCode.NOT_LOGGED_IN;
        } else if (file == null || !file.isFile()) {
            code = ZIMErrorCode.FILE_DOES_NOT_EXIST;
        } else {
            try {
                // The log is only copied into uploadedLogs under the user's ID, where the real
                // call sends it to the service.
                uploadedLogs.put(client.userID, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                code = ZIMErrorCode.FILE_DOES_NOT_EXIST;
            }
        }
        ZIMErrorCode result = code;
        post(() -> ZIMBridge.onLogUploaded(handle, result.value(), message(result), sequence));
        return sequence;
    }

    @Implementation
    protected static int renewToken(long handle, String token) {
        Client client = begin("renewToken", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        // The new token is only echoed back in the answer; unlike the service, nothing here checks
        // it.
        post(() -> ZIMBridge.onTokenReNewed(handle, token, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int queryUsersInfo(long handle, List<String> userIDs) {
        Client client = begin("queryUsersInfo", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> errors = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDs) {
                if (users.containsKey(userID)) {
                    found.add(userJson(userID));
                } else {
                    errors.add(json("userID", userID, "reason", ZIMErrorCode.USER_DOES_NOT_EXIST.value()));
                }
            }
        }
        post(() -> ZIMBridge.onUsersInfoQueried(handle, array(found), array(errors), code.value(), message(code), sequence));
        return sequence;
    }

    // ---- messages, conversations and media ----

    @Implementation
    protected static int sendPeerMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toUserID, int priority, boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        // priority, hasPush, the three push strings and both lengths are ignored here and in the
        // two methods below, so every message is handled alike and no offline push is made,
        // whereas the real bridge hands all of them to the native engine.
        return send("sendPeerMessage", handle, ZIMConversationType.PEER, toUserID, type, text, data, null);
    }

    @Implementation
    protected static int sendRoomMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toRoomID, int priority, boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        return send("sendRoomMessage", handle, ZIMConversationType.ROOM, toRoomID, type, text, data, null);
    }

    @Implementation
    protected static int sendGroupMessage(long handle, byte[] data, String text, int textLength, int dataLength, String toGroupID, int priority, boolean hasPush, String pushExtendedData, String pushContent, String pushTitle, int type) {
        return send("sendGroupMessage", handle, ZIMConversationType.GROUP, toGroupID, type, text, data, null);
    }

    @Implementation
    protected static int sendMediaMessage(long handle, String fileLocalPath, String toConversationID, int conversationType, int priority, boolean hasPush, String pushTitle, String pushContent, String pushExtendedData, int type) {
        // priority and the push arguments are ignored here too.
        return send("sendMediaMessage", handle, ZIMConversationType.getZIMConversationType(conversationType), toConversationID, type, null, null, fileLocalPath == null ? "" : fileLocalPath);
    }

    /**
     * Sends one message: checks the target, stores it for every participant of a peer or group
     * conversation, delivers it to the logged-in receivers and answers the sender. A media message
     * (filePath not null) is uploaded first: the service keeps its bytes under a file UID.
     */
    private static int send(String call, long handle, ZIMConversationType conversationType, String targetID, int type, String text, byte[] data, String filePath) {
        Client client = begin(call, handle);
        int sequence = nextSequence++;
        long now = System.currentTimeMillis();
        JSONObject sent = json("type", type, "messageID", 0, "localMessageID", nextID++, "timestamp", now,
                "senderUserID", client.userID, "orderKey", 0, "conversationSeq", 0,
                "direction", ZIMMessageDirection.SEND.value(), "conversationType", conversationType.value(),
                "conversationID", targetID, "sentStatus", ZIMMessageSentStatus.FAILED.value(),
                "message", text, "commandMessage", data != null ? Base64.encodeToString(data, Base64.NO_WRAP) : null);
        List<String> participants = new ArrayList<>();
        ZIMErrorCode code = participants(client, conversationType, targetID, participants);
        byte[] fileBytes = null;
        if (filePath != null && code == ZIMErrorCode.SUCCESS) {
            File file = new File(filePath);
            put(sent, "fileLocalPath", filePath);
            put(sent, "fileName", file.getName());
            try {
                fileBytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                code = ZIMErrorCode.FILE_DOES_NOT_EXIST;
            }
        }
        if (code == ZIMErrorCode.SUCCESS) {
            long id = nextID++;
            put(sent, "messageID", id);
            put(sent, "orderKey", id);
            put(sent, "sentStatus", ZIMMessageSentStatus.SUCCESS.value());
            if (fileBytes != null) {
                String fileUID = "file" + id;
                // Every download URL of the message gets this one made-up address that nothing can
                // fetch, unlike the service's file URLs; downloadMediaFile finds the bytes by
                // fileUid instead.
                String url = "zim-standin://files/" + fileUID;
                files.put(fileUID, fileBytes);
                put(sent, "fileUid", fileUID);
                put(sent, "fileSize", fileBytes.length);
                for (String key : new String[] {"fileUrl", "thumbnailImageUrl", "largeImageURL", "videoFirstFrameDownloadUrl"}) {
                    put(sent, key, url);
                }
            }
        }
        ZIMErrorCode result = code;
        if (filePath == null) {
            post(() -> ZIMBridge.onMessageSent(handle, sequence, sent.toString(), result.value(), message(result)));
        } else {
            if (fileBytes != null) {
                long size = fileBytes.length;
                post(() -> ZIMBridge.onMediaMessageUploadingProgress(handle, size, size, sequence, sent.toString()));
            }
            post(() -> ZIMBridge.onMediaMessageSent(handle, sequence, sent.toString(), result.value(), message(result)));
        }
        if (code == ZIMErrorCode.SUCCESS) {
            deliver(client.userID, conversationType, targetID, sent, participants);
        }
        return sequence;
    }

    /** Checks that the sender may send to the target, and lists who takes part besides the sender. */
    private static ZIMErrorCode participants(Client client, ZIMConversationType type, String targetID, List<String> out) {
        if (client.userID == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        switch (type) {
            case PEER:
                if (!users.containsKey(targetID)) {
                    return ZIMErrorCode.USER_DOES_NOT_EXIST;
                }
                out.add(targetID);
                return ZIMErrorCode.SUCCESS;
            case ROOM:
                Room room = rooms.get(targetID);
                if (room == null) {
                    return ZIMErrorCode.ROOM_DOES_NOT_EXIST;
                }
                if (!room.members.contains(client.userID)) {
                    return ZIMErrorCode.USER_NOT_IN_ROOM;
                }
                out.addAll(room.members);
                break;
            case GROUP:
                ZIMErrorCode code = checkGroup(client, groups.get(targetID), false);
                if (code != ZIMErrorCode.SUCCESS) {
                    return code;
                }
                out.addAll(groups.get(targetID).members.keySet());
                break;
            default:
                return ZIMErrorCode.PARAM_INVALID;
        }
        out.remove(client.userID);
        return ZIMErrorCode.SUCCESS;
    }

    private static void deliver(String senderID, ZIMConversationType type, String targetID, JSONObject sent, List<String> receivers) {
        if (type != ZIMConversationType.ROOM) {
            store(senderID, type, targetID, sent, false);
        }
        for (String receiverID : receivers) {
            String conversationID = type == ZIMConversationType.PEER ? senderID : targetID;
            JSONObject received = copy(sent);
            put(received, "direction", ZIMMessageDirection.RECEIVE.value());
            put(received, "conversationID", conversationID);
            if (received.has("fileLocalPath")) {
                put(received, "fileLocalPath", "");
            }
            if (type != ZIMConversationType.ROOM) {
                store(receiverID, type, conversationID, received, true);
            }
            long handle = handleOf(receiverID);
            if (handle == 0) {
                continue;
            }
            String list = array(List.of(received));
            if (type == ZIMConversationType.PEER) {
                post(() -> ZIMBridge.onReceivePeerMessage(handle, list, senderID));
            } else if (type == ZIMConversationType.ROOM) {
                post(() -> ZIMBridge.onReceiveRoomMessage(handle, list, targetID));
            } else {
                post(() -> ZIMBridge.onReceiveGroupMessage(handle, list, targetID));
            }
        }
    }

    private static String key(int type, String conversationID) {
        return type + ":" + conversationID;
    }

    private static List<JSONObject> history(String userID, int type, String conversationID) {
        return histories.computeIfAbsent(userID, k -> new HashMap<>()).computeIfAbsent(key(type, conversationID), k -> new ArrayList<>());
    }

    private static Map<String, Conversation> conversationsOf(String userID) {
        return conversations.computeIfAbsent(userID, k -> new LinkedHashMap<>());
    }

    /** Adds a message to one user's history and conversation, and tells that user's handler. */
    private static void store(String userID, ZIMConversationType type, String conversationID, JSONObject message, boolean unread) {
        List<JSONObject> history = history(userID, type.value(), conversationID);
        put(message, "conversationSeq", history.size() + 1);
        history.add(message);
        Map<String, Conversation> own = conversationsOf(userID);
        Conversation conversation = own.get(key(type.value(), conversationID));
        ZIMConversationEvent event = conversation == null ? ZIMConversationEvent.ADDED : ZIMConversationEvent.UPDATED;
        if (conversation == null) {
            conversation = new Conversation();
            conversation.id = conversationID;
            conversation.type = type.value();
            own.put(key(type.value(), conversationID), conversation);
        }
        conversation.lastMessage = message;
        conversation.orderKey = message.optLong("orderKey");
        if (unread) {
            conversation.unread++;
        }
        long handle = handleOf(userID);
        if (handle != 0) {
            String change = array(List.of(json("event", event.value(), "conversation", conversationJson(userID, conversation))));
            post(() -> ZIMBridge.onConversationChanged(handle, change));
            if (unread) {
                totalUnread(userID);
            }
        }
    }

    private static void totalUnread(String userID) {
        int total = 0;
        for (Conversation conversation : conversationsOf(userID).values()) {
            total += conversation.unread;
        }
        long handle = handleOf(userID);
        int count = total;
        post(() -> ZIMBridge.onConversationTotalUnreadMessageCountUpdated(handle, count));
    }

    private static int notificationStatus(String userID, int type, String conversationID) {
        Map<String, Integer> own = notificationStatuses.get(userID);
        Integer status = own != null ? own.get(key(type, conversationID)) : null;
        return status != null ? status : ZIMConversationNotificationStatus.NOTIFY.value();
    }

    private static JSONObject conversationJson(String userID, Conversation conversation) {
        String name = conversation.id;
        if (conversation.type == ZIMConversationType.PEER.value()) {
            name = name(conversation.id);
        } else if (groups.containsKey(conversation.id)) {
            name = groups.get(conversation.id).name;
        }
        return json("conversationID", conversation.id, "conversationName", name, "type", conversation.type,
                "unreadMessageCount", conversation.unread, "orderKey", conversation.orderKey,
                "lastMessage", conversation.lastMessage,
                "notificationStatus", notificationStatus(userID, conversation.type, conversation.id));
    }

    @Implementation
    protected static int queryHistoryMessage(long handle, String conversationID, int conversationType, int count, boolean reverse, long nextMessageID, long nextLocalMessageID, long nextOrderKey, long nextConversationSeq, int type) {
        Client client = begin("queryHistoryMessage", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        List<JSONObject> page = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            List<JSONObject> history = history(client.userID, conversationType, conversationID);
            int anchor = -1;
            for (int i = 0; i < history.size(); i++) {
                if (history.get(i).optLong("messageID") == nextMessageID) {
                    anchor = i;
                }
            }
            int limit = count > 0 ? count : history.size();
            int from;
            int to;
            if (reverse) {
                from = anchor + 1;
                to = Math.min(history.size(), from + limit);
            } else {
                to = anchor >= 0 ? anchor : history.size();
                from = Math.max(0, to - limit);
            }
            page.addAll(history.subList(from, to));
        }
        post(() -> ZIMBridge.onMessageQueried(handle, conversationID, conversationType, sequence, array(page), code.value(), message(code)));
        return sequence;
    }

    @Implementation
    protected static int deleteMessage(long handle, String conversationID, int conversationType, List<ZIMMessage> messageList, boolean isAlsoDeleteServerMessage) {
        Client client = begin("deleteMessage", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            List<Long> ids = new ArrayList<>();
            for (ZIMMessage message : messageList) {
                ids.add(message.getMessageID());
            }
            history(client.userID, conversationType, conversationID).removeIf(stored -> ids.contains(stored.optLong("messageID")));
        }
        post(() -> ZIMBridge.onMessageDeleted(handle, conversationID, conversationType, code.value(), sequence, message(code)));
        return sequence;
    }

    @Implementation
    protected static int deleteMessage2(long handle, int conversationType, String conversationID, boolean isAlsoDeleteServerMessage) {
        Client client = begin("deleteAllMessage", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            // The flag is ignored here as well, so the whole history is cleared in every case.
            history(client.userID, conversationType, conversationID).clear();
        }
        post(() -> ZIMBridge.onMessageDeleted(handle, conversationID, conversationType, code.value(), sequence, message(code)));
        return sequence;
    }

    @Implementation
    protected static int queryConversationList(long handle, long nextOrderKey, int count) {
        Client client = begin("queryConversationList", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        List<JSONObject> page = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            List<Conversation> sorted = new ArrayList<>(conversationsOf(client.userID).values());
            sorted.sort((a, b) -> Long.compare(b.orderKey, a.orderKey));
            for (Conversation conversation : sorted) {
                if ((nextOrderKey <= 0 || conversation.orderKey < nextOrderKey) && (count <= 0 || page.size() < count)) {
                    page.add(conversationJson(client.userID, conversation));
                }
            }
        }
        post(() -> ZIMBridge.onConversationListQueried(handle, sequence, array(page), code.value(), message(code)));
        return sequence;
    }

    /** The user's conversation, or the error for a missing user or conversation. */
    private static ZIMErrorCode checkConversation(Client client, String conversationID, int type) {
        if (client.userID == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        return conversationsOf(client.userID).containsKey(key(type, conversationID)) ? ZIMErrorCode.SUCCESS : ZIMErrorCode.CONVERSATION_DOES_NOT_EXIST;
    }

    @Implementation
    protected static int deleteConversation(long handle, String conversationID, int conversationType, boolean isAlsoDeleteServerConversation) {
        Client client = begin("deleteConversation", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = checkConversation(client, conversationID, conversationType);
        if (code == ZIMErrorCode.SUCCESS) {
            // isAlsoDeleteServerConversation is ignored: the conversation is always dropped from
            // the one store kept here.
            Conversation removed = conversationsOf(client.userID).remove(key(conversationType, conversationID));
            if (removed.unread > 0) {
                totalUnread(client.userID);
            }
        }
        post(() -> ZIMBridge.onConversationDeleted(handle, conversationID, conversationType, sequence, code.value(), message(code)));
        return sequence;
    }

    @Implementation
    protected static int clearConversationUnreadMessageCount(long handle, String conversationID, int conversationType) {
        Client client = begin("clearConversationUnreadMessageCount", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = checkConversation(client, conversationID, conversationType);
        if (code == ZIMErrorCode.SUCCESS) {
            conversationsOf(client.userID).get(key(conversationType, conversationID)).unread = 0;
        }
        post(() -> ZIMBridge.onConversationUnreadMessageCountCleared(handle, conversationID, conversationType, sequence, code.value(), message(code)));
        if (code == ZIMErrorCode.SUCCESS) {
            totalUnread(client.userID);
        }
        return sequence;
    }

    @Implementation
    protected static int setConversationNotificationStatus(long handle, int status, String conversationID, int conversationType) {
        Client client = begin("setConversationNotificationStatus", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = checkConversation(client, conversationID, conversationType);
        Group group = groups.get(conversationID);
        if (code == ZIMErrorCode.CONVERSATION_DOES_NOT_EXIST && conversationType == ZIMConversationType.GROUP.value() && group != null && group.members.containsKey(client.userID)) {
            code = ZIMErrorCode.SUCCESS;
        }
        if (code == ZIMErrorCode.SUCCESS) {
            notificationStatuses.computeIfAbsent(client.userID, k -> new HashMap<>()).put(key(conversationType, conversationID), status);
        }
        ZIMErrorCode result = code;
        post(() -> ZIMBridge.onConversationNotificationStatusSet(handle, conversationID, conversationType, sequence, result.value(), message(result)));
        return sequence;
    }

    @Implementation
    protected static int downloadMediaFile(long handle, ZIMMediaMessage message, int fileType) {
        Client client = begin("downloadMediaFile", handle);
        int sequence = nextSequence++;
        // fileType is ignored: the original bytes are written whatever type was asked for, whereas
        // the real call downloads the requested file, such as a thumbnail or large image.
        byte[] bytes = files.get(message.getFileUID());
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : bytes == null ? ZIMErrorCode.FILE_DOES_NOT_EXIST : ZIMErrorCode.SUCCESS;
        String localPath = message.getFileLocalPath();
        if (code == ZIMErrorCode.SUCCESS) {
            File folder = cachePath != null ? new File(cachePath) : client.context.getCacheDir();
            File target = new File(folder, message.getFileUID() + "_" + message.getFileName());
            try {
                folder.mkdirs();
                Files.write(target.toPath(), bytes);
                localPath = target.getAbsolutePath();
            } catch (IOException e) {
                code = ZIMErrorCode.FAILED;
            }
        }
        String downloaded = messageJson(message, localPath).toString();
        ZIMErrorCode result = code;
        if (code == ZIMErrorCode.SUCCESS) {
            long size = bytes.length;
            post(() -> ZIMBridge.onMediaDownloadingProgress(handle, downloaded, size, size, sequence));
        }
        post(() -> ZIMBridge.onMediaDownloaded(handle, sequence, result.value(), message(result), downloaded));
        return sequence;
    }

    /** The JSON that the bridge parses, made from a message object that the app holds. */
    private static JSONObject messageJson(ZIMMediaMessage message, String localPath) {
        JSONObject object = json("type", message.getType().value(), "messageID", message.getMessageID(),
                "localMessageID", message.getLocalMessageID(), "timestamp", message.getTimestamp(),
                "senderUserID", message.getSenderUserID(), "orderKey", message.getOrderKey(),
                "conversationSeq", message.getConversationSeq(), "direction", message.getDirection() != null ? message.getDirection().value() : -1,
                "conversationType", message.getConversationType() != null ? message.getConversationType().value() : -1,
                "sentStatus", message.getSentStatus() != null ? message.getSentStatus().value() : -1,
                "conversationID", message.getConversationID(), "fileLocalPath", localPath,
                "fileUid", message.getFileUID(), "fileUrl", message.getFileDownloadUrl(),
                "fileName", message.getFileName(), "fileSize", message.getFileSize());
        if (message instanceof ZIMImageMessage) {
            put(object, "thumbnailImageUrl", ((ZIMImageMessage) message).getThumbnailDownloadUrl());
            put(object, "largeImageURL", ((ZIMImageMessage) message).getLargeImageDownloadUrl());
        } else if (message instanceof ZIMVideoMessage) {
            put(object, "videoFirstFrameDownloadUrl", ((ZIMVideoMessage) message).getVideoFirstFrameDownloadUrl());
        }
        return object;
    }

    // ---- rooms and room attributes ----

    private static void roomState(long handle, ZIMRoomState state, ZIMRoomEvent event, String roomID) {
        post(() -> ZIMBridge.onRoomStateChanged(handle, state.value(), event.value(), "{}", roomID));
    }

    @Implementation
    protected static int createRoom(long handle, String roomID, HashMap<String, String> attributes, int attributeCount, String roomName, int destroyDelay) {
        return enter("createRoom", handle, roomID, attributes, roomName, destroyDelay, false);
    }

    @Implementation
    protected static int enterRoom(long handle, String roomID, HashMap<String, String> attributes, int attributeCount, String roomName, int destroyDelay) {
        return enter("enterRoom", handle, roomID, attributes, roomName, destroyDelay, true);
    }

    /** Creates the room with the caller inside; enterRoom joins a room that exists instead. */
    private static int enter(String call, long handle, String roomID, Map<String, String> attributes, String roomName, int destroyDelay, boolean orJoin) {
        Client client = begin(call, handle);
        int sequence = nextSequence++;
        Room room = roomID != null ? rooms.get(roomID) : null;
        ZIMErrorCode code = ZIMErrorCode.SUCCESS;
        if (client.userID == null) {
            code = ZIMErrorCode.NOT_LOGGED_IN;
        } else if (roomID == null || roomID.isEmpty()) {
            code = ZIMErrorCode.PARAM_INVALID;
        } else if (room != null && !orJoin) {
            code = ZIMErrorCode.ROOM_ALREADY_EXISTS;
        } else if (room != null) {
            join(client, room);
        } else {
            room = new Room();
            room.id = roomID;
            room.name = roomName;
            room.destroyDelay = destroyDelay;
            room.members.add(client.userID);
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    RoomAttribute attribute = new RoomAttribute();
                    attribute.value = entry.getValue();
                    attribute.owner = client.userID;
                    room.attributes.put(entry.getKey(), attribute);
                }
            }
            rooms.put(roomID, room);
        }
        if (code == ZIMErrorCode.SUCCESS) {
            roomState(handle, ZIMRoomState.CONNECTED, orJoin ? ZIMRoomEvent.ACTIVE_ENTER : ZIMRoomEvent.ACTIVE_CREATE, roomID);
        }
        ZIMErrorCode result = code;
        String name = room != null ? room.name : roomName;
        if (orJoin) {
            post(() -> ZIMBridge.onRoomEntered(handle, sequence, roomID, name, result.value(), message(result)));
        } else {
            post(() -> ZIMBridge.onRoomCreated(handle, sequence, roomID, name, result.value(), message(result)));
        }
        return sequence;
    }

    private static void join(Client client, Room room) {
        if (room.members.contains(client.userID)) {
            return;
        }
        String joined = array(List.of(userJson(client.userID)));
        for (String memberID : room.members) {
            long handle = handleOf(memberID);
            post(() -> ZIMBridge.onRoomMemberJoined(handle, joined, room.id));
        }
        room.members.add(client.userID);
    }

    @Implementation
    protected static int joinRoom(long handle, String roomID) {
        Client client = begin("joinRoom", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : room == null ? ZIMErrorCode.ROOM_DOES_NOT_EXIST : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            join(client, room);
            roomState(handle, ZIMRoomState.CONNECTED, ZIMRoomEvent.SUCCESS, roomID);
        } else if (code == ZIMErrorCode.ROOM_DOES_NOT_EXIST) {
            roomState(handle, ZIMRoomState.DISCONNECTED, ZIMRoomEvent.ROOM_NOT_EXIST, roomID);
        }
        String name = room != null ? room.name : "";
        post(() -> ZIMBridge.onRoomJoined(handle, sequence, roomID, name, code.value(), message(code)));
        return sequence;
    }

    /** The room the user is in, or the error for a missing user, room or membership. */
    private static ZIMErrorCode checkRoom(Client client, Room room) {
        if (client.userID == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        if (room == null) {
            return ZIMErrorCode.ROOM_DOES_NOT_EXIST;
        }
        return room.members.contains(client.userID) ? ZIMErrorCode.SUCCESS : ZIMErrorCode.USER_NOT_IN_ROOM;
    }

    @Implementation
    protected static int leaveRoom(long handle, String roomID) {
        Client client = begin("leaveRoom", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = checkRoom(client, rooms.get(roomID));
        if (code == ZIMErrorCode.SUCCESS) {
            leave(client, rooms.get(roomID));
        }
        post(() -> ZIMBridge.onRoomLeft(handle, roomID, sequence, code.value(), message(code)));
        return sequence;
    }

    private static void leave(Client client, Room room) {
        room.members.remove(client.userID);
        client.batches.remove(room.id);
        Map<String, String> removed = new LinkedHashMap<>();
        room.attributes.entrySet().removeIf(entry -> {
            boolean gone = entry.getValue().deleteAfterOwnerLeft && entry.getValue().owner.equals(client.userID);
            if (gone) {
                removed.put(entry.getKey(), entry.getValue().value);
            }
            return gone;
        });
        attributesChanged(client, room, ZIMRoomAttributesUpdateAction.DELETE, removed);
        String left = array(List.of(userJson(client.userID)));
        for (String memberID : room.members) {
            long handle = handleOf(memberID);
            post(() -> ZIMBridge.onRoomMemberLeft(handle, left, room.id));
        }
        roomState(client.handle, ZIMRoomState.DISCONNECTED, ZIMRoomEvent.SUCCESS, room.id);
        if (room.members.isEmpty()) {
            ZIMImpl.uiHandler.postDelayed(() -> {
                if (room.members.isEmpty() && rooms.get(room.id) == room) {
                    rooms.remove(room.id);
                }
            }, room.destroyDelay * 1000L);
        }
    }

    @Implementation
    protected static int queryRoomMember(long handle, String nextFlag, int count, String roomID) {
        Client client = begin("queryRoomMember", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        List<JSONObject> page = new ArrayList<>();
        String next = "";
        if (code == ZIMErrorCode.SUCCESS) {
            int from = nextFlag == null || nextFlag.isEmpty() ? 0 : Integer.parseInt(nextFlag);
            int to = count > 0 ? Math.min(room.members.size(), from + count) : room.members.size();
            for (String memberID : room.members.subList(from, to)) {
                page.add(userJson(memberID));
            }
            next = to < room.members.size() ? String.valueOf(to) : "";
        }
        String nextPage = next;
        post(() -> ZIMBridge.onMemberQueried(handle, roomID, sequence, array(page), nextPage, code.value(), message(code)));
        return sequence;
    }

    @Implementation
    protected static int queryRoomOnlineMemberCount(long handle, String roomID) {
        Client client = begin("queryRoomOnlineMemberCount", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        int count = code == ZIMErrorCode.SUCCESS ? room.members.size() : 0;
        post(() -> ZIMBridge.onRoomOnlineMemberCountQueried(handle, roomID, sequence, count, code.value(), message(code)));
        return sequence;
    }

    @Implementation
    protected static int setRoomAttributes(long handle, HashMap<String, String> attributes, int attributeCount, boolean isDeleteAfterOwnerLeft, boolean isForce, boolean isUpdateOwner, String roomID) {
        Client client = begin("setRoomAttributes", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        ArrayList<String> failedKeys = new ArrayList<>();
        Map<String, String> changed = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS && attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                RoomAttribute attribute = room.attributes.get(entry.getKey());
                if (attribute != null && !attribute.owner.equals(client.userID) && !isForce) {
                    failedKeys.add(entry.getKey());
                    continue;
                }
                if (attribute == null || isUpdateOwner) {
                    attribute = attribute == null ? new RoomAttribute() : attribute;
                    attribute.owner = client.userID;
                    attribute.deleteAfterOwnerLeft = isDeleteAfterOwnerLeft;
                    room.attributes.put(entry.getKey(), attribute);
                }
                attribute.value = entry.getValue();
                changed.put(entry.getKey(), entry.getValue());
            }
            attributesChanged(client, room, ZIMRoomAttributesUpdateAction.SET, changed);
        }
        post(() -> ZIMBridge.onRoomAttributesOperated(handle, roomID, sequence, failedKeys, code.value(), message(code)));
        return sequence;
    }

    @Implementation
    protected static int deleteRoomAttributes(long handle, List<String> keys, boolean isForce, String roomID) {
        Client client = begin("deleteRoomAttributes", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        ArrayList<String> failedKeys = new ArrayList<>();
        Map<String, String> changed = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String key : keys) {
                RoomAttribute attribute = room.attributes.get(key);
                if (attribute == null || (!attribute.owner.equals(client.userID) && !isForce)) {
                    failedKeys.add(key);
                } else {
                    room.attributes.remove(key);
                    changed.put(key, attribute.value);
                }
            }
            attributesChanged(client, room, ZIMRoomAttributesUpdateAction.DELETE, changed);
        }
        post(() -> ZIMBridge.onRoomAttributesOperated(handle, roomID, sequence, failedKeys, code.value(), message(code)));
        return sequence;
    }

    /** Tells every member what changed, or keeps it for the end of the caller's open batch. */
    private static void attributesChanged(Client client, Room room, ZIMRoomAttributesUpdateAction action, Map<String, String> changed) {
        if (changed.isEmpty()) {
            return;
        }
        List<ZIMRoomAttributesUpdateInfo> batch = client.batches.get(room.id);
        if (batch != null) {
            ZIMRoomAttributesUpdateInfo info = new ZIMRoomAttributesUpdateInfo();
            info.action = action;
            info.roomAttributes = new HashMap<>(changed);
            batch.add(info);
            return;
        }
        String update = attributesJson(changed);
        for (String memberID : room.members) {
            long handle = handleOf(memberID);
            post(() -> ZIMBridge.onRoomAttributesUpdated(handle, update, action.value(), room.id));
        }
    }

    @Implementation
    protected static int beginRoomAttributesBatchOperation(long handle, String roomID, boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner) {
        Client client = begin("beginRoomAttributesBatchOperation", handle);
        if (checkRoom(client, rooms.get(roomID)) == ZIMErrorCode.SUCCESS) {
            client.batches.put(roomID, new ArrayList<>());
        }
        return nextSequence++;
    }

    @Implementation
    protected static int endRoomAttributesBatchOperation(long handle, String roomID) {
        Client client = begin("endRoomAttributesBatchOperation", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        List<ZIMRoomAttributesUpdateInfo> batch = client.batches.remove(roomID);
        if (code == ZIMErrorCode.SUCCESS && batch == null) {
            code = ZIMErrorCode.FAILED;
        }
        if (code == ZIMErrorCode.SUCCESS && !batch.isEmpty()) {
            ArrayList<ZIMRoomAttributesUpdateInfo> infos = new ArrayList<>(batch);
            for (String memberID : room.members) {
                long memberHandle = handleOf(memberID);
                post(() -> ZIMBridge.onRoomAttributesBatchUpdated(memberHandle, infos, roomID));
            }
        }
        ZIMErrorCode result = code;
        post(() -> ZIMBridge.onRoomAttributesBatchOperated(handle, roomID, sequence, result.value(), message(result)));
        return sequence;
    }

    @Implementation
    protected static int queryRoomAllAttributes(long handle, String roomID) {
        Client client = begin("queryRoomAllAttributes", handle);
        int sequence = nextSequence++;
        Room room = rooms.get(roomID);
        ZIMErrorCode code = checkRoom(client, room);
        Map<String, String> values = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            room.attributes.forEach((key, attribute) -> values.put(key, attribute.value));
        }
        post(() -> ZIMBridge.onAllAttributesQueried(handle, roomID, attributesJson(values), code.value(), message(code), sequence));
        return sequence;
    }

    // ---- groups and group attributes ----

    /** The group as the user sees it, or the error for a missing user, group, membership or role. */
    private static ZIMErrorCode checkGroup(Client client, Group group, boolean ownerOnly) {
        if (client.userID == null) {
            return ZIMErrorCode.NOT_LOGGED_IN;
        }
        if (group == null) {
            return ZIMErrorCode.GROUP_DOES_NOT_EXIST;
        }
        Member member = group.members.get(client.userID);
        if (member == null) {
            return ZIMErrorCode.USER_NOT_IN_GROUP;
        }
        return ownerOnly && member.role != OWNER ? ZIMErrorCode.NO_PERMISSION : ZIMErrorCode.SUCCESS;
    }

    private static JSONObject memberJson(String userID, int role, String nickname) {
        return json("userID", userID, "userName", name(userID), "nickname", nickname, "role", role);
    }

    private static JSONObject memberJson(Member member) {
        return memberJson(member.userID, member.role, member.nickname);
    }

    private static String membersJson(Collection<Member> members) {
        List<JSONObject> list = new ArrayList<>();
        for (Member member : members) {
            list.add(memberJson(member));
        }
        return array(list);
    }

    private static String groupJson(String groupID, String name, String notice, Map<String, String> attributes, String userID) {
        return json("groupID", groupID, "groupName", name, "groupNotice", notice,
                "status", notificationStatus(userID, ZIMConversationType.GROUP.value(), groupID),
                "groupAttributes", attributesJson(attributes)).toString();
    }

    private static String groupJson(Group group, String userID) {
        return groupJson(group.id, group.name, group.notice, group.attributes, userID);
    }

    private static String operated(Group group, String userID) {
        Member member = group.members.get(userID);
        return json("operatedUserInfo", member != null ? memberJson(member) : memberJson(userID, 0, "")).toString();
    }

    private static void groupState(String userID, ZIMGroupState state, ZIMGroupEvent event, String operated, Group group) {
        long handle = handleOf(userID);
        String info = groupJson(group, userID);
        post(() -> ZIMBridge.onGroupStateChangedEvent(handle, state.value(), event.value(), operated, info));
    }

    /** Tells the members other than those concerned that those members entered or quit. */
    private static void memberState(Group group, Collection<Member> concerned, ZIMGroupMemberState state, ZIMGroupMemberEvent event, String operated) {
        String list = membersJson(concerned);
        for (String memberID : group.members.keySet()) {
            if (concerned.stream().noneMatch(member -> member.userID.equals(memberID))) {
                long handle = handleOf(memberID);
                post(() -> ZIMBridge.onGroupMemberStateChangedEvent(handle, list, state.value(), event.value(), operated, group.id));
            }
        }
    }

    private static void memberInfoUpdated(Group group, Collection<Member> changed, String operated) {
        String list = membersJson(changed);
        for (String memberID : group.members.keySet()) {
            long handle = handleOf(memberID);
            post(() -> ZIMBridge.onGroupMemberInfoUpdatedEvent(handle, list, operated, group.id));
        }
    }

    private static Member addMember(Group group, String userID, int role) {
        Member member = new Member();
        member.userID = userID;
        member.role = role;
        group.members.put(userID, member);
        return member;
    }

    @Implementation
    protected static int createGroup(long handle, String groupID, String groupName, String groupNotice, List<String> userIDs, HashMap<String, String> attributes, int attributeCount) {
        Client client = begin("createGroup", handle);
        int sequence = nextSequence++;
        String id = groupID == null || groupID.isEmpty() ? "group" + nextID++ : groupID;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : groups.containsKey(id) ? ZIMErrorCode.GROUP_ALREADY_EXISTS : ZIMErrorCode.SUCCESS;
        List<JSONObject> errors = new ArrayList<>();
        Group group = new Group();
        group.id = id;
        group.name = groupName;
        group.notice = groupNotice;
        if (code == ZIMErrorCode.SUCCESS) {
            if (attributes != null) {
                group.attributes.putAll(attributes);
            }
            addMember(group, client.userID, OWNER);
            for (String userID : userIDs != null ? userIDs : List.<String>of()) {
                if (!users.containsKey(userID)) {
                    errors.add(json("userID", userID, "reason", ZIMErrorCode.USER_DOES_NOT_EXIST.value()));
                } else if (!group.members.containsKey(userID)) {
                    addMember(group, userID, MEMBER);
                }
            }
            groups.put(id, group);
            String operated = operated(group, client.userID);
            for (String memberID : group.members.keySet()) {
                groupState(memberID, ZIMGroupState.ENTER, ZIMGroupEvent.CREATED, operated, group);
            }
        }
        String info = groupJson(group, client.userID);
        String members = membersJson(group.members.values());
        post(() -> ZIMBridge.onGroupCreated(handle, info, members, array(errors), code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int joinGroup(long handle, String groupID) {
        Client client = begin("joinGroup", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        if (code == ZIMErrorCode.USER_NOT_IN_GROUP) {
            code = ZIMErrorCode.SUCCESS;
            Member joined = addMember(group, client.userID, MEMBER);
            String operated = operated(group, client.userID);
            groupState(client.userID, ZIMGroupState.ENTER, ZIMGroupEvent.JOINED, operated, group);
            memberState(group, List.of(joined), ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.JOINED, operated);
        }
        ZIMErrorCode result = code;
        String info = group != null ? groupJson(group, client.userID) : groupJson(groupID, null, null, Map.of(), client.userID);
        post(() -> ZIMBridge.onGroupJoined(handle, info, result.value(), message(result), sequence));
        return sequence;
    }

    @Implementation
    protected static int leaveGroup(long handle, String groupID) {
        Client client = begin("leaveGroup", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        if (code == ZIMErrorCode.SUCCESS) {
            String operated = operated(group, client.userID);
            Member left = group.members.remove(client.userID);
            groupState(client.userID, ZIMGroupState.QUIT, ZIMGroupEvent.LEFT, operated, group);
            memberState(group, List.of(left), ZIMGroupMemberState.QUIT, ZIMGroupMemberEvent.LEFT, operated);
            if (group.members.isEmpty()) {
                groups.remove(groupID);
            }
        }
        post(() -> ZIMBridge.onGroupLeft(handle, groupID, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int inviteUsersIntoGroup(long handle, List<String> userIDs, String groupID) {
        Client client = begin("inviteUsersIntoGroup", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        List<Member> invited = new ArrayList<>();
        List<JSONObject> errors = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String userID : userIDs) {
                if (!users.containsKey(userID)) {
                    errors.add(json("userID", userID, "reason", ZIMErrorCode.USER_DOES_NOT_EXIST.value()));
                } else if (!group.members.containsKey(userID)) {
                    invited.add(addMember(group, userID, MEMBER));
                }
            }
            String operated = operated(group, client.userID);
            for (Member member : invited) {
                groupState(member.userID, ZIMGroupState.ENTER, ZIMGroupEvent.INVITED, operated, group);
            }
            if (!invited.isEmpty()) {
                memberState(group, invited, ZIMGroupMemberState.ENTER, ZIMGroupMemberEvent.INVITED, operated);
            }
        }
        String members = membersJson(invited);
        post(() -> ZIMBridge.onGroupUsersInvited(handle, groupID, members, array(errors), code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int kickoutGroupMember(long handle, List<String> userIDs, String groupID) {
        Client client = begin("kickGroupMembers", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, true);
        ArrayList<String> kickedIDs = new ArrayList<>();
        List<JSONObject> errors = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            String operated = operated(group, client.userID);
            List<Member> kicked = new ArrayList<>();
            for (String userID : userIDs) {
                Member member = userID.equals(client.userID) ? null : group.members.remove(userID);
                if (member == null) {
                    errors.add(json("userID", userID, "reason", ZIMErrorCode.USER_NOT_IN_GROUP.value()));
                    continue;
                }
                kicked.add(member);
                kickedIDs.add(userID);
                groupState(userID, ZIMGroupState.QUIT, ZIMGroupEvent.KICKED_OUT, operated, group);
            }
            if (!kicked.isEmpty()) {
                memberState(group, kicked, ZIMGroupMemberState.QUIT, ZIMGroupMemberEvent.KICKED_OUT, operated);
            }
        }
        post(() -> ZIMBridge.onGroupMemberKickedout(handle, groupID, kickedIDs, array(errors), code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int dismissGroup(long handle, String groupID) {
        Client client = begin("dismissGroup", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, true);
        if (code == ZIMErrorCode.SUCCESS) {
            String operated = operated(group, client.userID);
            for (String memberID : group.members.keySet()) {
                groupState(memberID, ZIMGroupState.QUIT, ZIMGroupEvent.DISMISSED, operated, group);
            }
            groups.remove(groupID);
        }
        post(() -> ZIMBridge.onGroupDismissed(handle, groupID, code.value(), message(code), sequence));
        return sequence;
    }

    /** The member that an owner's call is about, or the error that answers it. */
    private static ZIMErrorCode checkTarget(Client client, Group group, String userID, boolean ownerOnly) {
        ZIMErrorCode code = checkGroup(client, group, ownerOnly);
        if (code == ZIMErrorCode.SUCCESS && !group.members.containsKey(userID)) {
            return ZIMErrorCode.USER_NOT_IN_GROUP;
        }
        return code;
    }

    @Implementation
    protected static int transferGroupOwner(long handle, String toUserID, String groupID) {
        Client client = begin("transferGroupOwner", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkTarget(client, group, toUserID, true);
        if (code == ZIMErrorCode.SUCCESS && !toUserID.equals(client.userID)) {
            Member owner = group.members.get(client.userID);
            Member target = group.members.get(toUserID);
            owner.role = MEMBER;
            target.role = OWNER;
            memberInfoUpdated(group, List.of(owner, target), operated(group, client.userID));
        }
        post(() -> ZIMBridge.onGroupOwnerTransferred(handle, groupID, toUserID, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int setGroupMemberRole(long handle, int role, String forUserID, String groupID) {
        Client client = begin("setGroupMemberRole", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkTarget(client, group, forUserID, true);
        if (code == ZIMErrorCode.SUCCESS) {
            Member member = group.members.get(forUserID);
            member.role = role;
            memberInfoUpdated(group, List.of(member), operated(group, client.userID));
        }
        post(() -> ZIMBridge.onGroupMemberRoleUpdated(handle, groupID, forUserID, role, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int setGroupMemberNickname(long handle, String nickname, String forUserID, String groupID) {
        Client client = begin("setGroupMemberNickname", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkTarget(client, group, forUserID, !forUserID.equals(client.userID));
        if (code == ZIMErrorCode.SUCCESS) {
            Member member = group.members.get(forUserID);
            member.nickname = nickname;
            memberInfoUpdated(group, List.of(member), operated(group, client.userID));
        }
        post(() -> ZIMBridge.onGroupMemberNicknameUpdated(handle, groupID, forUserID, nickname, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int updateGroupName(long handle, String groupName, String groupID) {
        return updateGroup("updateGroupName", handle, groupName, groupID, true);
    }

    @Implementation
    protected static int updateGroupNotice(long handle, String groupNotice, String groupID) {
        return updateGroup("updateGroupNotice", handle, groupNotice, groupID, false);
    }

    /** Any member may change the group's name or notice; every member is told. */
    private static int updateGroup(String call, long handle, String text, String groupID, boolean isName) {
        Client client = begin(call, handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        if (code == ZIMErrorCode.SUCCESS) {
            if (isName) {
                group.name = text;
            } else {
                group.notice = text;
            }
            String operated = operated(group, client.userID);
            for (String memberID : group.members.keySet()) {
                long memberHandle = handleOf(memberID);
                post(() -> {
                    if (isName) {
                        ZIMBridge.onGroupNameUpdatedEvent(memberHandle, text, operated, groupID);
                    } else {
                        ZIMBridge.onGroupNoticeUpdatedEvent(memberHandle, text, operated, groupID);
                    }
                });
            }
        }
        post(() -> {
            if (isName) {
                ZIMBridge.onGroupNameUpdated(handle, groupID, text, code.value(), message(code), sequence);
            } else {
                ZIMBridge.onGroupNoticeUpdated(handle, groupID, text, code.value(), message(code), sequence);
            }
        });
        return sequence;
    }

    @Implementation
    protected static int queryGroupInfo(long handle, String groupID) {
        Client client = begin("queryGroupInfo", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        Group shown = code == ZIMErrorCode.SUCCESS ? group : new Group();
        String attributes = attributesJson(shown.attributes);
        int status = notificationStatus(client.userID, ZIMConversationType.GROUP.value(), groupID);
        post(() -> ZIMBridge.onGroupInfoQueried(handle, groupID, shown.name, shown.notice, attributes, status, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int queryGroupList(long handle) {
        Client client = begin("queryGroupList", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        List<JSONObject> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(client.userID)) {
                list.add(json("groupID", group.id, "groupName", group.name,
                        "statusInfo", notificationStatus(client.userID, ZIMConversationType.GROUP.value(), group.id)));
            }
        }
        post(() -> ZIMBridge.onGroupListQueried(handle, array(list), code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int queryGroupMemberInfo(long handle, String userID, String groupID) {
        Client client = begin("queryGroupMemberInfo", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkTarget(client, group, userID, false);
        String member = code == ZIMErrorCode.SUCCESS ? memberJson(group.members.get(userID)).toString() : memberJson(userID, 0, "").toString();
        post(() -> ZIMBridge.onGroupMemberInfoQueried(handle, member, groupID, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int queryGroupMemberList(long handle, String groupID, int count, int nextFlag) {
        Client client = begin("queryGroupMemberList", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        List<Member> page = new ArrayList<>();
        int next = 0;
        if (code == ZIMErrorCode.SUCCESS) {
            List<Member> members = new ArrayList<>(group.members.values());
            int to = count > 0 ? Math.min(members.size(), nextFlag + count) : members.size();
            page.addAll(members.subList(Math.min(nextFlag, to), to));
            next = to < members.size() ? to : 0;
        }
        int nextPage = next;
        String list = membersJson(page);
        post(() -> ZIMBridge.onGroupMemberListQueried(handle, groupID, list, nextPage, code.value(), message(code), sequence));
        return sequence;
    }

    private static void groupAttributesChanged(Group group, String actorID, Map<String, String> updated, Map<String, String> deleted) {
        if (updated.isEmpty() && deleted.isEmpty()) {
            return;
        }
        String operated = operated(group, actorID);
        String updateJson = attributesJson(updated);
        String deleteJson = attributesJson(deleted);
        for (String memberID : group.members.keySet()) {
            long handle = handleOf(memberID);
            post(() -> ZIMBridge.onGroupAttributesUpdatedEvent(handle, updateJson, deleteJson, operated, group.id));
        }
    }

    @Implementation
    protected static int setGroupAttributes(long handle, HashMap<String, String> attributes, int attributeCount, String groupID) {
        Client client = begin("setGroupAttributes", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        if (code == ZIMErrorCode.SUCCESS && attributes != null) {
            group.attributes.putAll(attributes);
            groupAttributesChanged(group, client.userID, attributes, Map.of());
        }
        post(() -> ZIMBridge.onGroupAttributesOperated(handle, groupID, new ArrayList<>(), code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int deleteGroupAttributes(long handle, List<String> keys, String groupID) {
        Client client = begin("deleteGroupAttributes", handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        ArrayList<String> errorKeys = new ArrayList<>();
        Map<String, String> deleted = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String key : keys) {
                if (group.attributes.containsKey(key)) {
                    deleted.put(key, group.attributes.remove(key));
                } else {
                    errorKeys.add(key);
                }
            }
            groupAttributesChanged(group, client.userID, Map.of(), deleted);
        }
        post(() -> ZIMBridge.onGroupAttributesOperated(handle, groupID, errorKeys, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int queryGroupAttributes(long handle, List<String> keys, String groupID) {
        return queryAttributes("queryGroupAttributes", handle, keys, groupID);
    }

    @Implementation
    protected static int queryGroupAllAttributes(long handle, String groupID) {
        return queryAttributes("queryGroupAllAttributes", handle, null, groupID);
    }

    private static int queryAttributes(String call, long handle, List<String> keys, String groupID) {
        Client client = begin(call, handle);
        int sequence = nextSequence++;
        Group group = groups.get(groupID);
        ZIMErrorCode code = checkGroup(client, group, false);
        Map<String, String> values = new LinkedHashMap<>();
        if (code == ZIMErrorCode.SUCCESS) {
            group.attributes.forEach((key, value) -> {
                if (keys == null || keys.contains(key)) {
                    values.put(key, value);
                }
            });
        }
        post(() -> ZIMBridge.onGroupAttributesQueried(handle, groupID, attributesJson(values), code.value(), message(code), sequence));
        return sequence;
    }

    // ---- call invitations ----

    @Implementation
    protected static int callInvite(long handle, List<String> invitees, int timeout, String extendedData) {
        Client client = begin("callInvite", handle);
        int sequence = nextSequence++;
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : ZIMErrorCode.SUCCESS;
        List<JSONObject> errors = new ArrayList<>();
        String callID = code == ZIMErrorCode.SUCCESS ? "call" + nextID++ : "";
        if (code == ZIMErrorCode.SUCCESS) {
            Call call = new Call();
            call.id = callID;
            call.inviter = client.userID;
            calls.put(callID, call);
            for (String invitee : invitees) {
                long inviteeHandle = handleOf(invitee);
                if (inviteeHandle == 0) {
                    ZIMCallUserState state = users.containsKey(invitee) ? ZIMCallUserState.OFFLINE : ZIMCallUserState.UNKNOWN;
                    errors.add(json("userID", invitee, "state", state.value()));
                    continue;
                }
                call.invitees.put(invitee, ZIMCallUserState.RECEIVED);
                ZIMCallInvitationReceivedInfo info = new ZIMCallInvitationReceivedInfo();
                info.inviter = client.userID;
                info.timeout = timeout;
                info.extendedData = extendedData;
                post(() -> ZIMBridge.onCallInvitationReceived(inviteeHandle, callID, info));
            }
            if (timeout > 0) {
                ZIMImpl.uiHandler.postDelayed(() -> timeOut(call), timeout * 1000L);
            }
        }
        post(() -> ZIMBridge.onCallInvitationSent(handle, callID, timeout, array(errors), code.value(), message(code), sequence));
        return sequence;
    }

    private static void timeOut(Call call) {
        ArrayList<String> unanswered = new ArrayList<>();
        call.invitees.replaceAll((invitee, state) -> {
            if (state != ZIMCallUserState.RECEIVED) {
                return state;
            }
            unanswered.add(invitee);
            ZIMBridge.onCallInvitationTimeout(handleOf(invitee), call.id);
            return ZIMCallUserState.TIMEOUT;
        });
        if (!unanswered.isEmpty()) {
            ZIMBridge.onCallInviteesAnsweredTimeout(handleOf(call.inviter), call.id, unanswered);
        }
    }

    @Implementation
    protected static int callCancel(long handle, List<String> invitees, String callID, String extendedData) {
        Client client = begin("callCancel", handle);
        int sequence = nextSequence++;
        Call call = calls.get(callID);
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : call == null ? ZIMErrorCode.CALL_DOES_NOT_EXIST
                : !call.inviter.equals(client.userID) ? ZIMErrorCode.NO_PERMISSION : ZIMErrorCode.SUCCESS;
        ArrayList<String> errorInvitees = new ArrayList<>();
        if (code == ZIMErrorCode.SUCCESS) {
            for (String invitee : invitees) {
                if (call.invitees.get(invitee) != ZIMCallUserState.RECEIVED) {
                    errorInvitees.add(invitee);
                    continue;
                }
                call.invitees.put(invitee, ZIMCallUserState.CANCELLED);
                ZIMCallInvitationCancelledInfo info = new ZIMCallInvitationCancelledInfo();
                info.inviter = client.userID;
                info.extendedData = extendedData;
                long inviteeHandle = handleOf(invitee);
                post(() -> ZIMBridge.onCallInvitationCancelled(inviteeHandle, callID, info));
            }
        }
        post(() -> ZIMBridge.onCallCancelSent(handle, callID, errorInvitees, code.value(), message(code), sequence));
        return sequence;
    }

    @Implementation
    protected static int callAccept(long handle, String callID, String extendedData) {
        return answer("callAccept", handle, callID, extendedData, true);
    }

    @Implementation
    protected static int callReject(long handle, String callID, String extendedData) {
        return answer("callReject", handle, callID, extendedData, false);
    }

    /** An invitee who has not answered yet accepts or rejects; the inviter is told. */
    private static int answer(String name, long handle, String callID, String extendedData, boolean accept) {
        Client client = begin(name, handle);
        int sequence = nextSequence++;
        Call call = calls.get(callID);
        ZIMErrorCode code = client.userID == null ? ZIMErrorCode.NOT_LOGGED_IN : call == null ? ZIMErrorCode.CALL_DOES_NOT_EXIST
                : call.invitees.get(client.userID) != ZIMCallUserState.RECEIVED ? ZIMErrorCode.NO_PERMISSION : ZIMErrorCode.SUCCESS;
        if (code == ZIMErrorCode.SUCCESS) {
            long inviterHandle = handleOf(call.inviter);
            call.invitees.put(client.userID, accept ? ZIMCallUserState.ACCEPTED : ZIMCallUserState.REJECTED);
            if (accept) {
                ZIMCallInvitationAcceptedInfo info = new ZIMCallInvitationAcceptedInfo();
                info.invitee = client.userID;
                info.extendedData = extendedData;
                post(() -> ZIMBridge.onCallInvitationAccepted(inviterHandle, callID, info));
            } else {
                ZIMCallInvitationRejectedInfo info = new ZIMCallInvitationRejectedInfo();
                info.invitee = client.userID;
                info.extendedData = extendedData;
                post(() -> ZIMBridge.onCallInvitationRejected(inviterHandle, callID, info));
            }
        }
        if (accept) {
            post(() -> ZIMBridge.onCallAcceptanceSent(handle, callID, code.value(), message(code), sequence));
        } else {
            post(() -> ZIMBridge.onCallRejectionSent(handle, callID, code.value(), message(code), sequence));
        }
        return sequence;
    }
}

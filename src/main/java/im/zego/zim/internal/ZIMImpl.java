/*
 * Implements the public ZIM client on Android by passing each call to ZIMBridge, along with the
 * native handle that createZIM obtained. Most request methods first turn null or optional
 * arguments into defaults: empty strings, zero counts, false flags or -1 anchors. They then call
 * the bridge, which returns an int sequence number, and store the caller's callback in a
 * per-operation map under that number. The static zimHandleMap links each native handle to its
 * Java instance from construction until destroy, and getInstance reads it back. Several operations
 * share one map, such as the three text-message senders, so their callbacks are told apart only by
 * their sequence keys.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import im.zego.zim.ZIM;
import im.zego.zim.callback.ZIMCallAcceptanceSentCallback;
import im.zego.zim.callback.ZIMCallCancelSentCallback;
import im.zego.zim.callback.ZIMCallInvitationSentCallback;
import im.zego.zim.callback.ZIMCallRejectionSentCallback;
import im.zego.zim.callback.ZIMConversationDeletedCallback;
import im.zego.zim.callback.ZIMConversationListQueriedCallback;
import im.zego.zim.callback.ZIMConversationNotificationStatusSetCallback;
import im.zego.zim.callback.ZIMConversationUnreadMessageCountClearedCallback;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMGroupAttributesOperatedCallback;
import im.zego.zim.callback.ZIMGroupAttributesQueriedCallback;
import im.zego.zim.callback.ZIMGroupCreatedCallback;
import im.zego.zim.callback.ZIMGroupDismissedCallback;
import im.zego.zim.callback.ZIMGroupInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupJoinedCallback;
import im.zego.zim.callback.ZIMGroupLeftCallback;
import im.zego.zim.callback.ZIMGroupListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberInfoQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberKickedCallback;
import im.zego.zim.callback.ZIMGroupMemberListQueriedCallback;
import im.zego.zim.callback.ZIMGroupMemberNicknameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupMemberRoleUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNameUpdatedCallback;
import im.zego.zim.callback.ZIMGroupNoticeUpdatedCallback;
import im.zego.zim.callback.ZIMGroupOwnerTransferredCallback;
import im.zego.zim.callback.ZIMGroupUsersInvitedCallback;
import im.zego.zim.callback.ZIMLogUploadedCallback;
import im.zego.zim.callback.ZIMLoggedInCallback;
import im.zego.zim.callback.ZIMMediaDownloadedCallback;
import im.zego.zim.callback.ZIMMediaMessageSentCallback;
import im.zego.zim.callback.ZIMMessageDeletedCallback;
import im.zego.zim.callback.ZIMMessageQueriedCallback;
import im.zego.zim.callback.ZIMMessageSentCallback;
import im.zego.zim.callback.ZIMRoomAttributesBatchOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesOperatedCallback;
import im.zego.zim.callback.ZIMRoomAttributesQueriedCallback;
import im.zego.zim.callback.ZIMRoomCreatedCallback;
import im.zego.zim.callback.ZIMRoomEnteredCallback;
import im.zego.zim.callback.ZIMRoomJoinedCallback;
import im.zego.zim.callback.ZIMRoomLeftCallback;
import im.zego.zim.callback.ZIMRoomMemberQueriedCallback;
import im.zego.zim.callback.ZIMRoomOnlineMemberCountQueriedCallback;
import im.zego.zim.callback.ZIMTokenRenewedCallback;
import im.zego.zim.callback.ZIMUsersInfoQueriedCallback;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMGroupAdvancedConfig;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberQueryConfig;
import im.zego.zim.entity.ZIMLogConfig;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.entity.ZIMMessageSendConfig;
import im.zego.zim.entity.ZIMRoomAdvancedConfig;
import im.zego.zim.entity.ZIMRoomAttributesBatchOperationConfig;
import im.zego.zim.entity.ZIMRoomAttributesDeleteConfig;
import im.zego.zim.entity.ZIMRoomAttributesSetConfig;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMRoomMemberQueryConfig;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.internal.util.ZIMLogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ZIMImpl extends ZIM {

    /**
     * Native handle returned by ZIMBridge.create; it is never 0 for a built instance, because
     * createZIM returns null in that case, and it is the first argument of every per-instance
     * bridge call and this object's key in zimHandleMap.
     */
    private final long handle;
    /**
     * Application context given to createZIM; createZIM rejects null, so it is never null here,
     * and it is public so other code can reach it.
     */
    public final Context context;
    /**
     * Handler bound to the main thread's Looper, created once when the class loads and shared by
     * every instance; anything posted to it runs on the main thread.
     */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Registry from native handle to Java instance, shared by all instances; the constructor adds
     * an entry and destroy removes it, so getInstance finds only instances not yet destroyed.
     */
    private static final ConcurrentHashMap<Long, ZIMImpl> zimHandleMap = new ConcurrentHashMap<>();

    /**
     * Receiver of events not tied to a request; public and replaced as a whole by setEventHandler,
     * which does not check for null.
     */
    public ZIMEventHandler eventHandler;
    /**
     * Each map below holds pending callbacks for one kind of request, keyed by the sequence number
     * that the matching bridge call returned; the request methods in this class only add entries.
     */
    public final HashMap<Integer, ZIMLogUploadedCallback> logUploadedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMLoggedInCallback> loggedInCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMTokenRenewedCallback> tokenRenewedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMUsersInfoQueriedCallback> usersInfoQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMMessageQueriedCallback> messageQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMessageSentCallback> messageSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMediaMessageSentCallback> mediaMessageSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMMediaDownloadedCallback> mediaDownloadedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMRoomCreatedCallback> roomCreatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomJoinedCallback> roomJoinedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomEnteredCallback> roomEnteredCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomLeftCallback> roomLeftCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomOnlineMemberCountQueriedCallback> onlineCountQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomMemberQueriedCallback> roomMemberQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMMessageDeletedCallback> messageDeletedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationListQueriedCallback> conversationListQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationDeletedCallback> conversationDeletedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationUnreadMessageCountClearedCallback> conversationUnreadMessageCountClearedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMConversationNotificationStatusSetCallback> conversationNotificationStatusSetCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMRoomAttributesOperatedCallback> roomAttributesOperatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomAttributesBatchOperatedCallback> roomAttributesBatchOperatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMRoomAttributesQueriedCallback> roomAllAttributesQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMGroupCreatedCallback> groupCreatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupDismissedCallback> groupDismissedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupJoinedCallback> groupJoinedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupLeftCallback> groupLeftCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupUsersInvitedCallback> groupUsersInvitedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberKickedCallback> groupMemberKickedoutCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupOwnerTransferredCallback> groupOwnerTransferredCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupNameUpdatedCallback> groupNameUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupNoticeUpdatedCallback> groupNoticeUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupInfoQueriedCallback> groupInfoQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupAttributesOperatedCallback> groupAttributesOperatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupAttributesQueriedCallback> groupAttributesQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberRoleUpdatedCallback> groupMemberRoleUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberNicknameUpdatedCallback> groupMemberNicknameUpdatedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberInfoQueriedCallback> groupMemberInfoQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupListQueriedCallback> groupListQueriedCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMGroupMemberListQueriedCallback> groupMemberListQueriedCallbacks = new HashMap<>();

    public final HashMap<Integer, ZIMCallInvitationSentCallback> callInvitationSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMCallCancelSentCallback> callCancelSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMCallAcceptanceSentCallback> callAcceptanceSentCallbacks = new HashMap<>();
    public final HashMap<Integer, ZIMCallRejectionSentCallback> callRejectionSentCallbacks = new HashMap<>();

    static {
        // load library
        try {
            // Loads the native library named ZIM once, when the class is first initialised, before
            // any instance can exist.
            System.loadLibrary("ZIM");
        } catch (UnsatisfiedLinkError e) {
            // A failed load is only logged under the ZEGO tag, not rethrown, so class
            // initialisation still completes.
            Log.e("ZEGO", "Load ZIM native library failed!", e);
        }
    }

    /**
     * Private, so createZIM is the only way to build one; registering in zimHandleMap here makes
     * the instance reachable through getInstance as soon as it exists.
     */
    private ZIMImpl(long handle, Context context) {
        this.handle = handle;
        this.context = context;
        zimHandleMap.put(handle, this);
    }

    /**
     * Returns null for a handle that was never registered or has already been removed by destroy.
     */
    public static ZIMImpl getInstance(long handle) {
        return zimHandleMap.get(handle);
    }

    /**
     * Static and handle-free, so it needs no instance.
     */
    public static String getVersion() {
        return ZIMBridge.getVersion();
    }

    /**
     * A null context is rejected up front with a RuntimeException; a bridge failure, reported as
     * handle 0, gives null rather than an exception.
     */
    public static ZIM createZIM(long appID, Context context) {
        if (context == null) {
            throw new RuntimeException("Input application parameter abnormal");
        }
        // The log utility receives the context before the native create call, so it is set even if
        // creation then fails.
        ZIMLogUtil.setContext(context);
        long handle = ZIMBridge.create(appID, context);
        // 0 is the failure value: a create that returns 0 yields null, and nothing is added to
        // zimHandleMap.
        if (handle != 0) {
            return new ZIMImpl(handle, context);
        }
        return null;
    }

    /**
     * No handle is passed, so this setting is not tied to any one instance.
     */
    public static void setPushID(String pushID) {
        ZIMBridge.setPushID(pushID);
    }

    @Override
    public void destroy() {
        // The handle leaves the registry before the native destroy, so getInstance stops returning
        // this object before the handle is released.
        zimHandleMap.remove(handle);
        ZIMBridge.destroy(handle);
    }

    /**
     * config must not be null, since both of its fields are read directly; like setCacheConfig, it
     * passes no handle.
     */
    public static void setLogConfig(ZIMLogConfig config) {
        ZIMBridge.setLogConfig(config.logPath, config.logSize);
    }

    @Override
    public void uploadLog(final ZIMLogUploadedCallback callback){
        // The bridge call comes first because its return value is the key, and the callback is
        // stored under that sequence afterwards; every request method below follows the same
        // pattern.
        int sequence = ZIMBridge.uploadLog(handle);
        logUploadedCallbacks.put(sequence, callback);
    }

    public static void setCacheConfig(ZIMCacheConfig config) {
        ZIMBridge.setCacheConfig(config.cachePath);
    }

    @Override
    public void setEventHandler(final ZIMEventHandler handler) {
        eventHandler = handler;
    }

    @Override
    public void login(ZIMUserInfo userInfo, String token, final ZIMLoggedInCallback callback){
        // A null user is replaced by a default ZIMUserInfo so the field reads below do not throw;
        // userID and userName then take that class's default values.
        if (userInfo == null) {
            userInfo = new ZIMUserInfo();
        }

        // token is passed exactly as given, null included.
        int sequence = ZIMBridge.login(handle, userInfo.userID, userInfo.userName, token);

        loggedInCallbacks.put(sequence, callback);
    }

    @Override
    public void logout(){
        // Unlike login, logout returns no sequence and registers no callback.
        ZIMBridge.logout(handle);
    }

    @Override
    public void renewToken(String token, ZIMTokenRenewedCallback callback) {
        // Renewal needs only the handle and the new token, with no user info.
        int sequence = ZIMBridge.renewToken(handle, token);
        tokenRenewedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryUsersInfo(List<String> userIDList, ZIMUsersInfoQueriedCallback callback){
        int sequence = ZIMBridge.queryUsersInfo(handle, userIDList);

        usersInfoQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, final ZIMMessageSentCallback callback){
        // Both start out empty, so the one that the switch does not fill is still non-null and has
        // length 0 when it reaches the bridge.
        byte[] messageData = new byte[0];
        String messageText = "";
        // TEXT and BARRAGE travel as messageText and COMMAND as raw bytes in messageData; any
        // other type throws IllegalStateException before the bridge is called, so no callback is
        // registered.
        switch (message.getType()) {
            case TEXT: {
                // The assert runs only when assertions are enabled; otherwise a mismatched
                // subclass fails at the cast with ClassCastException.
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage) message;
                messageText = textMessage.message;
            } break;
            case COMMAND: {
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage) message;
                messageData = commandMessage.message;
            } break;
            case BARRAGE: {
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage) message;
                messageText = barrageMessage.message;
            } break;
            default: {
                throw new IllegalStateException("Unexpected value: " + message.getType());
            }
        }
        // With no config, a fresh default is used and pushConfig is forced to null, so the push
        // flag below is false and the three push strings are sent empty.
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }

        // Lengths are byte counts, not char counts: getBytes uses the default charset, UTF-8 on
        // Android, so "héllo" gives 6, not 5, while a 3-byte command gives data length 3 and text
        // length 0. Push fields go in extendedData, content, title order, and the numeric type
        // value comes last.
        int sequence = ZIMBridge.sendPeerMessage(handle, messageData, messageText, messageText.getBytes().length, messageData.length, toUserID, config.priority.value(), config.pushConfig != null, config.pushConfig != null ? config.pushConfig.extendedData : "", config.pushConfig != null ? config.pushConfig.content : "", config.pushConfig != null ? config.pushConfig.title : "", message.getType().value());

        // Shares messageSentCallbacks with sendRoomMessage and sendGroupMessage.
        messageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void sendRoomMessage(ZIMMessage message, String toRoomID, ZIMMessageSendConfig config, final ZIMMessageSentCallback callback){
        byte[] messageData = new byte[0];
        String messageText = "";
        // Same split as sendPeerMessage: TEXT and BARRAGE fill messageText, COMMAND fills
        // messageData, and any other type throws before the bridge call.
        switch (message.getType()) {
            case TEXT: {
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage) message;
                messageText = textMessage.message;
            } break;
            case COMMAND: {
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage) message;
                messageData = commandMessage.message;
            } break;
            case BARRAGE: {
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage) message;
                messageText = barrageMessage.message;
            } break;
            default: {
                throw new IllegalStateException("Unexpected value: " + message.getType());
            }
        }
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }

        // Same argument layout and byte-length rule as the peer send, only addressed to a room ID.
        int sequence = ZIMBridge.sendRoomMessage(handle, messageData, messageText, messageText.getBytes().length, messageData.length, toRoomID, config.priority.value(), config.pushConfig != null, config.pushConfig != null ? config.pushConfig.extendedData : "", config.pushConfig != null ? config.pushConfig.content : "", config.pushConfig != null ? config.pushConfig.title : "", message.getType().value());

        messageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void sendGroupMessage(ZIMMessage message, String toGroupID, ZIMMessageSendConfig config, final ZIMMessageSentCallback callback){
        byte[] messageData = new byte[0];
        String messageText = "";
        // Same type split as the peer and room sends.
        switch (message.getType()) {
            case TEXT: {
                assert (message instanceof ZIMTextMessage);
                ZIMTextMessage textMessage = (ZIMTextMessage) message;
                messageText = textMessage.message;
            } break;
            case COMMAND: {
                assert (message instanceof ZIMCommandMessage);
                ZIMCommandMessage commandMessage = (ZIMCommandMessage) message;
                messageData = commandMessage.message;
            } break;
            case BARRAGE: {
                assert (message instanceof ZIMBarrageMessage);
                ZIMBarrageMessage barrageMessage = (ZIMBarrageMessage) message;
                messageText = barrageMessage.message;
            } break;
            default: {
                throw new IllegalStateException("Unexpected value: " + message.getType());
            }
        }
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }

        // Same layout as the peer and room sends, with the group ID as the target.
        int sequence = ZIMBridge.sendGroupMessage(handle, messageData, messageText, messageText.getBytes().length, messageData.length, toGroupID, config.priority.value(), config.pushConfig != null, config.pushConfig != null ? config.pushConfig.extendedData : "", config.pushConfig != null ? config.pushConfig.content : "", config.pushConfig != null ? config.pushConfig.title : "", message.getType().value());

        messageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void sendMediaMessage(ZIMMediaMessage message, String toConversationID,
                                 ZIMConversationType conversationType, ZIMMessageSendConfig config,
                                 final ZIMMediaMessageSentCallback callback) {
        // Media is sent by local file path rather than by bytes, so no type switch is needed; the
        // same null-config default applies.
        if (config == null) {
            config = new ZIMMessageSendConfig();
            config.pushConfig = null;
        }

        // Push fields go here in title, content, extendedData order, unlike the text senders, so a
        // change to one call's argument order does not carry over to the other.
        int sequence = ZIMBridge.sendMediaMessage(handle, message.getFileLocalPath(), toConversationID, conversationType.value(), config.priority.value(), config.pushConfig != null, config.pushConfig != null ? config.pushConfig.title : "", config.pushConfig != null ? config.pushConfig.content : "", config.pushConfig != null ? config.pushConfig.extendedData : "", message.getType().value());
        // Media sends have their own map, separate from messageSentCallbacks.
        mediaMessageSentCallbacks.put(sequence, callback);
    }

    @Override
    public void downloadMediaFile(ZIMMediaMessage message, ZIMMediaFileType type,
                                  ZIMMediaDownloadedCallback callback) {
        // The whole message object goes to the bridge, not just its path, together with the
        // numeric value of the requested file type.
        int sequence = ZIMBridge.downloadMediaFile(handle, message, type.value());
        mediaDownloadedCallbacks.put(sequence, callback);
    }

    @Override
    public void createRoom(final ZIMRoomInfo roomInfo, final ZIMRoomCreatedCallback callback){
        // This overload sends no attributes (a null map and count 0) and a destroy delay of 0; a
        // null roomInfo becomes an empty ID and name.
        int sequence = ZIMBridge.createRoom(handle, roomInfo != null ? roomInfo.roomID : "", null, 0, roomInfo != null ? roomInfo.roomName : "", 0);

        roomCreatedCallbacks.put(sequence, callback);
    }
    @Override
    public void createRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomCreatedCallback callback){
        // The attribute count is 0 whenever either config or its map is null, so the count always
        // matches the map passed; for example, a config holding two attributes sends that map and
        // 2. Both createRoom overloads feed roomCreatedCallbacks.
        int sequence = ZIMBridge.createRoom(handle, roomInfo != null ? roomInfo.roomID : "", config == null ? null : config.roomAttributes, config == null || config.roomAttributes == null ? 0 : config.roomAttributes.size(), roomInfo != null ? roomInfo.roomName : "", config != null ? config.roomDestroyDelayTime : 0);

        roomCreatedCallbacks.put(sequence, callback);
    }

    @Override
    public void joinRoom(final String roomID, final ZIMRoomJoinedCallback callback){
        int sequence = ZIMBridge.joinRoom(handle, roomID);

        roomJoinedCallbacks.put(sequence, callback);
    }

    @Override
    public void enterRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config,
                          ZIMRoomEnteredCallback callback) {
        // Same argument rules as the advanced createRoom: an empty ID and name for a null
        // roomInfo, and a null map with 0 count and 0 delay for a null config.
        int sequence = ZIMBridge.enterRoom(handle, roomInfo != null ? roomInfo.roomID : "",
                config == null ? null : config.roomAttributes,
                config == null || config.roomAttributes == null ? 0 : config.roomAttributes.size(),
                roomInfo != null ? roomInfo.roomName : "",
                config == null ? 0 : config.roomDestroyDelayTime);

        roomEnteredCallbacks.put(sequence, callback);
    }

    @Override
    public void leaveRoom(String roomID, ZIMRoomLeftCallback callback){
        int sequence = ZIMBridge.leaveRoom(handle, roomID);

        roomLeftCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config,
                                    ZIMRoomMemberQueriedCallback callback) {
        // config must not be null, since nextFlag and count are read directly; this bridge call
        // takes nextFlag before count, the reverse of queryGroupMemberList.
        int sequence = ZIMBridge.queryRoomMember(handle, config.nextFlag, config.count, roomID);

        roomMemberQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback){
        int sequence = ZIMBridge.queryRoomOnlineMemberCount(handle, roomID);

        onlineCountQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void setRoomAttributes(HashMap<String, String> roomAttributes, String roomID, ZIMRoomAttributesSetConfig config, ZIMRoomAttributesOperatedCallback callback){
        // A null config becomes one with all three flags false.
        if (config == null) {
            config = new ZIMRoomAttributesSetConfig();
            config.isDeleteAfterOwnerLeft = false;
            config.isForce = false;
            config.isUpdateOwner = false;
        }

        // A null map is sent with count 0; the flag order here is isDeleteAfterOwnerLeft, isForce,
        // isUpdateOwner, which differs from beginRoomAttributesBatchOperation.
        int sequence = ZIMBridge.setRoomAttributes(handle, roomAttributes, roomAttributes != null ? roomAttributes.size() : 0, config.isDeleteAfterOwnerLeft, config.isForce, config.isUpdateOwner, roomID);

        roomAttributesOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteRoomAttributes(List<String> keys, String roomID, ZIMRoomAttributesDeleteConfig config, ZIMRoomAttributesOperatedCallback callback){
        // config must not be null here, and isForce is its only field sent; set and delete share
        // roomAttributesOperatedCallbacks.
        int sequence = ZIMBridge.deleteRoomAttributes(handle, keys, config.isForce, roomID);

        roomAttributesOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config) {
        // Same all-false default as setRoomAttributes.
        if (config == null) {
            config = new ZIMRoomAttributesBatchOperationConfig();
            config.isDeleteAfterOwnerLeft = false;
            config.isForce = false;
            config.isUpdateOwner = false;
        }

        // Returns no sequence and takes no callback; the flag order is isForce,
        // isDeleteAfterOwnerLeft, isUpdateOwner, and the batch result comes only through the
        // callback given to endRoomAttributesBatchOperation.
        ZIMBridge.beginRoomAttributesBatchOperation(handle, roomID, config.isForce, config.isDeleteAfterOwnerLeft, config.isUpdateOwner);
    }

    @Override
    public void endRoomAttributesBatchOperation(String roomID,
                                                ZIMRoomAttributesBatchOperatedCallback callback) {
        // The only half of the begin/end pair that returns a sequence and registers a callback.
        int sequence = ZIMBridge.endRoomAttributesBatchOperation(handle, roomID);

        roomAttributesBatchOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback){
        int sequence = ZIMBridge.queryRoomAllAttributes(handle, roomID);

        roomAllAttributesQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void createGroup(ZIMGroupInfo groupInfo, List<String> userIDList,
                            ZIMGroupCreatedCallback callback) {
        // groupInfo must not be null, though a null ID or name inside it becomes an empty string;
        // this overload sends an empty notice and no attributes.
        int sequence = ZIMBridge.createGroup(handle, groupInfo.groupID != null ? groupInfo.groupID : "", groupInfo.groupName != null ? groupInfo.groupName : "", "", userIDList, null, 0);

        groupCreatedCallbacks.put(sequence, callback);
    }

    @Override
    public void createGroup(ZIMGroupInfo groupInfo, List<String> userIDList,
                           ZIMGroupAdvancedConfig config, ZIMGroupCreatedCallback callback) {
        // A null config gives an empty notice and null attributes with count 0; a non-null config
        // passes its notice as it is, null included, and sends count 0 when its attribute map is
        // null.
        int sequence = ZIMBridge.createGroup(handle, groupInfo.groupID != null ? groupInfo.groupID : "", groupInfo.groupName != null ? groupInfo.groupName : "", config != null ? config.groupNotice : "", userIDList, config != null ? config.groupAttributes : null, config != null && config.groupAttributes != null ? config.groupAttributes.size() : 0);

        groupCreatedCallbacks.put(sequence, callback);
    }

    @Override
    public void dismissGroup(String groupID, ZIMGroupDismissedCallback callback){
        int sequence = ZIMBridge.dismissGroup(handle, groupID);

        groupDismissedCallbacks.put(sequence, callback);
    }

    @Override
    public void joinGroup(String groupID, ZIMGroupJoinedCallback callback){
        int sequence = ZIMBridge.joinGroup(handle, groupID);

        groupJoinedCallbacks.put(sequence, callback);
    }

    @Override
    public void leaveGroup(String groupID, ZIMGroupLeftCallback callback){
        int sequence = ZIMBridge.leaveGroup(handle, groupID);

        groupLeftCallbacks.put(sequence, callback);
    }

    @Override
    public void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback){
        int sequence = ZIMBridge.inviteUsersIntoGroup(handle, userIDs, groupID);

        groupUsersInvitedCallbacks.put(sequence, callback);
    }

    @Override
    public void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback){
        int sequence = ZIMBridge.kickoutGroupMember(handle, userIDs, groupID);

        groupMemberKickedoutCallbacks.put(sequence, callback);
    }

    @Override
    public void transferGroupOwner(String toUserID, String groupID, ZIMGroupOwnerTransferredCallback callback){
        int sequence = ZIMBridge.transferGroupOwner(handle, toUserID, groupID);

        groupOwnerTransferredCallbacks.put(sequence, callback);
    }

    @Override
    public void updateGroupName(String groupName, String groupID, ZIMGroupNameUpdatedCallback callback){
        int sequence = ZIMBridge.updateGroupName(handle, groupName, groupID);

        groupNameUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void updateGroupNotice(String groupNotice, String groupID, ZIMGroupNoticeUpdatedCallback callback){
        int sequence = ZIMBridge.updateGroupNotice(handle, groupNotice, groupID);

        groupNoticeUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback){
        int sequence = ZIMBridge.queryGroupInfo(handle, groupID);

        groupInfoQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback){
        // A null map is sent with count 0; set and delete share groupAttributesOperatedCallbacks.
        int sequence = ZIMBridge.setGroupAttributes(handle, groupAttributes, groupAttributes != null ? groupAttributes.size() : 0, groupID);

        groupAttributesOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesOperatedCallback callback){
        int sequence = ZIMBridge.deleteGroupAttributes(handle, keys, groupID);

        groupAttributesOperatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesQueriedCallback callback){
        // Queries for chosen keys and for all keys share groupAttributesQueriedCallbacks.
        int sequence = ZIMBridge.queryGroupAttributes(handle, keys, groupID);

        groupAttributesQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback){
        int sequence = ZIMBridge.queryGroupAllAttributes(handle, groupID);

        groupAttributesQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void setGroupMemberRole(int role, String forUserID, String groupID, ZIMGroupMemberRoleUpdatedCallback callback){
        // role is passed as a raw int rather than an enum value.
        int sequence = ZIMBridge.setGroupMemberRole(handle, role, forUserID, groupID);

        groupMemberRoleUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void setGroupMemberNickname(String nickname, String forUserID, String groupID, ZIMGroupMemberNicknameUpdatedCallback callback){
        int sequence = ZIMBridge.setGroupMemberNickname(handle, nickname, forUserID, groupID);

        groupMemberNicknameUpdatedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupMemberInfo(String userID, String groupID, ZIMGroupMemberInfoQueriedCallback callback){
        int sequence = ZIMBridge.queryGroupMemberInfo(handle, userID, groupID);

        groupMemberInfoQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupList(ZIMGroupListQueriedCallback callback){
        int sequence = ZIMBridge.queryGroupList(handle);

        groupListQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback){
        // A null config sends count 0 and nextFlag 0; here count comes before nextFlag.
        int sequence = ZIMBridge.queryGroupMemberList(handle, groupID, config != null ? config.count : 0, config != null ? config.nextFlag : 0);

        groupMemberListQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback){
        // A null config becomes timeout 0 with empty extended data, so the bridge always receives
        // concrete values.
        if (config == null) {
            config = new ZIMCallInviteConfig();
            config.timeout = 0;
            config.extendedData = "";
        }

        int sequence = ZIMBridge.callInvite(handle, invitees, config.timeout, config.extendedData);

        callInvitationSentCallbacks.put(sequence, callback);
    }

    @Override
    public void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config,
                           ZIMCallCancelSentCallback callback){
        // The cancel, accept and reject calls all use an empty extendedData string when config is
        // null.
        if (config == null) {
            config = new ZIMCallCancelConfig();
            config.extendedData = "";
        }

        int sequence = ZIMBridge.callCancel(handle, invitees, callID, config.extendedData);

        callCancelSentCallbacks.put(sequence, callback);
    }

    @Override
    public void callAccept(String callID, ZIMCallAcceptConfig config,
                           ZIMCallAcceptanceSentCallback callback){
        if (config == null) {
            config = new ZIMCallAcceptConfig();
            config.extendedData = "";
        }

        int sequence = ZIMBridge.callAccept(handle, callID, config.extendedData);

        callAcceptanceSentCallbacks.put(sequence, callback);
    }

    @Override
    public void callReject(String callID, ZIMCallRejectConfig config,
                           ZIMCallRejectionSentCallback callback){
        if (config == null) {
            config = new ZIMCallRejectConfig();
            config.extendedData = "";
        }

        int sequence = ZIMBridge.callReject(handle, callID, config.extendedData);

        callRejectionSentCallbacks.put(sequence, callback);
    }

    @Override
    public void queryHistoryMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback) {
        // -1 in all four anchor fields means there is no starting message; they are filled only
        // from config.nextMessage.
        long messageID = -1;
        long localMessageID = -1;
        long orderKey = -1;
        long conversationSeq = -1;
        // With no config, count is 0 and reverse is false.
        int count = 0;
        boolean reverse = false;
        // Example: a config with count 20, reverse true and no nextMessage sends 20 and true, with
        // all four anchors at -1.
        if (config != null) {
            if (config.nextMessage != null) {
                messageID = config.nextMessage.getMessageID();
                localMessageID = config.nextMessage.getLocalMessageID();
                orderKey = config.nextMessage.getOrderKey();
                conversationSeq = config.nextMessage.getConversationSeq();
            }
            count = config.count;
            reverse = config.reverse;
        }

        // conversationType.value() is passed twice, as the third argument and as the last.
        int sequence = ZIMBridge.queryHistoryMessage(handle, conversationID, conversationType.value(), count, reverse, messageID, localMessageID, orderKey, conversationSeq, conversationType.value());

        messageQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteMessages(List<ZIMMessage> messageList, String conversationID, ZIMConversationType type, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback){
        // config must not be null; the conversation ID comes before the type value here, while
        // deleteMessage2 below takes the type first.
        int sequence = ZIMBridge.deleteMessage(handle, conversationID, type.value(), messageList, config.isAlsoDeleteServerMessage);

        messageDeletedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteAllMessage(String conversationID, ZIMConversationType type, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback){
        // Deleting all messages shares messageDeletedCallbacks with deleteMessages.
        int sequence = ZIMBridge.deleteMessage2(handle, type.value(), conversationID, config.isAlsoDeleteServerMessage);

        messageDeletedCallbacks.put(sequence, callback);
    }

    @Override
    public void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback){
        // config must not be null; a config with count 10 and no nextConversation sends 0 and 10,
        // and when nextConversation is set, its orderKey replaces the 0.
        long nextOrderKey = config.nextConversation != null ? config.nextConversation.orderKey : 0;
        int sequence = ZIMBridge.queryConversationList(handle, nextOrderKey, config.count);

        conversationListQueriedCallbacks.put(sequence, callback);
    }

    @Override
    public void deleteConversation(String conversationID, ZIMConversationType type, ZIMConversationDeleteConfig config, ZIMConversationDeletedCallback callback){
        // config must not be null, since isAlsoDeleteServerConversation is read directly.
        int sequence = ZIMBridge.deleteConversation(handle, conversationID, type.value(), config.isAlsoDeleteServerConversation);

        conversationDeletedCallbacks.put(sequence, callback);
    }

    @Override
    public void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType type, ZIMConversationUnreadMessageCountClearedCallback callback){
        int sequence = ZIMBridge.clearConversationUnreadMessageCount(handle, conversationID, type.value());

        conversationUnreadMessageCountClearedCallbacks.put(sequence, callback);
    }

    @Override
    public void setConversationNotificationStatus(ZIMConversationNotificationStatus status, String conversationID, ZIMConversationType type, ZIMConversationNotificationStatusSetCallback callback){
        // Both enums go to the bridge as their numeric values.
        int sequence = ZIMBridge.setConversationNotificationStatus(handle, status.value(), conversationID, type.value());

        conversationNotificationStatusSetCallbacks.put(sequence, callback);
    }
}

/*
 * Bridges a native messaging engine to Java. The native declarations send requests down, and the
 * static on... methods are called from native code to bring results and events back up. Each entry
 * point captures its arguments, posts a Runnable to ZIMImpl.uiHandler, then resolves the ZIMImpl
 * for the numeric handle and drops the work if none is found. Replies are matched by callbackID in
 * one of ZIMImpl's per-operation callback maps and are removed once the final reply is handled,
 * while unsolicited events go to the instance's eventHandler. JSON text from native code is turned
 * into entity objects by the private get...FromJson helpers, which fill private fields through
 * reflection.
 */
package im.zego.zim.internal;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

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
import im.zego.zim.entity.ZIMAudioMessage;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMCallUserInfo;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMErrorUserInfo;
import im.zego.zim.entity.ZIMFileMessage;
import im.zego.zim.entity.ZIMGroup;
import im.zego.zim.entity.ZIMGroupAttributesUpdateInfo;
import im.zego.zim.entity.ZIMGroupFullInfo;
import im.zego.zim.entity.ZIMGroupInfo;
import im.zego.zim.entity.ZIMGroupMemberInfo;
import im.zego.zim.entity.ZIMGroupOperatedInfo;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMRoomAttributesUpdateInfo;
import im.zego.zim.entity.ZIMRoomFullInfo;
import im.zego.zim.entity.ZIMRoomInfo;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.entity.ZIMVideoMessage;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMGroupAttributesUpdateAction;
import im.zego.zim.enums.ZIMGroupEvent;
import im.zego.zim.enums.ZIMGroupMemberEvent;
import im.zego.zim.enums.ZIMGroupMemberState;
import im.zego.zim.enums.ZIMGroupMessageNotificationStatus;
import im.zego.zim.enums.ZIMGroupState;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;
import im.zego.zim.enums.ZIMRoomAttributesUpdateAction;
import im.zego.zim.enums.ZIMRoomEvent;
import im.zego.zim.enums.ZIMRoomState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so all mutable state lives in the ZIMImpl found by handle. Every
 * handle-taking call and every callback therefore has to carry that handle to reach the right
 * instance's callback maps and event handler.
 */
public final class ZIMBridge {

    public static native String getVersion();
    /**
     * Returns the long handle that the other native calls take as their first argument. Every
     * handle-taking on... method below resolves a handle through ZIMImpl.getInstance, so a result
     * only reaches Java when that lookup yields an instance.
     */
    public static native long create(long appID, Context application);
    /**
     * Takes no handle, so, like the log and cache settings below, it is not bound to any one
     * instance created by create.
     */
    public static native void setPushID(String pushID);

    /**
     * Queued tasks on uiHandler are not cancelled by this call; each posted task checks
     * ZIMImpl.getInstance itself and returns early when that lookup yields null.
     */
    public static native void destroy(long handle);

    /**
     * Static configuration with no handle; the log size travels as a long and the path as a plain
     * string, with no checks on the Java side.
     */
    public static native void setLogConfig(String logPath, long logSize);

    /**
     * Another handle-free setting; the cache path is passed through unchanged to native code.
     */
    public static native void setCacheConfig(String cachePath);

    /**
     * Credentials go down as three strings; the asynchronous outcome is delivered by onLoggedIn
     * below, which looks up loggedInCallbacks by callbackID.
     */
    public static native int login(long handle, String userID, String userName, String token);
    public static native void logout(long handle);

    /**
     * The upload result returns through onLogUploaded, which resolves the pending callback from
     * logUploadedCallbacks.
     */
    public static native int uploadLog(long handle);

    /**
     * The reply comes back in onAllAttributesQueried as a JSON array of key and value objects,
     * which getZIMAttributesFromJson turns into a map.
     */
    public static native int queryRoomAllAttributes(long handle, String roomID);
    /**
     * The new token and the outcome return through onTokenReNewed, which removes its
     * tokenRenewedCallbacks entry after delivery.
     */
    public static native int renewToken(long handle, String token);
    /**
     * The reply in onUsersInfoQueried carries two JSON arrays: the users found and the users that
     * failed, each with its own reason code.
     */
    public static native int queryUsersInfo(long handle, List<String> userIDs);

    /**
     * Paging state travels as four separate long anchors plus a count and a reverse flag, and
     * conversationType and type are plain ints. The resulting messages come back as one JSON array
     * in onMessageQueried and are converted by getZIMMessageListFromJson.
     */
    public static native int queryHistoryMessage(long handle, String conversationID, int conversationType, int count, boolean reverse, long nextMessageID, long nextLocalMessageID, long nextOrderKey, long nextConversationSeq, int type);
    /**
     * Takes the conversation ID before the type, while deleteMessage2 below takes the type first;
     * since arguments are matched only by position, swapping the two calls' orders would pass the
     * int and string to the wrong native slots only if the types matched, so the compiler catches
     * this one but not swapped booleans.
     */
    public static native int deleteMessage(long handle, String conversationID, int conversationType, List<ZIMMessage> messageList, boolean isAlsoDeleteServerMessage);
    /**
     * Note the reversed order of conversationType and conversationID compared with deleteMessage;
     * the result for both is delivered by onMessageDeleted.
     */
    public static native int deleteMessage2(long handle, int conversationType, String conversationID, boolean isAlsoDeleteServerMessage);
    /**
     * Pages conversations by order key and count; the page returns in onConversationListQueried as
     * a JSON array parsed by getZIMConversationArrayFromJson.
     */
    public static native int queryConversationList(long handle, long nextOrderKey, int count);
    /**
     * The deletion outcome returns through onConversationDeleted, which echoes the conversation ID
     * and type back to the callback.
     */
    public static native int deleteConversation(long handle, String conversationID, int conversationType, boolean isAlsoDeleteServerConversation);
    /**
     * The outcome returns through onConversationUnreadMessageCountCleared with the same
     * conversation ID and type echoed back.
     */
    public static native int clearConversationUnreadMessageCount(long handle, String conversationID, int conversationType);
    /**
     * The notification status comes first and the conversation ID and type follow, unlike the other
     * conversation calls.
     */
    public static native int setConversationNotificationStatus(long handle, int status, String conversationID, int conversationType);

    /**
     * The attribute count travels as its own argument next to the map, so a caller passing a map
     * of three entries also passes 3; enterRoom below has the identical layout.
     */
    public static native int createRoom(long handle, String roomID, HashMap<String, String> roomAttributes, int attributeCount, String roomName, int roomDestroyDelayTime);
    /**
     * Same positional layout as createRoom; the reply is delivered by onRoomEntered rather than
     * onRoomCreated.
     */
    public static native int enterRoom(long handle, String roomID, HashMap<String, String> roomAttributes, int attributeCount, String roomName, int roomDestroyDelayTime);
    /**
     * Joining needs only the room ID; onRoomJoined later fills a room info holding just that ID
     * and the room name.
     */
    public static native int joinRoom(long handle, String roomID);
    public static native int leaveRoom(long handle, String roomID);
    /**
     * The paging flag is a String here and is handed back unchanged by onMemberQueried for the
     * next page, unlike the int flag used for group member paging.
     */
    public static native int queryRoomMember(long handle, String nextFlag, int count, String roomID);
    /**
     * The count comes back as an int in onRoomOnlineMemberCountQueried, resolved through
     * onlineCountQueriedCallbacks.
     */
    public static native int queryRoomOnlineMemberCount(long handle, String roomID);
    
    /**
     * The three booleans are ordered isDeleteAfterOwnerLeft, isForce, isUpdateOwner, whereas
     * beginRoomAttributesBatchOperation orders them isForce, isDeleteAfterOwnerLeft,
     * isUpdateOwner; a copy between the two would compile but send the flags to the wrong slots.
     */
    public static native int setRoomAttributes(long handle, HashMap<String, String> roomAttributes, int attributeCount, boolean isDeleteAfterOwnerLeft, boolean isForce, boolean isUpdateOwner, String roomID);
    /**
     * Keys go down as a list; the keys that failed come back as an ArrayList of strings in
     * onRoomAttributesOperated, not as JSON.
     */
    public static native int deleteRoomAttributes(long handle, List<String> keys, boolean isForce, String roomID);
    /**
     * The room ID comes second here, right after the handle, while most room calls take it last;
     * note the flag order differs from setRoomAttributes.
     */
    public static native int beginRoomAttributesBatchOperation(long handle, String roomID, boolean isForce, boolean isDeleteAfterOwnerLeft, boolean isUpdateOwner);
    /**
     * Closes the batch opened for the same room ID; the batch outcome is delivered by
     * onRoomAttributesBatchOperated.
     */
    public static native int endRoomAttributesBatchOperation(long handle, String roomID);

    /**
     * Member IDs and attributes go down together with a separate attribute count; the reply in
     * onGroupCreated carries the group info, the members added and the members that failed as
     * three JSON strings.
     */
    public static native int createGroup(long handle, String groupID, String groupName, String groupNotice, List<String> userIDs, HashMap<String, String> groupAttributes, int attributeCount);
    /**
     * The group ID is the only argument; onGroupDismissed echoes it back with the error.
     */
    public static native int dismissGroup(long handle, String groupID);
    /**
     * The joined group's full info returns as JSON in onGroupJoined and is parsed by
     * getZIMGroupFullInfoFromJson.
     */
    public static native int joinGroup(long handle, String groupID);
    public static native int leaveGroup(long handle, String groupID);
    /**
     * From here most group calls take the group ID last, after the value being changed, so the
     * argument order differs from createGroup and the room calls.
     */
    public static native int inviteUsersIntoGroup(long handle, List<String> userIDs, String groupID);
    /**
     * The kicked user IDs come back as an ArrayList in onGroupMemberKickedout, while the failures
     * arrive as a JSON array.
     */
    public static native int kickoutGroupMember(long handle, List<String> userIDs, String groupID);
    public static native int transferGroupOwner(long handle, String toUserID, String groupID);
    public static native int updateGroupName(long handle, String groupName, String groupID);
    public static native int updateGroupNotice(long handle, String groupNotice, String groupID);
    /**
     * The reply in onGroupInfoQueried arrives as separate strings plus a JSON array of attributes
     * rather than one JSON object.
     */
    public static native int queryGroupInfo(long handle, String groupID);
    /**
     * The map and its entry count travel as two arguments; the keys that failed come back as an
     * ArrayList in onGroupAttributesOperated.
     */
    public static native int setGroupAttributes(long handle, HashMap<String, String> groupAttributes, int attributeCount, String groupID);
    public static native int deleteGroupAttributes(long handle, List<String> keys, String groupID);
    public static native int queryGroupAttributes(long handle, List<String> keys, String groupID);
    public static native int queryGroupAllAttributes(long handle, String groupID);
    /**
     * The role is a plain int both here and in the onGroupMemberRoleUpdated reply; no enum mapping
     * is applied on this side.
     */
    public static native int setGroupMemberRole(long handle, int role, String forUserID, String groupID);
    public static native int setGroupMemberNickname(long handle, String nickname, String forUserID, String groupID);
    /**
     * The member's info returns as a single JSON object in onGroupMemberInfoQueried, parsed by
     * getZIMGroupMemberInfoFromJson.
     */
    public static native int queryGroupMemberInfo(long handle, String userID, String groupID);
    /**
     * Takes nothing but the handle; the list returns in onGroupListQueried as a JSON array of
     * group objects.
     */
    public static native int queryGroupList(long handle);
    /**
     * The paging flag is an int here, and onGroupMemberListQueried passes the next int flag back
     * unchanged to the callback.
     */
    public static native int queryGroupMemberList(long handle, String groupID, int count, int nextFlag);
    
    /**
     * No call ID is supplied; onCallInvitationSent receives the call ID, the timeout and the
     * failed invitees, the latter as a JSON array of user and state objects.
     */
    public static native int callInvite(long handle, List<String> invitees, int timeout, String extendedData);
    /**
     * Cancelling needs the call ID from the invitation; invitees that could not be cancelled come
     * back in onCallCancelSent as a plain ArrayList.
     */
    public static native int callCancel(long handle, List<String> invitees, String callID, String extendedData);
    /**
     * Accept and reject both take the call ID and free-form extended data, and each reply echoes
     * the call ID.
     */
    public static native int callAccept(long handle, String callID, String extendedData);
    public static native int callReject(long handle, String callID, String extendedData);

    /**
     * The payload travels both as a byte array and as a String, each with an explicit length, and
     * type is a plain int. Push data is ordered extended data, content, title, which is the
     * reverse of sendMediaMessage.
     */
    public static native int sendPeerMessage(long handle, byte[] messageData, String messageText, int textLength, int dataLength, String toUserID, int priority, boolean hasPushConfig, String pushExtendedData, String pushContent, String pushTitle, int type);
    /**
     * Same positional layout as sendPeerMessage. Arguments are matched by position only, so a
     * swapped int or boolean is not caught at compile time.
     */
    public static native int sendRoomMessage(long handle, byte[] messageData, String messageText, int textLength, int dataLength, String toRoomID, int priority, boolean hasPushConfig, String pushExtendedData, String pushContent, String pushTitle, int type);
    /**
     * Same positional layout as sendRoomMessage; only the position counts across the native
     * boundary.
     */
    public static native int sendGroupMessage(long handle, byte[] messageData, String messageText, int textLength, int dataLength, String toGroupID, int priority, boolean hasPushConfig, String pushExtendedData, String pushContent, String pushTitle, int type);
    /**
     * Push strings here are ordered title, content, extended data, the reverse of the text send
     * calls, and the conversation type is an int. Upload progress and the final result come back
     * through onMediaMessageUploadingProgress and onMediaMessageSent, which share the
     * mediaMessageSentCallbacks entry.
     */
    public static native int sendMediaMessage(long handle, String fileLocalPath, String toConversationID, int conversationType, int priority, boolean hasPushConfig, String pushTitle, String pushContent, String pushExtendedData, int type);
    /**
     * Takes the message object itself rather than JSON; progress and completion come back as JSON
     * through onMediaDownloadingProgress and onMediaDownloaded, which share
     * mediaDownloadedCallbacks.
     */
    public static native int downloadMediaFile(long handle, ZIMMediaMessage message, int fileType);

    /**
     * Pattern for a one-shot reply: native code calls in with a handle and callbackID, the work is
     * posted, and the task finds the instance, takes the pending callback, builds a ZIMError and
     * invokes it. When the instance lookup fails the reply is silently dropped.
     */
    public static void onLogUploaded(final long handle, final int errorCode, final String errorMessage, final int callbackID) {
        // Posting lets the native caller return at once; the callback maps and the user's callback
        // are then touched only from the thread uiHandler serves.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null here means no instance is registered for this handle, so the reply is
                // lost without error.
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMLogUploadedCallback callback = zim.logUploadedCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        // The raw native int is mapped to the ZIMErrorCode enum; the message
                        // string is copied as received.
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onLogUploaded(error);
                    }
                    // Runs whether or not a callback was found, but it is not in a finally block,
                    // so if the callback throws the entry stays in the map.
                    zim.logUploadedCallbacks.remove(callbackID);
                }
            }
        });
    }
    /**
     * Errors not tied to a request carry no callbackID and go straight to the event handler;
     * nothing is removed.
     */
    public static void onError(final long handle, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                // Reading eventHandler into a local keeps the null check and the call on the same
                // object even if the field is reassigned meanwhile.
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler != null) {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    eventHandler.onError(zim, error);
                }
            }
        });
    }
    /**
     * Same one-shot pattern as onLogUploaded, reading and then removing the entry in
     * loggedInCallbacks.
     */
    public static void onLoggedIn(final long handle, final int errorCode, final String errorMessage, final int callbackID) {

        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMLoggedInCallback callback = zim.loggedInCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onLoggedIn(error);
                    }
                    zim.loggedInCallbacks.remove(callbackID);
                }
            }
        });
    }
    /**
     * The state and event ints are mapped to enums, and the extended data string is parsed as a
     * JSON object; malformed text becomes an empty object rather than an error.
     */
    public static void onConnectionStateChanged(final long handle, final int state, final int event, final String extendedData) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onConnectionStateChanged(zim, ZIMConnectionState.getZIMConnectionState(state), ZIMConnectionEvent.getZIMConnectionEvent(event), getJsonObject(extendedData));
                    }
                }
            }
        });
    }
    /**
     * Unlike the handlers that catch only JSONException, this catch takes any Exception, so an
     * exception thrown by the user's own callback is also logged and replaced by a generic
     * RuntimeException.
     */
    public static void onUsersInfoQueried(final long handle, final String userList, final String errorUserList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMUsersInfoQueriedCallback callback = zim.usersInfoQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                // Both arrays fall back to empty on malformed text, so a bad list gives the
                // callback an empty list rather than a failure.
                JSONArray userListJson = getJsonArray(userList);
                JSONArray errorUserListJson = getJsonArray(errorUserList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(userListJson);
                    ArrayList<ZIMErrorUserInfo> zimErrorUserInfoList = getZIMErrorUserInfoListFromJson(errorUserListJson);
                    callback.onUsersInfoQueried(zimUserInfoList, zimErrorUserInfoList, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onUsersInfoQueried] Can not parse the info!");
                    // The exception escapes the posted task on uiHandler's thread; the finally
                    // block still runs first, so the callback entry is removed.
                    throw new RuntimeException("[ZIM] [onUsersInfoQueried] error");
                } finally {
                    zim.usersInfoQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }
    /**
     * Like onConnectionStateChanged but with a room ID; extended data that is not valid JSON
     * reaches the handler as an empty object.
     */
    public static void onRoomStateChanged(final long handle, final int state, final int event, final String extendedData, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onRoomStateChanged(zim, ZIMRoomState.getZIMRoomState(state), ZIMRoomEvent.getZIMRoomEvent(event), getJsonObject(extendedData), roomID);
                    }
                }
            }
        });
    }
    /**
     * The remaining seconds are passed through without conversion.
     */
    public static void onTokenWillExpire(final long handle, final int second) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onTokenWillExpire(zim, second);
                    }
                }
            }
        });
    }
    /**
     * The renewal result is delivered to the callback, and the entry is then removed from
     * tokenRenewedCallbacks.
     */
    public static void onTokenReNewed(final long handle, final String token, final int errorCode, final String errorMessage, final int callbackID) {
        // The token is handed to the callback as received, alongside the error built from the
        // native code and message.
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMTokenRenewedCallback callback = zim.tokenRenewedCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onTokenRenewed(token, error);
                    }
                    zim.tokenRenewedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Returns before removing anything when no callback is registered; otherwise the entry is
     * removed only after the callback returns normally.
     */
    public static void onMessageDeleted(final long handle, String conversationID, int conversationType, final int errorCode, final int callbackID, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMessageDeletedCallback callback = zim.messageDeletedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    ZIMError zimError = new ZIMError();
                    // Sets the error's public fields directly instead of through setCode and
                    // setMessage as the other handlers do.
                    zimError.code = ZIMErrorCode.getZIMErrorCode(errorCode);
                    zimError.message = errorMessage;
                    // The conversation ID and type are echoed back from native code, the type
                    // mapped from its int to the enum.
                    callback.onMessageDeleted(conversationID, ZIMConversationType.getZIMConversationType(conversationType), zimError);
                    zim.messageDeletedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * A malformed resultMessage parses to an empty JSONObject, so getZIMMessageFromJson fails at
     * getInt("type") with a JSONException, which is logged and rethrown as a RuntimeException
     * after the finally removes the entry.
     */
    public static void onMessageSent(final long handle, final int callbackID, final String resultMessage, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMessageSentCallback callback = zim.messageSentCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONObject resultMessageJson = getJsonObject(resultMessage);
                    try {
                        // The message object is built before the error, so a parse failure means
                        // the callback is never invoked for this send.
                        ZIMMessage zimMessage = getZIMMessageFromJson(resultMessageJson);
                        ZIMError zimError = new ZIMError();
                        zimError.setMessage(errorMessage);
                        zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        callback.onMessageSent(zimMessage, zimError);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onMessageSent] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onMessageSent] error");
                    } finally {
                        zim.messageSentCallbacks.remove(callbackID);
                    }
                }
            }
        });
    }
    /**
     * Shares mediaMessageSentCallbacks with onMediaMessageSent and deliberately leaves the entry
     * in place, because progress can be reported many times before the final result removes it.
     */
    public static void onMediaMessageUploadingProgress(final long handle, final long currentFileSize, final long totalFileSize, final int callbackID, String resultMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMediaMessageSentCallback callback = zim.mediaMessageSentCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONObject resultMessageJson = getJsonObject(resultMessage);
                    try {
                        // Uses the media parser directly, so a message whose type is not one it
                        // handles yields null and the callback receives null as the message.
                        ZIMMediaMessage zimMessage = getZIMMediaMessageFromJson(resultMessageJson);
                        // The first argument is passed as null on every progress report; the
                        // parsed message goes in the last position after the two byte counts.
                        callback.onMediaUploadingProgress(null, currentFileSize, totalFileSize, zimMessage);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onMediaMessageUploadingProgress] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onMediaMessageUploadingProgress] error");
                    }
                }
            }
        });
    }
    /**
     * Final step for a media send: it reads the same entry the progress reports used and removes
     * it in the finally block. It uses the general parser, which routes media types to
     * getZIMMediaMessageFromJson.
     */
    public static void onMediaMessageSent(final long handle, final int callbackID, final String resultMessage, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMediaMessageSentCallback callback = zim.mediaMessageSentCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONObject resultMessageJson = getJsonObject(resultMessage);
                    try {
                        ZIMMessage zimMessage = getZIMMessageFromJson(resultMessageJson);
                        ZIMError zimError = new ZIMError();
                        zimError.setMessage(errorMessage);
                        zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        callback.onMessageSent(zimMessage, zimError);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onMediaMessageSent] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onMediaMessageSent] error");
                    } finally {
                        zim.mediaMessageSentCallbacks.remove(callbackID);
                    }
                }
            }
        });
    }
    /**
     * Leaves the mediaDownloadedCallbacks entry in place so later progress reports and the final
     * onMediaDownloaded can still find it.
     */
    public static void onMediaDownloadingProgress(final long handle, final String message, final long currentFileSize, final long totalFileSize, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMediaDownloadedCallback callback = zim.mediaDownloadedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONObject messageJson = getJsonObject(message);
                    try {
                        ZIMMessage zimMessage = getZIMMessageFromJson(messageJson);
                        callback.onMediaDownloadingProgress(zimMessage, currentFileSize, totalFileSize);
                    } catch (Exception e) {
                        Log.e("ZIM", "[onMediaDownloaded] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onMediaDownloaded] error");
                    }
                }
            }
        });
    }
    /**
     * Only the parsing sits inside the try; the callback call and the removal come after it, so
     * the entry is removed only if the callback returns normally.
     */
    public static void onMediaDownloaded(final long handle, final int callbackID, final int errorCode, final String errorMessage, final String message) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMediaDownloadedCallback callback = zim.mediaDownloadedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONObject messageJson = getJsonObject(message);
                    ZIMMessage zimMessage;
                    ZIMError zimError;
                    try {
                        zimMessage = getZIMMessageFromJson(messageJson);
                        zimError = new ZIMError();
                        zimError.setMessage(errorMessage);
                        zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));

                    } catch (JSONException e) {
                        Log.e("ZIM", "[onMediaDownloaded] Can not parse the message!");
                        // Prints the stack trace in addition to the log line before rethrowing.
                        e.printStackTrace();
                        throw new RuntimeException("[ZIM] [onMediaDownloaded] error message:");
                    }
                    callback.onMediaDownloaded(zimMessage, zimError);
                    zim.mediaDownloadedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Incoming messages carry no callbackID, so nothing is removed. Entries whose type is -1
     * become null and are dropped by getZIMMessageListFromJson, so the handler can get fewer
     * messages than the array held.
     */
    public static void onReceivePeerMessage(final long handle, final String messageList, final String fromUserID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    // Text that is not a JSON array becomes an empty array, and the handler is
                    // then called with an empty list.
                    JSONArray messageListJson = getJsonArray(messageList);
                    try {
                        ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageListJson);
                        eventHandler.onReceivePeerMessage(zim, zimMessageList, fromUserID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onReceivePeerMessage] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onReceivePeerMessage] error");
                    }
                }
            }
        });
    }

    /**
     * Same flow as onReceivePeerMessage, delivering to onReceiveRoomMessage with the room ID as
     * the source.
     */
    public static void onReceiveRoomMessage(final long handle, final String messageList, final String fromRoomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    JSONArray messageListJson = getJsonArray(messageList);
                    try {
                        ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageListJson);
                        eventHandler.onReceiveRoomMessage(zim, zimMessageList, fromRoomID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onReceiveRoomMessage] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onReceiveRoomMessage] error");
                    }
                }
            }
        });
    }

    /**
     * Same flow again for group messages; a parse failure of any single element aborts the whole
     * batch with a RuntimeException.
     */
    public static void onReceiveGroupMessage(final long handle, final String messageList, final String fromGroupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    JSONArray messageListJson = getJsonArray(messageList);
                    try {
                        ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(messageListJson);
                        eventHandler.onReceiveGroupMessage(zim, zimMessageList, fromGroupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onReceiveGroupMessage] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onReceiveGroupMessage] error");
                    }
                }
            }
        });
    }

    /**
     * The conversation ID and type are passed back with the parsed list, and the finally removes
     * the entry even when parsing throws.
     */
    public static void onMessageQueried(final long handle, String conversationID, int conversationType, final int callbackID, final String resultMessageList, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMMessageQueriedCallback callback = zim.messageQueriedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONArray resultMessageListJson = getJsonArray(resultMessageList);
                    try {
                        ArrayList<ZIMMessage> zimMessageList = getZIMMessageListFromJson(resultMessageListJson);
                        ZIMError zimError = new ZIMError();
                        zimError.setMessage(errorMessage);
                        zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        callback.onMessageQueried(conversationID, ZIMConversationType.getZIMConversationType(conversationType), zimMessageList, zimError);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onMessageQueried] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onMessageQueried] error");
                    } finally {
                        zim.messageQueriedCallbacks.remove(callbackID);
                    }
                }
            }
        });
    }

    /**
     * Each element must hold an int "event" and a "conversation" object; a missing key in any
     * element raises a JSONException that fails the whole notification.
     */
    public static void onConversationChanged(final long handle, final String conversationChangeInfo) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    JSONArray conversationChangeInfoJson = getJsonArray(conversationChangeInfo);
                    try {
                        ArrayList<ZIMConversationChangeInfo> zimConversationChangeInfoList = getZIMConversationChangeInfoArrayFromJson(conversationChangeInfoJson);
                        eventHandler.onConversationChanged(zim, zimConversationChangeInfoList);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onConversationChanged] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onConversationChanged] error");
                    }
                }
            }
        });
    }
    /**
     * The total count is passed through as a plain int, with no JSON involved.
     */
    public static void onConversationTotalUnreadMessageCountUpdated(final long handle, final int totalUnreadMessageCount) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    eventHandler.onConversationTotalUnreadMessageCountUpdated(zim, totalUnreadMessageCount);
                }
            }
        });
    }
    /**
     * Each conversation is parsed with a required lastMessage object, so a conversation lacking
     * one makes the whole page fail.
     */
    public static void onConversationListQueried(final long handle, final int callbackID, final String conversationList, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMConversationListQueriedCallback callback = zim.conversationListQueriedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    JSONArray conversationListJson = getJsonArray(conversationList);
                    try {
                        ArrayList<ZIMConversation> zimConversationList = getZIMConversationArrayFromJson(conversationListJson);
                        ZIMError zimError = new ZIMError();
                        zimError.setMessage(errorMessage);
                        zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        callback.onConversationListQueried(zimConversationList, zimError);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onConversationListQueried] Can not parse the message!");
                        throw new RuntimeException("[ZIM] [onConversationListQueried] error");
                    } finally {
                        zim.conversationListQueriedCallbacks.remove(callbackID);
                    }
                }
            }
        });
    }

    /**
     * Returns without removing when no callback exists; otherwise removes after the callback
     * returns.
     */
    public static void onConversationDeleted(final long handle, String conversationID, int conversationType, final int callbackID, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMConversationDeletedCallback callback = zim.conversationDeletedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    ZIMError zimError = new ZIMError();
                    zimError.setMessage(errorMessage);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    callback.onConversationDeleted(conversationID, ZIMConversationType.getZIMConversationType(conversationType), zimError);
                    zim.conversationDeletedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Same shape as onConversationDeleted, using the unread-count map.
     */
    public static void onConversationUnreadMessageCountCleared(final long handle, String conversationID, int conversationType, final int callbackID, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMConversationUnreadMessageCountClearedCallback callback = zim.conversationUnreadMessageCountClearedCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    ZIMError zimError = new ZIMError();
                    zimError.setMessage(errorMessage);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    callback.onConversationUnreadMessageCountCleared(conversationID, ZIMConversationType.getZIMConversationType(conversationType), zimError);
                    zim.conversationUnreadMessageCountClearedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Same shape again; note the conversation type is mapped to the enum before delivery.
     */
    public static void onConversationNotificationStatusSet(final long handle, final String conversationID, int conversationType, final int callbackID, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMConversationNotificationStatusSetCallback callback = zim.conversationNotificationStatusSetCallbacks.get(callbackID);
                    if (callback == null) {
                        return;
                    }
                    ZIMError zimError = new ZIMError();
                    zimError.setMessage(errorMessage);
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    callback.onConversationNotificationStatusSet(conversationID, ZIMConversationType.getZIMConversationType(conversationType), zimError);
                    zim.conversationNotificationStatusSetCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Only roomID and roomName are filled; every other field of the room info objects keeps the
     * value its constructor gives it.
     */
    public static void onRoomCreated(final long handle, final int callbackID, final String roomID, final String roomName, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomCreatedCallback callback = zim.roomCreatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMRoomInfo roomBaseInfo = new ZIMRoomInfo();
                roomBaseInfo.roomID = roomID;
                roomBaseInfo.roomName = roomName;
                ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                zimRoomFullInfo.baseInfo = roomBaseInfo;
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomCreated(zimRoomFullInfo, zimError);
                zim.roomCreatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Builds the same minimal room info as onRoomCreated and reads roomJoinedCallbacks.
     */
    public static void onRoomJoined(final long handle, final int callbackID, final String roomID, final String roomName, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomJoinedCallback callback = zim.roomJoinedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMRoomInfo zimRoomBaseInfo = new ZIMRoomInfo();
                zimRoomBaseInfo.roomID = roomID;
                zimRoomBaseInfo.roomName = roomName;
                ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                zimRoomFullInfo.baseInfo = zimRoomBaseInfo;
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomJoined(zimRoomFullInfo, zimError);
                zim.roomJoinedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Identical construction for the enter reply, reading roomEnteredCallbacks.
     */
    public static void onRoomEntered(final long handle, final int callbackID, final String roomID, final String roomName, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomEnteredCallback callback = zim.roomEnteredCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMRoomInfo zimRoomBaseInfo = new ZIMRoomInfo();
                zimRoomBaseInfo.roomID = roomID;
                zimRoomBaseInfo.roomName = roomName;
                ZIMRoomFullInfo zimRoomFullInfo = new ZIMRoomFullInfo();
                zimRoomFullInfo.baseInfo = zimRoomBaseInfo;
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomEntered(zimRoomFullInfo, zimError);
                zim.roomEnteredCallbacks.remove(callbackID);
            }
        });
    }

    public static void onRoomLeft(final long handle, final String roomID, final int callbackID, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                // Here remove serves as the lookup, so the entry is taken out of the map before
                // the callback runs and is gone even if the callback throws.
                ZIMRoomLeftCallback callback = zim.roomLeftCallbacks.remove(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomLeft(roomID, zimError);
                zim.roomLeftCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * The paging flag string is passed back unchanged so the caller can feed it into the next
     * queryRoomMember call.
     */
    public static void onMemberQueried(final long handle, final String roomID, final int callbackID, final String userList, final String nextFlag, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomMemberQueriedCallback callback = zim.roomMemberQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray userListJson = getJsonArray(userList);
                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(userListJson);
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(errorMessage);
                    callback.onRoomMemberQueried(roomID, zimUserInfoList, nextFlag, zimError);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onMemberQueried] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onMemberQueried] error");
                } finally {
                    zim.roomMemberQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * The callback map for this reply is onlineCountQueriedCallbacks; the count is handed over as
     * the raw int.
     */
    public static void onRoomOnlineMemberCountQueried(final long handle, final String roomID, final int callbackID, final int count, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomOnlineMemberCountQueriedCallback callback = zim.onlineCountQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomOnlineMemberCountQueried(roomID,count,zimError);
                zim.onlineCountQueriedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Joined members arrive as a JSON array of userID and userName objects; missing names become
     * null rather than failing.
     */
    public static void onRoomMemberJoined(final long handle, final String userList, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                JSONArray memberList = getJsonArray(userList);
                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(memberList);
                    eventHandler.onRoomMemberJoined(zim, zimUserInfoList, roomID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onRoomMemberJoined] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onRoomMemberJoined] error");
                }
            }
        });
    }

    /**
     * Mirror of onRoomMemberJoined for departing members.
     */
    public static void onRoomMemberLeft(final long handle, final String userList, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMEventHandler eventHandler = zim.eventHandler;
                if (eventHandler == null) {
                    return;
                }
                JSONArray memberList = getJsonArray(userList);
                try {
                    ArrayList<ZIMUserInfo> zimUserInfoList = getZIMUserInfoListFromJson(memberList);
                    eventHandler.onRoomMemberLeft(zim, zimUserInfoList, roomID);
                } catch (JSONException e) {
                    Log.e("ZIM", "[onRoomMemberLeft] Can not parse the user info!");
                    throw new RuntimeException("[ZIM] [onRoomMemberLeft] error");
                }
            }
        });
    }

    /**
     * Failed keys arrive already as an ArrayList, not JSON, and the entry is taken out by remove
     * before the callback runs.
     */
    public static void onRoomAttributesOperated(final long handle, final String roomID, final int callbackID, ArrayList<String> failedKeys, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomAttributesOperatedCallback callback = zim.roomAttributesOperatedCallbacks.remove(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomAttributesOperated(roomID, failedKeys, zimError);
                zim.roomAttributesOperatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * No payload beyond the error; the entry is removed after the callback returns.
     */
    public static void onRoomAttributesBatchOperated(final long handle, final String roomID, final int callbackID, final int errorCode, final String errorMessage) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomAttributesBatchOperatedCallback callback = zim.roomAttributesBatchOperatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError zimError = new ZIMError();
                zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                zimError.setMessage(errorMessage);
                callback.onRoomAttributesBatchOperated(roomID, zimError);
                zim.roomAttributesBatchOperatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Attributes arrive as a JSON array of key and value objects. For example, an array holding
     * the key "a" with value "1" and the key "b" with value "2" gives the map {a=1, b=2}, while an
     * element lacking "value" throws and fails the query.
     */
    public static void onAllAttributesQueried(final long handle, final String roomID, final String attributesList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMRoomAttributesQueriedCallback callback = zim.roomAllAttributesQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray attributesArray = getJsonArray(attributesList);
                try {
                    ZIMError zimError = new ZIMError();
                    zimError.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    zimError.setMessage(errorMessage);
                    HashMap<String, String> zimAttributes = getZIMAttributesFromJson(attributesArray);
                    callback.onRoomAttributesQueried(roomID, zimAttributes, zimError);
                } catch (Exception e) {
                    Log.e("ZIM", "[onRoomAttributesQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onRoomAttributesQueried] error");
                } finally {
                    zim.roomAllAttributesQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * A parse error here is only printed, not rethrown, so the handler is still called with the
     * action set and roomAttributes left as the new object holds it.
     */
    public static void onRoomAttributesUpdated(final long handle, String updateInfoList, int action, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        ZIMRoomAttributesUpdateInfo updateInfo = new ZIMRoomAttributesUpdateInfo();
                        updateInfo.action = ZIMRoomAttributesUpdateAction.getZIMRoomAttributesUpdateAction(action);
                        try {
                            JSONArray attributesArray = getJsonArray(updateInfoList);
                            updateInfo.roomAttributes = getZIMAttributesFromJson(attributesArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        eventHandler.onRoomAttributesUpdated(zim, updateInfo, roomID);
                    }
                }
            }
        });
    }

    public static void onRoomAttributesBatchUpdated(final long handle, final List<ZIMRoomAttributesUpdateInfo> infoList, final String roomID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        // The list is cast to ArrayList, so native code has to pass an ArrayList
                        // instance or the cast throws ClassCastException inside the posted task.
                        eventHandler.onRoomAttributesBatchUpdated(zim, (ArrayList<ZIMRoomAttributesUpdateInfo>) infoList, roomID);

                    }
                }
            }
        });
    }

    /**
     * The info object arrives already built by native code; note the handler takes it before the
     * call ID, the reverse of this method's parameters.
     */
    public static void onCallInvitationReceived(final long handle, final String callID, final ZIMCallInvitationReceivedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInvitationReceived(zim, info, callID);
                    }
                }
            }
        });
    }

    /**
     * Same direct pass-through as onCallInvitationReceived with the cancelled info.
     */
    public static void onCallInvitationCancelled(final long handle, final String callID, final ZIMCallInvitationCancelledInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInvitationCancelled(zim, info, callID);
                    }
                }
            }
        });
    }

    /**
     * Pass-through of the accepted info, info before call ID.
     */
    public static void onCallInvitationAccepted(final long handle, final String callID, final ZIMCallInvitationAcceptedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInvitationAccepted(zim, info, callID);
                    }
                }
            }
        });
    }

    /**
     * Pass-through of the rejected info, info before call ID.
     */
    public static void onCallInvitationRejected(final long handle, final String callID, final ZIMCallInvitationRejectedInfo info) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInvitationRejected(zim, info, callID);
                    }
                }
            }
        });
    }

    /**
     * Only the call ID is delivered; there is no info object for a timeout.
     */
    public static void onCallInvitationTimeout(final long handle, final String callID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInvitationTimeout(zim, callID);
                    }
                }
            }
        });
    }

    /**
     * The invitees arrive as an ArrayList of IDs and are passed on unchanged, ahead of the call
     * ID.
     */
    public static void onCallInviteesAnsweredTimeout(final long handle, final String callID, final ArrayList<String> invitees) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler != null) {
                        eventHandler.onCallInviteesAnsweredTimeout(zim, invitees, callID);
                    }
                }
            }
        });
    }

    /**
     * Failed invitees arrive as JSON; each element needs a "state" int or the whole reply fails.
     * The timeout and the failed list are packed into one ZIMCallInvitationSentInfo.
     */
    public static void onCallInvitationSent(final long handle, final String callID, final int timeout, final String errorInvitees, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMCallInvitationSentCallback callback = zim.callInvitationSentCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray errorInviteesList = getJsonArray(errorInvitees);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMCallUserInfo> zimCallUserInfoList = getZIMCallUserInfoListFromJson(errorInviteesList);
                    ZIMCallInvitationSentInfo info = new ZIMCallInvitationSentInfo();
                    info.timeout = timeout;
                    info.errorInvitees = zimCallUserInfoList;
                    callback.onCallInvitationSent(callID, info, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onCallInvitationSent] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onCallInvitationSent] error");
                } finally {
                    zim.callInvitationSentCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Failed invitees here are already an ArrayList of strings, unlike the JSON list in
     * onCallInvitationSent.
     */
    public static void onCallCancelSent(final long handle, String callID, ArrayList<String> errorInvitees, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMCallCancelSentCallback callback = zim.callCancelSentCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onCallCancelSent(callID, errorInvitees, error);
                    }
                    zim.callCancelSentCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Same one-shot pattern with removal even when no callback is found.
     */
    public static void onCallAcceptanceSent(final long handle, String callID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMCallAcceptanceSentCallback callback = zim.callAcceptanceSentCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onCallAcceptanceSent(callID, error);
                    }
                    zim.callAcceptanceSentCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Identical to onCallAcceptanceSent but for rejections.
     */
    public static void onCallRejectionSent(final long handle, String callID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMCallRejectionSentCallback callback = zim.callRejectionSentCallbacks.get(callbackID);
                    if (callback != null) {
                        ZIMError error = new ZIMError();
                        error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                        error.setMessage(errorMessage);
                        callback.onCallRejectionSent(callID, error);
                    }
                    zim.callRejectionSentCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Three JSON inputs feed one callback: the group object, the member array and the failure
     * array. A malformed group object becomes empty and then fails at the required "status" key.
     */
    public static void onGroupCreated(final long handle, final String groupInfo, final String userList, final String errorUserList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupCreatedCallback callback = zim.groupCreatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONObject roomInfoJson = getJsonObject(groupInfo);
                JSONArray userListJson = getJsonArray(userList);
                JSONArray errorUserListJson = getJsonArray(errorUserList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ZIMGroupFullInfo zimRoomFullInfo = getZIMGroupFullInfoFromJson(roomInfoJson);

                    // Each member needs an int "role"; the other member fields are optional and
                    // become null when absent.
                    ArrayList<ZIMGroupMemberInfo> zimUserInfoList = getZIMGroupMemberInfoListFromJson(userListJson);
                    ArrayList<ZIMErrorUserInfo> zimErrorUserInfoList = getZIMErrorUserInfoListFromJson(errorUserListJson);
                    callback.onGroupCreated(zimRoomFullInfo, zimUserInfoList, zimErrorUserInfoList, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupCreated] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupCreated] error");
                } finally {
                    zim.groupCreatedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * No JSON involved; the group ID is echoed with the error.
     */
    public static void onGroupDismissed(final long handle, final String groupID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupDismissedCallback callback = zim.groupDismissedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupDismissed(groupID, error);
                zim.groupDismissedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * The full group info is parsed the same way as in onGroupCreated, including its nested
     * attribute string.
     */
    public static void onGroupJoined(final long handle, final String groupInfo, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupJoinedCallback callback = zim.groupJoinedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONObject groupInfoJson = getJsonObject(groupInfo);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ZIMGroupFullInfo zimGroupFullInfo = getZIMGroupFullInfoFromJson(groupInfoJson);
                    callback.onGroupJoined(zimGroupFullInfo, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupJoined] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupJoined] error");
                } finally {
                    zim.groupJoinedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Same shape as onGroupDismissed, reading groupLeftCallbacks.
     */
    public static void onGroupLeft(final long handle, final String groupID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupLeftCallback callback = zim.groupLeftCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupLeft(groupID, error);
                zim.groupLeftCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Added members and failures both arrive as JSON arrays; the finally removes the entry even if
     * parsing throws.
     */
    public static void onGroupUsersInvited(final long handle, final String groupID, final String userList, final String errorUserList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupUsersInvitedCallback callback = zim.groupUsersInvitedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray userListJson = getJsonArray(userList);
                JSONArray errorUserListJson = getJsonArray(errorUserList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMGroupMemberInfo> zimUserInfoList = getZIMGroupMemberInfoListFromJson(userListJson);
                    ArrayList<ZIMErrorUserInfo> zimErrorUserInfoList = getZIMErrorUserInfoListFromJson(errorUserListJson);
                    callback.onGroupUsersInvited(groupID, zimUserInfoList, zimErrorUserInfoList, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupUsersInvited] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupUsersInvited] error");
                } finally {
                    zim.groupUsersInvitedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * User IDs arrive as a ready ArrayList while only the failures are JSON; the map is named
     * groupMemberKickedoutCallbacks.
     */
    public static void onGroupMemberKickedout(final long handle, final String groupID, final ArrayList<String> userIDs, final String errorUserList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberKickedCallback callback = zim.groupMemberKickedoutCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray errorUserListJson = getJsonArray(errorUserList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMErrorUserInfo> zimErrorUserInfoList = getZIMErrorUserInfoListFromJson(errorUserListJson);
                    callback.onGroupMemberKicked(groupID, userIDs, zimErrorUserInfoList, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupMemberKickedout] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupMemberKickedout] error");
                } finally {
                    zim.groupMemberKickedoutCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * The new owner's ID is passed straight through to the callback.
     */
    public static void onGroupOwnerTransferred(final long handle, final String groupID, final String userID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupOwnerTransferredCallback callback = zim.groupOwnerTransferredCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupOwnerTransferred(groupID, userID, error);
                zim.groupOwnerTransferredCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * The new name is echoed as received.
     */
    public static void onGroupNameUpdated(final long handle, final String groupID, final String groupName, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupNameUpdatedCallback callback = zim.groupNameUpdatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupNameUpdated(groupID, groupName, error);
                zim.groupNameUpdatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * The new notice is echoed as received.
     */
    public static void onGroupNoticeUpdated(final long handle, final String groupID, final String groupNotice, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupNoticeUpdatedCallback callback = zim.groupNoticeUpdatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupNoticeUpdated(groupID, groupNotice, error);
                zim.groupNoticeUpdatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Unlike onGroupJoined, the group info is assembled from separate arguments; only the
     * attributes come as JSON, an array of key and value objects.
     */
    public static void onGroupInfoQueried(final long handle, final String groupID, final String groupName, final String groupNotice, final String groupAttributesJson, final int status, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupInfoQueriedCallback callback = zim.groupInfoQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ZIMGroupFullInfo groupFullInfo = new ZIMGroupFullInfo();
                    groupFullInfo.baseInfo = new ZIMGroupInfo();
                    groupFullInfo.baseInfo.groupID = groupID;
                    groupFullInfo.baseInfo.groupName = groupName;
                    groupFullInfo.groupNotice = groupNotice;

                    // The notification status int is mapped to its enum before the attributes are
                    // parsed, so an attribute parse error discards the whole info.
                    groupFullInfo.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(status);
                    JSONArray groupAttributesArray = getJsonArray(groupAttributesJson);
                    groupFullInfo.groupAttributes = getZIMAttributesFromJson(groupAttributesArray);
                    callback.onGroupInfoQueried(groupFullInfo, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupInfoQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupInfoQueried] error");
                } finally {
                    zim.groupInfoQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Failed keys arrive as an ArrayList and are handed on unchanged.
     */
    public static void onGroupAttributesOperated(final long handle, final String groupID, final ArrayList<String> errorKeys, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupAttributesOperatedCallback callback = zim.groupAttributesOperatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupAttributesOperated(groupID, errorKeys, error);
                zim.groupAttributesOperatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * Same key and value array format as the room attribute query; an empty or malformed array
     * gives an empty map.
     */
    public static void onGroupAttributesQueried(final long handle, final String groupID, final String groupAttributesList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupAttributesQueriedCallback callback = zim.groupAttributesQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray groupAttributesListJson = getJsonArray(groupAttributesList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);

                    HashMap<String, String> zimAttributes = getZIMAttributesFromJson(groupAttributesListJson);
                    callback.onGroupAttributesQueried(groupID, zimAttributes, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupAttributesQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupAttributesQueried] error");
                } finally {
                    zim.groupAttributesQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * The nickname is echoed back as received with the group and user IDs.
     */
    public static void onGroupMemberNicknameUpdated(final long handle, final String groupID, final String userID, final String nickname, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberNicknameUpdatedCallback callback = zim.groupMemberNicknameUpdatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupMemberNicknameUpdated(groupID, userID, nickname, error);
                zim.groupMemberNicknameUpdatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * The role stays a raw int, matching setGroupMemberRole.
     */
    public static void onGroupMemberRoleUpdated(final long handle, final String groupID, final String userID, final int role, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberRoleUpdatedCallback callback = zim.groupMemberRoleUpdatedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                ZIMError error = new ZIMError();
                error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                error.setMessage(errorMessage);
                callback.onGroupMemberRoleUpdated(groupID, userID, role, error);
                zim.groupMemberRoleUpdatedCallbacks.remove(callbackID);
            }
        });
    }

    /**
     * A single JSON object is parsed; an object lacking "role" fails the whole reply.
     */
    public static void onGroupMemberInfoQueried(final long handle, final String userInfo, final String groupID, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberInfoQueriedCallback callback = zim.groupMemberInfoQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONObject userInfoJson = getJsonObject(userInfo);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ZIMGroupMemberInfo zimUserInfo = getZIMGroupMemberInfoFromJson(userInfoJson);
                    callback.onGroupMemberInfoQueried(groupID, zimUserInfo, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupMemberInfoQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupMemberInfoQueried] error");
                } finally {
                    zim.groupMemberInfoQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Each group element is read with defaults for missing keys, so this parse fails only on
     * non-object elements.
     */
    public static void onGroupListQueried(final long handle, final String groupInfoList, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupListQueriedCallback callback = zim.groupListQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray groupListJson = getJsonArray(groupInfoList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMGroup> zimGroupList = getZIMGroupInfoListFromJson(groupListJson);
                    callback.onGroupListQueried(zimGroupList, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupListQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupListQueried] error");
                } finally {
                    zim.groupListQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * The int paging flag is returned unchanged for the next queryGroupMemberList call.
     */
    public static void onGroupMemberListQueried(final long handle, final String groupID, final String groupMemberInfoList, final int nextFlag, final int errorCode, final String errorMessage, final int callbackID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim == null) {
                    return;
                }
                ZIMGroupMemberListQueriedCallback callback = zim.groupMemberListQueriedCallbacks.get(callbackID);
                if (callback == null) {
                    return;
                }
                JSONArray groupMemberListJson = getJsonArray(groupMemberInfoList);
                try {
                    ZIMError error = new ZIMError();
                    error.setCode(ZIMErrorCode.getZIMErrorCode(errorCode));
                    error.setMessage(errorMessage);
                    ArrayList<ZIMGroupMemberInfo> zimGroupMemberList = getZIMGroupMemberInfoListFromJson(groupMemberListJson);
                    callback.onGroupMemberListQueried(groupID, zimGroupMemberList, nextFlag, error);
                } catch (Exception e) {
                    Log.e("ZIM", "[onGroupMemberListQueried] Can not parse the info!");
                    throw new RuntimeException("[ZIM] [onGroupMemberListQueried] error");
                } finally {
                    zim.groupMemberListQueriedCallbacks.remove(callbackID);
                }
            }
        });
    }

    /**
     * Both JSON strings are parsed inside the try; the operated info must contain an
     * "operatedUserInfo" object with a "role", otherwise the event fails with a RuntimeException.
     */
    public static void onGroupStateChangedEvent(final long handle, int state, int event, final String operatedInfo, final String groupFullInfo) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimGroupOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);
                        JSONObject groupFullInfoJson = getJsonObject(groupFullInfo);
                        ZIMGroupFullInfo zimGroupFullInfo = getZIMGroupFullInfoFromJson(groupFullInfoJson);
                        eventHandler.onGroupStateChanged(zim, ZIMGroupState.getZIMGroupState(state), ZIMGroupEvent.getZIMGroupEvent(event), zimGroupOperatedInfo, zimGroupFullInfo);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupStateChangedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupStateChangedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Only the operated info is JSON; a malformed operatedInfo string becomes an empty object and
     * then fails at the missing "operatedUserInfo" key.
     */
    public static void onGroupNameUpdatedEvent(final long handle, final String groupName, final String operatedInfo, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimGroupOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);

                        eventHandler.onGroupNameUpdated(zim, groupName, zimGroupOperatedInfo, groupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupNameUpdatedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupNameUpdatedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Same parsing as onGroupNameUpdatedEvent, with the notice instead of the name.
     */
    public static void onGroupNoticeUpdatedEvent(final long handle, final String groupNotice, final String operatedInfo, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimGroupOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);

                        eventHandler.onGroupNoticeUpdated(zim, groupNotice, zimGroupOperatedInfo, groupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupNoticeUpdatedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupNoticeUpdatedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Set and deleted attributes arrive as two separate JSON arrays and are split into two update
     * infos with fixed actions.
     */
    public static void onGroupAttributesUpdatedEvent(final long handle, final String updateInfoList, final String deleteInfoList, final String operatedInfo, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimGroupOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);
                        HashMap<String, String> updateAttributes = getZIMAttributesFromJson(getJsonArray(updateInfoList));
                        HashMap<String, String> deleteAttributes = getZIMAttributesFromJson(getJsonArray(deleteInfoList));
                        ZIMGroupAttributesUpdateInfo updatedInfo = new ZIMGroupAttributesUpdateInfo();
                        // Updates are always listed before deletions.
                        updatedInfo.action = ZIMGroupAttributesUpdateAction.SET;
                        updatedInfo.groupAttributes = updateAttributes;
                        ZIMGroupAttributesUpdateInfo deletedInfo = new ZIMGroupAttributesUpdateInfo();
                        deletedInfo.action = ZIMGroupAttributesUpdateAction.DELETE;
                        deletedInfo.groupAttributes = deleteAttributes;
                        ArrayList<ZIMGroupAttributesUpdateInfo> infoList = new ArrayList<>();
                        // Empty halves are left out. For example, one updated key and no deleted
                        // keys gives a list holding only the SET entry, and when both are empty
                        // the handler still gets called with an empty list.
                        if (updatedInfo.groupAttributes.size() > 0) {
                            infoList.add(updatedInfo);
                        }
                        if (deletedInfo.groupAttributes.size() > 0) {
                            infoList.add(deletedInfo);
                        }

                        eventHandler.onGroupAttributesUpdated(zim, infoList, zimGroupOperatedInfo, groupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupAttributesUpdatedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupAttributesUpdatedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Members arrive as a JSON array and the state and event ints are mapped to enums just before
     * the call.
     */
    public static void onGroupMemberStateChangedEvent(final long handle, final String userInfo, int state, int event, final String operatedInfo, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONArray userInfoJson = getJsonArray(userInfo);
                        ArrayList<ZIMGroupMemberInfo> zimUserInfoList = getZIMGroupMemberInfoListFromJson(userInfoJson);
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);
                        eventHandler.onGroupMemberStateChanged(zim, ZIMGroupMemberState.getZIMGroupMemberState(state), ZIMGroupMemberEvent.getZIMGroupMemberEvent(event), zimUserInfoList, zimOperatedInfo, groupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupMemberStateChangedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupMemberStateChangedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Same parsing as the member state event, without state or event.
     */
    public static void onGroupMemberInfoUpdatedEvent(final long handle, final String userInfo, final String operatedInfo, final String groupID) {
        ZIMImpl.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ZIMImpl zim = ZIMImpl.getInstance(handle);
                if (zim != null) {
                    ZIMEventHandler eventHandler = zim.eventHandler;
                    if (eventHandler == null) {
                        return;
                    }
                    try {
                        JSONArray userInfoJson = getJsonArray(userInfo);
                        ArrayList<ZIMGroupMemberInfo> zimUserInfoList = getZIMGroupMemberInfoListFromJson(userInfoJson);
                        JSONObject operatedInfoJson = getJsonObject(operatedInfo);
                        ZIMGroupOperatedInfo zimOperatedInfo = getZIMGroupOperatedInfoFromJson(operatedInfoJson);
                        eventHandler.onGroupMemberInfoUpdated(zim, zimUserInfoList, zimOperatedInfo, groupID);
                    } catch (JSONException e) {
                        Log.e("ZIM", "[onGroupMemberInfoUpdatedEvent] Can not parse the user info!");
                        throw new RuntimeException("[ZIM] [onGroupMemberInfoUpdatedEvent] error");
                    }
                }
            }
        });
    }

    /**
     * Malformed JSON text is turned into an empty object rather than an exception, so callers fail
     * later on required keys or succeed with absent optional ones.
     */
    private static JSONObject getJsonObject(String param) {
        try {
            return new JSONObject(param);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Malformed text gives an empty array, so list conversions then return empty lists without
     * error.
     */
    private static JSONArray getJsonArray(String param) {
        try {
            return new JSONArray(param);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * A missing key gives null instead of an exception; present non-string values are coerced to
     * text by org.json.
     */
    private static String getJsonString(JSONObject objectJson, String key) {
        try {
            return objectJson.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keys repeated in the array overwrite earlier ones, so two elements with the key "a" and
     * values "1" then "2" leave {a=2}. Both "key" and "value" are required in every element.
     */
    private static HashMap<String, String> getZIMAttributesFromJson(JSONArray attributesList) throws JSONException {
        HashMap<String, String> zimAttributes = new HashMap<>();
        for (int i = 0; i < attributesList.length(); i++) {
            JSONObject object = attributesList.getJSONObject(i);
            String key = object.getString("key");
            String value = object.getString("value");
            zimAttributes.put(key, value);
        }
        return zimAttributes;
    }

    /**
     * Header fields are required and throw JSONException when missing, while file fields default
     * to null or 0. The message class is chosen from the type, and values are written into private
     * fields by reflection at the class depth where each field is declared.
     */
    private static ZIMMediaMessage getZIMMediaMessageFromJson(JSONObject messageJson) throws JSONException {
        int typeValue = messageJson.getInt("type");
        long messageID = messageJson.getLong("messageID");
        long timestamp = messageJson.getLong("timestamp");
        String senderUserID = getJsonString(messageJson, "senderUserID");

        long orderKey = messageJson.getLong("orderKey");
        long conversationSeq = messageJson.getLong("conversationSeq");
        int direction = messageJson.getInt("direction");
        long localMessageID = messageJson.getLong("localMessageID");
        int conversationType = messageJson.getInt("conversationType");
        int sentStatus = messageJson.getInt("sentStatus");
        String conversationID = getJsonString(messageJson, "conversationID");

        String fileLocalPath = getJsonString(messageJson, "fileLocalPath");
        String fileUID = getJsonString(messageJson, "fileUid");
        String fileDownloadUrl = getJsonString(messageJson, "fileUrl");
        String fileName = getJsonString(messageJson, "fileName");
        int fileSize = getJsonInt(messageJson, "fileSize");
        ZIMMessageType type = ZIMMessageType.getZIMMessageType(typeValue);
        // A raw type of -1 yields null, which list conversion drops.
        if (typeValue == -1) return null;
        // Only IMAGE, FILE, AUDIO, VIDEO and UNKNOWN build an object; any other type leaves the
        // switch and returns null.
        switch (type) {
            case IMAGE:
                ZIMImageMessage imageMessage = new ZIMImageMessage(fileLocalPath);
                // File fields are set one level up from the concrete message class, and header
                // fields two levels up, matching where each field is declared; a wrong depth only
                // logs an error and leaves the field unset.
                setPrivateParam(imageMessage, "fileUID", fileUID);
                imageMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(imageMessage, "fileName", fileName);
                // fileSize is an int, so this picks the int overload, which writes with setInt.
                setPrivateParam(imageMessage, "fileSize", fileSize);
                String thumbnailDownloadUrl = getJsonString(messageJson, "thumbnailImageUrl");
                imageMessage.setThumbnailDownloadUrl(thumbnailDownloadUrl);
                String originalImageDownloadUrl = getJsonString(messageJson, "largeImageURL");
                imageMessage.setLargeImageDownloadUrl(originalImageDownloadUrl);

                // setSuperClassPrivateParam has only the Object form, so the long is boxed and
                // reflection unwraps it into the primitive field.
                setSuperClassPrivateParam(imageMessage, "messageID", messageID);
                setSuperClassPrivateParam(imageMessage, "type", type);
                setSuperClassPrivateParam(imageMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(imageMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(imageMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(imageMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(imageMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(imageMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(imageMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(imageMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(imageMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                setSuperClassPrivateParam(imageMessage, "conversationID", conversationID);
                return imageMessage;
            case FILE:
                ZIMFileMessage fileMessage = new ZIMFileMessage(fileLocalPath);
                setPrivateParam(fileMessage, "fileUID", fileUID);
                fileMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(fileMessage, "fileName", fileName);
                setPrivateParam(fileMessage, "fileSize", fileSize);

                setSuperClassPrivateParam(fileMessage, "messageID", messageID);
                setSuperClassPrivateParam(fileMessage, "type", type);
                setSuperClassPrivateParam(fileMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(fileMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(fileMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(fileMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(fileMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(fileMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(fileMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(fileMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(fileMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                setSuperClassPrivateParam(fileMessage, "conversationID", conversationID);
                return fileMessage;
            case AUDIO:
                // Duration is read as an int defaulting to 0 and then widened to long for the
                // constructor.
                long audioMediaDuration = getJsonInt(messageJson, "mediaDuration");
                ZIMAudioMessage audioMessage = new ZIMAudioMessage(fileLocalPath, audioMediaDuration);
                setPrivateParam(audioMessage, "fileUID", fileUID);
                audioMessage.setFileDownloadUrl(fileDownloadUrl);
                setPrivateParam(audioMessage, "fileName", fileName);
                setPrivateParam(audioMessage, "fileSize", fileSize);

                setSuperClassPrivateParam(audioMessage, "messageID", messageID);
                setSuperClassPrivateParam(audioMessage, "type", type);
                setSuperClassPrivateParam(audioMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(audioMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(audioMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(audioMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(audioMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(audioMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(audioMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(audioMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(audioMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                setSuperClassPrivateParam(audioMessage, "conversationID", conversationID);
                return audioMessage;
            case VIDEO:
                long videoMediaDuration = getJsonInt(messageJson, "mediaDuration");
                ZIMVideoMessage videoMessage = new ZIMVideoMessage(fileLocalPath, videoMediaDuration);
                setPrivateParam(videoMessage, "fileUID", fileUID);
                videoMessage.setFileDownloadUrl(fileDownloadUrl);
                String videoFirstFrameLocalPath = getJsonString(messageJson, "videoFirstFrameLocalPath");
                String videoFirstFrameDownloadUrl = getJsonString(messageJson, "videoFirstFrameDownloadUrl");
                // The first-frame fields are set on the video class itself rather than on a
                // parent, so this helper reads the object's own class.
                setCurrentPrivateParam(videoMessage, "videoFirstFrameLocalPath", videoFirstFrameLocalPath);
                setCurrentPrivateParam(videoMessage, "videoFirstFrameDownloadUrl", videoFirstFrameDownloadUrl);
                setPrivateParam(videoMessage, "fileName", fileName);
                setPrivateParam(videoMessage, "fileSize", fileSize);

                setSuperClassPrivateParam(videoMessage, "messageID", messageID);
                setSuperClassPrivateParam(videoMessage, "type", type);
                setSuperClassPrivateParam(videoMessage, "senderUserID", senderUserID);
                setSuperClassPrivateParam(videoMessage, "timestamp", timestamp);
                setSuperClassPrivateParam(videoMessage, "localMessageID", localMessageID);
                setSuperClassPrivateParam(videoMessage, "conversationID", conversationID);
                setSuperClassPrivateParam(videoMessage, "conversationSeq", conversationSeq);
                setSuperClassPrivateParam(videoMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setSuperClassPrivateParam(videoMessage, "orderKey", orderKey);
                setSuperClassPrivateParam(videoMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setSuperClassPrivateParam(videoMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                setSuperClassPrivateParam(videoMessage, "conversationID", conversationID);


                return videoMessage;
            case UNKNOWN:
                // The base media class is the object itself here, so every depth is one level
                // shallower than in the subclass cases: file fields on the own class and header
                // fields one level up.
                ZIMMediaMessage baseMessage = new ZIMMediaMessage(ZIMMessageType.UNKNOWN, fileLocalPath);
                setCurrentPrivateParam(baseMessage, "fileUID", fileUID);
                baseMessage.setFileDownloadUrl(fileDownloadUrl);
                setCurrentPrivateParam(baseMessage, "fileName", fileName);
                setCurrentPrivateParam(baseMessage, "fileSize", fileSize);

                setPrivateParam(baseMessage, "messageID", messageID);
                setPrivateParam(baseMessage, "type", type);
                setPrivateParam(baseMessage, "senderUserID", senderUserID);
                setPrivateParam(baseMessage, "timestamp", timestamp);
                setPrivateParam(baseMessage, "localMessageID", localMessageID);
                setPrivateParam(baseMessage, "conversationID", conversationID);
                setPrivateParam(baseMessage, "conversationSeq", conversationSeq);
                setPrivateParam(baseMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(baseMessage, "orderKey", orderKey);
                setPrivateParam(baseMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(baseMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return baseMessage;
        }
        return null;
    }

    /**
     * Builds a typed message from one JSON object. Header keys are required, while "message" and
     * "commandMessage" are optional and only used by the matching types. Types other than the four
     * handled here are passed on to the media parser.
     */
    private static ZIMMessage getZIMMessageFromJson(JSONObject messageJson) throws JSONException {
        int typeValue = messageJson.getInt("type");
        long messageID = messageJson.getLong("messageID");
        long timestamp = messageJson.getLong("timestamp");
        String senderUserID = getJsonString(messageJson, "senderUserID");

        long orderKey = messageJson.getLong("orderKey");
        long conversationSeq = messageJson.getLong("conversationSeq");
        int direction = messageJson.getInt("direction");
        long localMessageID = messageJson.getLong("localMessageID");
        int conversationType = messageJson.getInt("conversationType");
        int sentStatus = messageJson.getInt("sentStatus");
        String conversationID = getJsonString(messageJson, "conversationID");

        String message = getJsonString(messageJson, "message");
        String encodedMessage = getJsonString(messageJson, "commandMessage");
        // Checked before the enum lookup; a type of -1 returns null and the message is skipped by
        // getZIMMessageListFromJson.
        if (typeValue == -1) return null;
        ZIMMessageType type = ZIMMessageType.getZIMMessageType(typeValue);
        switch (type) {
            case UNKNOWN:
                ZIMMessage baseMessage = new ZIMMessage(ZIMMessageType.UNKNOWN);
                // The plain ZIMMessage holds the header fields itself, so they are set on its own
                // class; a long value is boxed and goes through the Object overload.
                setCurrentPrivateParam(baseMessage, "messageID", messageID);
                setCurrentPrivateParam(baseMessage, "type", type);
                setCurrentPrivateParam(baseMessage, "senderUserID", senderUserID);
                setCurrentPrivateParam(baseMessage, "timestamp", timestamp);
                setCurrentPrivateParam(baseMessage, "localMessageID", localMessageID);
                setCurrentPrivateParam(baseMessage, "conversationID", conversationID);
                setCurrentPrivateParam(baseMessage, "conversationSeq", conversationSeq);
                setCurrentPrivateParam(baseMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setCurrentPrivateParam(baseMessage, "orderKey", orderKey);
                setCurrentPrivateParam(baseMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setCurrentPrivateParam(baseMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return baseMessage;
            case TEXT:
                ZIMTextMessage textMessage = new ZIMTextMessage();
                textMessage.message = message;
                // Text, command and barrage messages inherit the header fields from their direct
                // parent, so one level up is used.
                setPrivateParam(textMessage, "messageID", messageID);
                setPrivateParam(textMessage, "type", type);
                setPrivateParam(textMessage, "senderUserID", senderUserID);
                setPrivateParam(textMessage, "timestamp", timestamp);
                setPrivateParam(textMessage, "localMessageID", localMessageID);
                setPrivateParam(textMessage, "conversationID", conversationID);
                setPrivateParam(textMessage, "conversationSeq", conversationSeq);
                setPrivateParam(textMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(textMessage, "orderKey", orderKey);
                setPrivateParam(textMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(textMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return textMessage;
            case COMMAND:
                ZIMCommandMessage commandMessage = new ZIMCommandMessage();
                // The command payload arrives as Base64 text in "commandMessage" and is decoded
                // with default flags into raw bytes.
                commandMessage.message = Base64.decode(encodedMessage, Base64.DEFAULT);
                setPrivateParam(commandMessage, "messageID", messageID);
                setPrivateParam(commandMessage, "type", type);
                setPrivateParam(commandMessage, "senderUserID", senderUserID);
                setPrivateParam(commandMessage, "timestamp", timestamp);
                setPrivateParam(commandMessage, "localMessageID", localMessageID);
                setPrivateParam(commandMessage, "conversationID", conversationID);
                setPrivateParam(commandMessage, "conversationSeq", conversationSeq);
                setPrivateParam(commandMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(commandMessage, "orderKey", orderKey);
                setPrivateParam(commandMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(commandMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));
                return commandMessage;
            case BARRAGE:
                ZIMBarrageMessage barrageMessage = new ZIMBarrageMessage();
                barrageMessage.message = message;
                setPrivateParam(barrageMessage, "messageID", messageID);
                setPrivateParam(barrageMessage, "type", type);
                setPrivateParam(barrageMessage, "senderUserID", senderUserID);
                setPrivateParam(barrageMessage, "timestamp", timestamp);
                setPrivateParam(barrageMessage, "localMessageID", localMessageID);
                setPrivateParam(barrageMessage, "conversationID", conversationID);
                setPrivateParam(barrageMessage, "conversationSeq", conversationSeq);
                setPrivateParam(barrageMessage, "conversationType", ZIMConversationType.getZIMConversationType(conversationType));
                setPrivateParam(barrageMessage, "orderKey", orderKey);
                setPrivateParam(barrageMessage, "direction", ZIMMessageDirection.getZIMMessageDirection(direction));
                setPrivateParam(barrageMessage, "sentStatus", ZIMMessageSentStatus.getZIMMessageSentStatus(sentStatus));

                return barrageMessage;
            // Every remaining type goes to the media parser, which re-reads the header keys and
            // returns null for types it does not handle, so such messages are dropped from lists.
            default:
                return getZIMMediaMessageFromJson(messageJson);
        }
    }

    /**
     * Elements that convert to null are skipped, so the result can be shorter than the array; a
     * single element that throws aborts the whole list.
     */
    private static ArrayList<ZIMMessage> getZIMMessageListFromJson(JSONArray messageListJson) throws JSONException {
        ArrayList<ZIMMessage> zimMessageList = new ArrayList<>();
        for (int i = 0; i < messageListJson.length(); i++) {
            JSONObject messageObject = messageListJson.getJSONObject(i);
            ZIMMessage zimMessage = getZIMMessageFromJson(messageObject);
            if (zimMessage != null)
                zimMessageList.add(zimMessage);
        }
        return zimMessageList;
    }

    /**
     * ID and name are optional, but type, unread count, order key, lastMessage and notification
     * status are required keys.
     */
    private static ZIMConversation getZIMConversationFromJson(JSONObject conversationJson) throws JSONException {
        ZIMConversation zimConversation = new ZIMConversation();
        zimConversation.conversationID = getJsonString(conversationJson, "conversationID");
        zimConversation.conversationName = getJsonString(conversationJson, "conversationName");
        zimConversation.type = ZIMConversationType.getZIMConversationType(conversationJson.getInt("type"));
        zimConversation.unreadMessageCount = conversationJson.getInt("unreadMessageCount");
        zimConversation.orderKey = conversationJson.getLong("orderKey");
        // The last message goes through the full message parser and may become null when its type
        // is -1.
        zimConversation.lastMessage = getZIMMessageFromJson(conversationJson.getJSONObject("lastMessage"));
        zimConversation.notificationStatus = ZIMConversationNotificationStatus.getZIMConversationNotificationStatus(conversationJson.getInt("notificationStatus"));
        return zimConversation;
    }

    /**
     * A change pairs an event int with a nested conversation object, both required.
     */
    private static ZIMConversationChangeInfo getZIMConversationChangeInfoFromJson(JSONObject conversationChangeInfoJson) throws JSONException {
        ZIMConversationChangeInfo zimConversationChangeInfo = new ZIMConversationChangeInfo();
        zimConversationChangeInfo.event = ZIMConversationEvent.getZIMConversationEvent(conversationChangeInfoJson.getInt("event"));
        zimConversationChangeInfo.conversation = getZIMConversationFromJson(conversationChangeInfoJson.getJSONObject("conversation"));
        return zimConversationChangeInfo;
    }

    /**
     * Converts in array order; unlike the message list, no element is dropped.
     */
    private static ArrayList<ZIMConversation> getZIMConversationArrayFromJson(JSONArray conversationListJson) throws JSONException {
        ArrayList<ZIMConversation> zimConversationList = new ArrayList<>();
        for (int i = 0; i < conversationListJson.length(); i++) {
            JSONObject conversationJson = conversationListJson.getJSONObject(i);
            ZIMConversation zimConversation = getZIMConversationFromJson(conversationJson);
            zimConversationList.add(zimConversation);
        }
        return zimConversationList;
    }

    /**
     * Each element must be a change object; one bad element fails the whole list.
     */
    private static ArrayList<ZIMConversationChangeInfo> getZIMConversationChangeInfoArrayFromJson(JSONArray conversationChangeInfoListJson) throws JSONException {
        ArrayList<ZIMConversationChangeInfo> zimConversationChangeInfoList = new ArrayList<>();
        for (int i = 0; i < conversationChangeInfoListJson.length(); i++) {
            JSONObject conversationChangeInfoJson = conversationChangeInfoListJson.getJSONObject(i);
            ZIMConversationChangeInfo zimConversationChangeInfo = getZIMConversationChangeInfoFromJson(conversationChangeInfoJson);
            zimConversationChangeInfoList.add(zimConversationChangeInfo);
        }
        return zimConversationChangeInfoList;
    }

    /**
     * Both fields are optional and become null when absent, so this conversion never throws for an
     * object element.
     */
    private static ZIMUserInfo getZIMUserInfoFromJson(JSONObject userInfoJson) throws JSONException {
        ZIMUserInfo zimUserInfo = new ZIMUserInfo();
        zimUserInfo.userID = getJsonString(userInfoJson, "userID");
        zimUserInfo.userName = getJsonString(userInfoJson, "userName");
        return zimUserInfo;
    }

    /**
     * Returns an empty list for an empty array, which is what malformed text turns into via
     * getJsonArray.
     */
    private static ArrayList<ZIMUserInfo> getZIMUserInfoListFromJson(JSONArray userInfoListJson) throws JSONException {
        ArrayList<ZIMUserInfo> zimUserInfoList = new ArrayList<>();
        for (int i = 0; i < userInfoListJson.length(); i++) {
            JSONObject userInfoJson = userInfoListJson.getJSONObject(i);
            ZIMUserInfo zimUserInfo = getZIMUserInfoFromJson(userInfoJson);
            zimUserInfoList.add(zimUserInfo);
        }
        return zimUserInfoList;
    }

    /**
     * The required "status" key maps to the notification status. Attributes are stored as a string
     * inside the object holding a JSON array of key and value pairs, so they are parsed a second
     * time; malformed inner text gives an empty map.
     */
    private static ZIMGroupFullInfo getZIMGroupFullInfoFromJson(JSONObject groupFullInfoJson) throws JSONException {
        ZIMGroupFullInfo zimGroupFullInfo = new ZIMGroupFullInfo();
        zimGroupFullInfo.baseInfo = new ZIMGroupInfo();
        zimGroupFullInfo.baseInfo.groupID = getJsonString(groupFullInfoJson, "groupID");
        zimGroupFullInfo.baseInfo.groupName = getJsonString(groupFullInfoJson, "groupName");
        zimGroupFullInfo.groupNotice = getJsonString(groupFullInfoJson, "groupNotice");
        int groupMessageNotificationStatus = groupFullInfoJson.getInt("status");
        zimGroupFullInfo.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(groupMessageNotificationStatus);
        String attributesListStr = getJsonString(groupFullInfoJson, "groupAttributes");
        JSONArray attributesListJson = getJsonArray(attributesListStr);
        HashMap<String, String> zimAttributes = new HashMap<>();
        for (int i = 0; i < attributesListJson.length(); i++) {
            JSONObject object = attributesListJson.getJSONObject(i);
            String key = object.getString("key");
            String value = object.getString("value");
            zimAttributes.put(key, value);
        }
        zimGroupFullInfo.groupAttributes = zimAttributes;
        return zimGroupFullInfo;
    }

    /**
     * The JSON key "nickname" fills memberNickname, and "role" is the only required key.
     */
    private static ZIMGroupMemberInfo getZIMGroupMemberInfoFromJson(JSONObject userInfoJson) throws JSONException {
        ZIMGroupMemberInfo zimGroupMemberInfo = new ZIMGroupMemberInfo();
        zimGroupMemberInfo.userID = getJsonString(userInfoJson, "userID");
        zimGroupMemberInfo.userName = getJsonString(userInfoJson, "userName");
        zimGroupMemberInfo.memberNickname = getJsonString(userInfoJson, "nickname");
        zimGroupMemberInfo.memberRole = userInfoJson.getInt("role");
        return zimGroupMemberInfo;
    }

    /**
     * Used for both member lists and member events; a missing role in any element fails the whole
     * list.
     */
    private static ArrayList<ZIMGroupMemberInfo> getZIMGroupMemberInfoListFromJson(JSONArray userInfoListJson) throws JSONException {
        ArrayList<ZIMGroupMemberInfo> zimUserInfoList = new ArrayList<>();
        for (int i = 0; i < userInfoListJson.length(); i++) {
            JSONObject userJSON = userInfoListJson.getJSONObject(i);
            ZIMGroupMemberInfo zimUserInfo = getZIMGroupMemberInfoFromJson(userJSON);
            zimUserInfoList.add(zimUserInfo);
        }
        return zimUserInfoList;
    }

    /**
     * The reason is a required int passed on unmapped; the user ID is optional.
     */
    private static ZIMErrorUserInfo getZIMErrorUserInfoFromJson(JSONObject errorUserInfoJson) throws JSONException {
        ZIMErrorUserInfo zimErrorUserInfo = new ZIMErrorUserInfo();
        zimErrorUserInfo.userID = getJsonString(errorUserInfoJson, "userID");
        zimErrorUserInfo.reason = errorUserInfoJson.getInt("reason");
        return zimErrorUserInfo;
    }

    private static ArrayList<ZIMErrorUserInfo> getZIMErrorUserInfoListFromJson(JSONArray errorUserInfoListJson) throws JSONException {
        ArrayList<ZIMErrorUserInfo> zimErrorUserInfoList = new ArrayList<>();
        for (int i = 0; i < errorUserInfoListJson.length(); i++) {
            JSONObject userJson = errorUserInfoListJson.getJSONObject(i);
            ZIMErrorUserInfo zimUserInfo = getZIMErrorUserInfoFromJson(userJson);
            zimErrorUserInfoList.add(zimUserInfo);
        }
        return zimErrorUserInfoList;
    }

    private static ArrayList<ZIMGroupAttributesUpdateInfo> getZIMGroupAttributesUpdateInfoListFromJson(JSONArray attributesListJson) throws JSONException {
        ArrayList<ZIMGroupAttributesUpdateInfo> zimGroupAttributesUpdateInfoList = new ArrayList<>();
        for (int i = 0; i < attributesListJson.length(); i++) {
            JSONObject infoJson = attributesListJson.getJSONObject(i);

            ZIMGroupAttributesUpdateInfo info = new ZIMGroupAttributesUpdateInfo();
            info.action = ZIMGroupAttributesUpdateAction.getZIMGroupAttributesUpdateAction(infoJson.getInt("action"));
            info.groupAttributes = getZIMAttributesFromJson(infoJson.getJSONArray("groupAttributes"));
        }
        return zimGroupAttributesUpdateInfoList;
    }

    /**
     * The operator is read as a group member object, so it needs its own "role" key in turn.
     */
    private static ZIMGroupOperatedInfo getZIMGroupOperatedInfoFromJson(JSONObject operatedInfoJson) throws JSONException {
        ZIMGroupOperatedInfo zimGroupOperatedInfo = new ZIMGroupOperatedInfo();
        zimGroupOperatedInfo.operatedUserInfo = getZIMGroupMemberInfoFromJson(operatedInfoJson.getJSONObject("operatedUserInfo"));
        return zimGroupOperatedInfo;
    }

    /**
     * Missing keys take defaults: statusInfo 0 and null ID and name. baseInfo is not assigned
     * here, so it has to exist after ZIMGroup's construction.
     */
    private static ArrayList<ZIMGroup> getZIMGroupInfoListFromJson(JSONArray groupInfoListJson) throws JSONException {
        ArrayList<ZIMGroup> zimGroupInfoList = new ArrayList<>();
        for (int i = 0; i < groupInfoListJson.length(); i++) {
            JSONObject groupJson = groupInfoListJson.getJSONObject(i);
            ZIMGroup zimGroupInfo = new ZIMGroup();

            int statusInfo = getJsonInt(groupJson, "statusInfo");
            zimGroupInfo.notificationStatus = ZIMGroupMessageNotificationStatus.getZIMGroupMessageNotificationStatus(statusInfo);
            zimGroupInfo.baseInfo.groupName = getJsonString(groupJson, "groupName");
            zimGroupInfo.baseInfo.groupID = getJsonString(groupJson, "groupID");
            zimGroupInfoList.add(zimGroupInfo);
        }
        return zimGroupInfoList;
    }

    /**
     * Returns 0 for a missing or non-numeric key, which makes 0 indistinguishable from an absent
     * value.
     */
    private static int getJsonInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Long counterpart of getJsonInt, returning 0L when the key is missing or not a number.
     */
    private static long getJsonLong(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getLong(key);
        } catch (JSONException e) {
            return 0L;
        }
    }

    /**
     * Each element needs an int "state" mapped to ZIMCallUserState, while the user ID may be
     * absent.
     */
    private static ArrayList<ZIMCallUserInfo> getZIMCallUserInfoListFromJson(JSONArray jsonArray) throws JSONException {
        ArrayList<ZIMCallUserInfo> zimCallUserInfoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject infoJson = jsonArray.getJSONObject(i);
            ZIMCallUserInfo callUserInfo = new ZIMCallUserInfo();
            callUserInfo.userID = getJsonString(infoJson, "userID");
            callUserInfo.state = ZIMCallUserState.getZIMCallUserState(infoJson.getInt("state"));
            zimCallUserInfoList.add(callUserInfo);
        }
        return zimCallUserInfoList;
    }

    // Sets a private field declared in the direct superclass of the object's class.
    private static void setPrivateParam(Object object, String paramName, Object param) {
        try {
            // Looks only at the direct superclass, not further up or at the object's own class, so
            // a field declared elsewhere raises NoSuchFieldException, which is logged and ignored.
            Class<?> superClass = object.getClass().getSuperclass();
            if (superClass != null) {
                Field field = superClass.getDeclaredField(paramName);
                field.setAccessible(true);
                // setAccessible lifts the private check; a value whose type does not fit the field
                // throws IllegalArgumentException, caught below.
                field.set(object, param);
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed write leaves the field at its default and
            // parsing carries on.
            Log.e("ZIM", "[setPrivateParam] " + e.getMessage());
        }
    }

    // Sets a private field declared in the object's own class.
    private static void setCurrentPrivateParam(Object object, String paramName, Object param) {
        try {
            Class<?> objectClass = object.getClass();
            if (objectClass != null) {
                // Only fields declared on the exact runtime class are found; inherited fields are
                // not visible to getDeclaredField.
                Field field = objectClass.getDeclaredField(paramName);
                field.setAccessible(true);
                field.set(object, param);
            }
        } catch (Exception e) {
            Log.e("ZIM", "[setCurrentPrivateParam] " + e.getMessage());
        }
    }

    // Sets a private field declared two levels up the class hierarchy.
    private static void setSuperClassPrivateParam(Object object, String paramName, Object param) {
        try {
            // A class only one level below Object gets null from the second getSuperclass and is
            // skipped silently.
            Class<?> superClass = object.getClass().getSuperclass().getSuperclass();
            if (superClass != null) {
                Field field = superClass.getDeclaredField(paramName);
                field.setAccessible(true);
                field.set(object, param);
            }
        } catch (Exception e) {
            Log.e("ZIM", "[setSuperClassPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Java picks this overload for int arguments such as fileSize, since an exact primitive match
     * beats boxing to Object.
     */
    private static void setCurrentPrivateParam(Object object, String paramName, int param) {
        try {
            Class<?> objectClass = object.getClass();
            if (objectClass != null) {
                Field field = objectClass.getDeclaredField(paramName);
                field.setAccessible(true);
                field.setInt(object, param);
            }
        } catch (Exception e) {
            Log.e("ZIM", "[setCurrentPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Chosen for int values; setInt can also widen the int into a long field.
     */
    private static void setPrivateParam(Object object, String paramName, int param) {
        try {
            Class<?> superClass = object.getClass().getSuperclass();
            if (superClass != null) {
                Field field = superClass.getDeclaredField(paramName);
                field.setAccessible(true);
                field.setInt(object, param);
            }
        } catch (Exception e) {
            Log.e("ZIM", "[setPrivateParam] " + e.getMessage());
        }
    }

    /**
     * Chosen for long arguments such as messageID and orderKey; setLong fails on an int field and
     * that error is only logged.
     */
    private static void setPrivateParam(Object object, String paramName, long param) {
        try {
            Class<?> superClass = object.getClass().getSuperclass();
            if (superClass != null) {
                Field field = superClass.getDeclaredField(paramName);
                field.setAccessible(true);
                field.setLong(object, param);
            }
        } catch (Exception e) {
            Log.e("ZIM", "[setPrivateParam] " + e.getMessage());
        }
    }
}

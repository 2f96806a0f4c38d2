package im.zego.zim;

import android.app.Application;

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
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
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
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.internal.ZIMImpl;

import java.util.HashMap;
import java.util.List;

/**
 * ZIM (Zego Instant Messaging) 类是整个 SDK 的核心入口。
 */
public abstract class ZIM {

    /**
     * 获取 SDK 版本号。
     *
     * @return 返回 SDK 当前版本号。
     */
    public static String getVersion() {
        // Static, so the version can be read before any ZIM instance exists. The value comes from
        // ZIMImpl.getVersion(), not from the BuildConfig constants.
        return ZIMImpl.getVersion();
    }

    /**
     * 创建 ZIM 对象实例。
     *
     * @param appID       Zego ZIM 项目的应用 ID。
     * @param application 安卓 Application。
     */
    public static ZIM create(long appID, Application application) {
        // ZIM is abstract and has no constructor of its own here, so this factory is the entry
        // point for getting an instance. ZIMImpl.createZIM builds the returned object. Whether
        // repeated calls return a new instance or the same one is decided there, not in this
        // class.
        return ZIMImpl.createZIM(appID, application);
    }

    /**
     * 销毁 ZIM 对象实例。
     */
    public abstract void destroy();

    /**
     * 配置日志。
     *
     * @param config 日志配置。
     */
    public static void setLogConfig(ZIMLogConfig config) {
        // Static and tied to no instance, so the log configuration can be set before create() is
        // called. The config is passed to ZIMImpl unchanged.
        ZIMImpl.setLogConfig(config);
    }

    /**
     * Sets the cache configuration. Like setLogConfig, this is static and tied to no ZIM instance,
     * so it can be called before create().
     */
    public static void setCacheConfig(ZIMCacheConfig config) {
        // The config is passed to ZIMImpl unchanged, so any checks on it, including for null,
        // happen inside ZIMImpl.
        ZIMImpl.setCacheConfig(config);
    }

    /**
     * 设置 ZIM 事件回调。
     *
     * @param handler 一个遵循 ZIMEventHandler 的对象，用于接收数据。
     */
    public abstract void setEventHandler(ZIMEventHandler handler);

    /******************************* Account API *************************************/
    /**
     * 登录。
     *
     * @param userInfo 用户信息，包括用户ID和用户名。
     * @param token    用户的鉴权 token。
     * @param callback 登录结果回调。
     */
    public abstract void login(ZIMUserInfo userInfo, String token, ZIMLoggedInCallback callback);

    /**
     * 上传 ZIM 日志。
     *
     * @param callback 日志上传结果回调。
     */
    public abstract void uploadLog(ZIMLogUploadedCallback callback);

    /**
     * 注销当前账户。
     */
    public abstract void logout();

    /**
     * 更新 token。
     *
     * @param token    更新后用户的鉴权 token。
     * @param callback 更新结果回调。
     */
    public abstract void renewToken(String token, ZIMTokenRenewedCallback callback);

    /**
     * 查询一个或多个用户的信息。
     *
     * @param userIDs  要查询的一个或多个用户的 ID。
     * @param callback 查询结果回调。
     */
    public abstract void queryUsersInfo(List<String> userIDs, ZIMUsersInfoQueriedCallback callback);

    /******************************* Conversation API *************************************/
    /**
     * 查询会话列表。
     *
     * @param config   查询会话列表的配置项。
     * @param callback 查询结果回调。
     */
    public abstract void queryConversationList(ZIMConversationQueryConfig config, ZIMConversationListQueriedCallback callback);

    /**
     * 删除指定会话。
     *
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param config           删除会话的配置项。
     * @param callback         删除指定会话的结果回调。
     */
    public abstract void deleteConversation(String conversationID, ZIMConversationType conversationType, ZIMConversationDeleteConfig config, ZIMConversationDeletedCallback callback);

    /**
     * 清空指定会话的未读消息数。
     *
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param callback         指定会话的未读消息数清零的结果回调。
     */
    public abstract void clearConversationUnreadMessageCount(String conversationID, ZIMConversationType conversationType, ZIMConversationUnreadMessageCountClearedCallback callback);

    /**
     * 设置或取消对某个会话及会话中消息的免打扰。
     *
     * @param status           会话消息免打扰状态。
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param callback         设置或取消对某个会话消息免打扰状态的结果回调。
     */
    public abstract void setConversationNotificationStatus(ZIMConversationNotificationStatus status, String conversationID, ZIMConversationType conversationType, ZIMConversationNotificationStatusSetCallback callback);

    /******************************* Message API *************************************/
    /**
     * 向特定用户发送单聊消息。
     *
     * @param message  要发送的单聊消息。
     * @param toUserID 消息的接受者 ID。
     * @param config   发送消息的配置项。
     * @param callback 消息发送结果回调。
     */
    public abstract void sendPeerMessage(ZIMMessage message, String toUserID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * 向房间内的所有用户发送房间消息。
     *
     * @param message  要发送的房间消息。
     * @param roomID   房间 ID。
     * @param config   发送消息的配置项。
     * @param callback 消息发送结果回调。
     */
    public abstract void sendRoomMessage(ZIMMessage message, String roomID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * 向群成员发送群组消息。
     *
     * @param message  要发送的群消息。
     * @param groupID  群 ID。
     * @param config   发送消息的配置项。
     * @param callback 消息发送结果回调。
     */
    public abstract void sendGroupMessage(ZIMMessage message, String groupID, ZIMMessageSendConfig config, ZIMMessageSentCallback callback);

    /**
     * 发送多媒体消息。
     *
     * @param message          要发送的多媒体消息。
     * @param targetID         消息的接受者 ID。单聊为对方的用户 ID，群组为群组 ID，房间为房间 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param config           发送消息的配置项。
     * @param callback         多媒体消息发送结果回调。
     */
    public abstract void sendMediaMessage(ZIMMediaMessage message, String targetID, ZIMConversationType conversationType, ZIMMessageSendConfig config, ZIMMediaMessageSentCallback callback);

    /**
     * 下载多媒体消息文件。
     *
     * @param message  多媒体消息。
     * @param fileType 文件类型。
     * @param callback 多媒体消息文件下载回调。
     */
    public abstract void downloadMediaFile(ZIMMediaMessage message, ZIMMediaFileType fileType, ZIMMediaDownloadedCallback callback);

    /**
     * 查询历史消息。
     *
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param config           查询历史消息的配置项。
     * @param callback         历史消息查询结果回调。
     */
    public abstract void queryHistoryMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageQueryConfig config, ZIMMessageQueriedCallback callback);

    /**
     * 删除消息。
     *
     * @param messages         要删除的消息列表。
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param config           删除消息的配置项。
     * @param callback         消息删除结果回调。
     */
    public abstract void deleteMessages(List<ZIMMessage> messages, String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback);

    /**
     * 清空会话中的所有消息。
     *
     * @param conversationID   会话 ID。房间会话的会话 ID 是房间 ID，群聊会话的会话 ID 是群 ID，单聊会话的会话 ID 是对方的用户 ID。
     * @param conversationType 会话类型。例如，群聊、单聊和房间。
     * @param config           删除所有消息的配置项。
     * @param callback         清空会话中所有消息的结果回调。
     */
    public abstract void deleteAllMessage(String conversationID, ZIMConversationType conversationType, ZIMMessageDeleteConfig config, ZIMMessageDeletedCallback callback);

    /******************************* Room API *************************************/
    /**
     * 创建并加入房间。
     *
     * @param roomInfo 房间信息。
     * @param callback 创建房间信息结果回调。
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomCreatedCallback callback);

    /**
     * 创建并加入房间。
     *
     * @param roomInfo 房间信息。
     * @param callback 创建房间信息结果回调。
     * @param config   高级配置项。
     */
    public abstract void createRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomCreatedCallback callback);

    /**
     * 加入房间。
     *
     * @param roomID   房间 ID。
     * @param callback 加入房间结果回调。
     */
    public abstract void joinRoom(String roomID, ZIMRoomJoinedCallback callback);

    /**
     * 进入房间。
     *
     * @param roomInfo 用于进入房间的房间信息。
     * @param config   高级配置项。
     * @param callback 进入房间结果回调。
     */
    public abstract void enterRoom(ZIMRoomInfo roomInfo, ZIMRoomAdvancedConfig config, ZIMRoomEnteredCallback callback);

    /**
     * 离开房间。
     *
     * @param roomID   房间 ID。
     * @param callback 离开房间结果回调。
     */
    public abstract void leaveRoom(String roomID, ZIMRoomLeftCallback callback);

    /**
     * 查询房间内成员。
     *
     * @param roomID   房间 ID。
     * @param config   查询房间成员的配置项。
     * @param callback 房间内成员查询回调。
     */
    public abstract void queryRoomMemberList(String roomID, ZIMRoomMemberQueryConfig config, ZIMRoomMemberQueriedCallback callback);

    /**
     * 查询某个房间内的成员数量。
     *
     * @param roomID   房间 ID。
     * @param callback 房间内成员数量查询回调。
     */
    public abstract void queryRoomOnlineMemberCount(String roomID, ZIMRoomOnlineMemberCountQueriedCallback callback);

    /**
     * 设置房间属性。
     * 操作结果在异步回调中返回。
     *
     * @param roomAttributes 房间属性。
     * @param roomID         房间 ID。
     * @param config         设置房间属性的配置项。
     * @param callback       设置房间属性结果回调。
     */
    public abstract void setRoomAttributes(HashMap<String, String> roomAttributes, String roomID, ZIMRoomAttributesSetConfig config, ZIMRoomAttributesOperatedCallback callback);

    /**
     * 通过传入指定的属性键列表来删除房间属性。
     * 操作结果在异步回调中返回。
     *
     * @param keys     要删除的房间属性的键。
     * @param roomID   房间 ID。
     * @param config   删除房间属性的配置项。
     * @param callback 删除房间属性结果回调。
     */
    public abstract void deleteRoomAttributes(List<String> keys, String roomID, ZIMRoomAttributesDeleteConfig config, ZIMRoomAttributesOperatedCallback callback);

    /**
     * 开启房间属性的批量操作。
     * 此接口和结束批量操作接口 endRoomAttributesBatchOperation 一起使用。
     *
     * @param roomID 房间 ID。
     * @param config 开始批量操作房间属性的配置项。
     */
    public abstract void beginRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperationConfig config);

    /**
     * 结束房间属性的批量操作。
     * 此接口和开始批量操作接口 beginRoomAttributesBatchOperation 一起使用。
     *
     * @param roomID   房间 ID。
     * @param callback 操作房间属性结果回调。
     */
    public abstract void endRoomAttributesBatchOperation(String roomID, ZIMRoomAttributesBatchOperatedCallback callback);

    /**
     * 查询所有房间属性列表。
     *
     * @param roomID   房间 ID。
     * @param callback 查询房间属性结果回调。
     */
    public abstract void queryRoomAllAttributes(String roomID, ZIMRoomAttributesQueriedCallback callback);

    /******************************* Group API *************************************/

    /**
     * 创建群组。
     *
     * @param groupInfo 要创建的群信息。
     * @param userIDs   群成员的用户 ID 列表。
     * @param callback  群组创建结果回调。
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupCreatedCallback callback);

    /**
     * 创建群组，并允许您在创建时设置群的高级配置。
     *
     * @param groupInfo 要创建的群信息。
     * @param userIDs   群成员的用户 ID 列表。
     * @param callback  群组创建结果回调。
     * @param config    群高级配置项。
     */
    public abstract void createGroup(ZIMGroupInfo groupInfo, List<String> userIDs, ZIMGroupAdvancedConfig config, ZIMGroupCreatedCallback callback);

    /**
     * 解散指定群组。
     *
     * @param groupID  群 ID。
     * @param callback 群组解散结果回调。
     */
    public abstract void dismissGroup(String groupID, ZIMGroupDismissedCallback callback);

    /**
     * 加入一个已有群。
     *
     * @param groupID  群 ID。
     * @param callback 加入某个群结果回调。
     */
    public abstract void joinGroup(String groupID, ZIMGroupJoinedCallback callback);

    /**
     * 离开一个已有群。
     *
     * @param groupID  群 ID。
     * @param callback 离开某个群结果回调。
     */
    public abstract void leaveGroup(String groupID, ZIMGroupLeftCallback callback);

    /**
     * 邀请用户加入群组。
     *
     * @param userIDs  被邀请用户的 ID。
     * @param groupID  群 ID。
     * @param callback 邀请结果回调。
     */
    public abstract void inviteUsersIntoGroup(List<String> userIDs, String groupID, ZIMGroupUsersInvitedCallback callback);

    /**
     * 将用户从群组中踢出。
     *
     * @param userIDs  要被踢出用户的 ID。
     * @param groupID  群 ID。
     * @param callback 将用户从某个群中踢出结果回调。
     */
    public abstract void kickGroupMembers(List<String> userIDs, String groupID, ZIMGroupMemberKickedCallback callback);

    /**
     * 转移群主身份至另一用户。
     *
     * @param userID   新群主的用户 ID。
     * @param groupID  群 ID。
     * @param callback 转移群主结果回调。
     */
    public abstract void transferGroupOwner(String userID, String groupID, ZIMGroupOwnerTransferredCallback callback);

    /**
     * 更新群名。
     *
     * @param groupName 群名。
     * @param groupID   群 ID。
     * @param callback  更新群名结果回调。
     */
    public abstract void updateGroupName(String groupName, String groupID, ZIMGroupNameUpdatedCallback callback);

    /**
     * 更新群公告。
     *
     * @param groupNotice 群公告。
     * @param groupID     群 ID。
     * @param callback    更新群公告结果回调。
     */
    public abstract void updateGroupNotice(String groupNotice, String groupID, ZIMGroupNoticeUpdatedCallback callback);

    /**
     * 查询群信息。
     *
     * @param groupID  群 ID。
     * @param callback 查询群信息结果回调。
     */
    public abstract void queryGroupInfo(String groupID, ZIMGroupInfoQueriedCallback callback);

    /**
     * 设置群属性。
     * 操作结果在异步回调中返回。
     *
     * @param groupAttributes 群属性。
     * @param groupID         群 ID。
     * @param callback        设置群属性结果回调。
     */
    public abstract void setGroupAttributes(HashMap<String, String> groupAttributes, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * 通过传入指定的属性键列表来删除群属性。
     * 操作结果在异步回调中返回。
     *
     * @param keys     要删除的群属性的键。
     * @param groupID  群 ID。
     * @param callback 删除群属性结果回调。
     */
    public abstract void deleteGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesOperatedCallback callback);

    /**
     * 查询群属性。
     *
     * @param keys     所查群属性的 key 列表。
     * @param groupID  群 ID。
     * @param callback 查询群属性结果回调。
     */
    public abstract void queryGroupAttributes(List<String> keys, String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * 查询所有群属性。
     *
     * @param groupID  群 ID。
     * @param callback 查询群属性结果回调。
     */
    public abstract void queryGroupAllAttributes(String groupID, ZIMGroupAttributesQueriedCallback callback);

    /**
     * 更改群成员的角色。
     *
     * @param userID   用户 ID。
     * @param groupID  群 ID。
     * @param role     目标角色。
     * @param callback 更改群成员角色结果回调。
     */
    public abstract void setGroupMemberRole(int role, String userID, String groupID, ZIMGroupMemberRoleUpdatedCallback callback);

    /**
     * 设置用户群昵称。
     *
     * @param userID        用户 ID。
     * @param groupMemberID 用户群昵称。
     * @param groupID       群 ID。
     * @param callback      设置用户群昵称结果回调。
     */
    public abstract void setGroupMemberNickname(String userID, String groupMemberID, String groupID, ZIMGroupMemberNicknameUpdatedCallback callback);

    /**
     * 查询群成员信息。
     *
     * @param userID   用户 ID。
     * @param groupID  群 ID。
     * @param callback 查询群成员信息结果回调。
     */
    public abstract void queryGroupMemberInfo(String userID, String groupID, ZIMGroupMemberInfoQueriedCallback callback);

    /**
     * 查询所有加入的群组列表。
     */
    public abstract void queryGroupList(ZIMGroupListQueriedCallback callback);

    /**
     * 获取某个群的群成员列表信息。
     *
     * @param groupID  群 ID。
     * @param config   查询群成员列表的配置项。
     * @param callback 查询群成员列表结果回调。
     */
    public abstract void queryGroupMemberList(String groupID, ZIMGroupMemberQueryConfig config, ZIMGroupMemberListQueriedCallback callback);

    /******************************* Call API *************************************/

    /**
     * 发起呼叫邀请。
     *
     * @param invitees 邀请列表
     * @param config   邀请配置
     */
    public abstract void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallInvitationSentCallback callback);

    /**
     * 取消呼叫邀请。
     *
     * @param invitees 取消邀请列表
     * @param callID   取消某些人邀请的呼叫邀请 ID
     */
    public abstract void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallCancelSentCallback callback);

    /**
     * 接受呼叫邀请。
     *
     * @param callID 呼叫邀请ID
     * @param config 接受呼叫邀请的配置项
     */
    public abstract void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallAcceptanceSentCallback callback);

    /**
     * 拒绝呼叫邀请。
     */
    public abstract void callReject(String callID, ZIMCallRejectConfig config, ZIMCallRejectionSentCallback callback);
}

/*
 * Exercises peer messaging between logged-in test users, covering delivery of text, command and
 * barrage messages, conversation bookkeeping, history paging, per-user deletion and media upload
 * and download. Each test starts asynchronous calls whose callbacks write into one-element arrays,
 * lists or small callback classes. It then calls idle() before asserting on what those callbacks
 * captured. Events pushed to a user are kept in that user's Recorder and looked up by name, such
 * as peerMessage, conversation and unread, with the callback arguments in args. The send, history
 * and conversations helpers wrap this call-then-idle pattern so each test reads as a plain
 * sequence of steps.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import im.zego.zim.callback.ZIMMediaDownloadedCallback;
import im.zego.zim.callback.ZIMMediaMessageSentCallback;
import im.zego.zim.entity.ZIMBarrageMessage;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMCommandMessage;
import im.zego.zim.entity.ZIMConversation;
import im.zego.zim.entity.ZIMConversationChangeInfo;
import im.zego.zim.entity.ZIMConversationDeleteConfig;
import im.zego.zim.entity.ZIMConversationQueryConfig;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMFileMessage;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageDeleteConfig;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.enums.ZIMConversationEvent;
import im.zego.zim.enums.ZIMConversationNotificationStatus;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMediaFileType;
import im.zego.zim.enums.ZIMMessageDirection;
import im.zego.zim.enums.ZIMMessageSentStatus;
import im.zego.zim.enums.ZIMMessageType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ZIMMessagingTest extends ZIMTestBase {

    /**
     * Each test gets its own Recorder per user, because JUnit 4 builds a fresh test instance for
     * every test method, so events recorded in one test never show up in another.
     */
    private final Recorder aliceEvents = new Recorder();
    private final Recorder bobEvents = new Recorder();

    /**
     * Returns the message the callback received rather than the argument, and later assertions
     * read its direction, status, IDs and sequence. The one-element arrays let the lambda store
     * results that this method reads after idle(). Success is asserted here, so callers use it
     * only for sends that are expected to succeed.
     */
    private ZIMMessage send(ZIM from, ZIMMessage message, String to) {
        ZIMMessage[] sent = new ZIMMessage[1];
        ZIMError[] result = new ZIMError[1];
        from.sendPeerMessage(message, to, null, (m, error) -> {
            sent[0] = m;
            result[0] = error;
        });
        idle();
        // If the callback had not run during idle(), result[0] would still be null, and this line
        // would throw a NullPointerException instead of failing the assertion.
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        return sent[0];
    }

    /**
     * Fetches one page of peer history for the given peer. With reverse false, a null next gives
     * the newest messages and a next goes toward older ones. With reverse true, it starts from the
     * oldest and goes toward newer ones. In both cases the page comes back in ascending order. The
     * callback's error is not checked, so callers judge the outcome only by the page's contents.
     */
    private List<ZIMMessage> history(ZIM zim, String peer, int count, boolean reverse, ZIMMessage next) {
        ZIMMessageQueryConfig config = new ZIMMessageQueryConfig();
        config.count = count;
        config.reverse = reverse;
        config.nextMessage = next;
        List<ZIMMessage> page = new ArrayList<>();
        zim.queryHistoryMessage(peer, ZIMConversationType.PEER, config, (id, type, list, error) -> page.addAll(list));
        idle();
        return page;
    }

    /**
     * Fetches one page of the conversation list. Passing the last conversation of a page as next
     * gives the following page, and paging past the end gives an empty page.
     */
    private List<ZIMConversation> conversations(ZIM zim, int count, ZIMConversation next) {
        ZIMConversationQueryConfig config = new ZIMConversationQueryConfig();
        config.count = count;
        config.nextConversation = next;
        List<ZIMConversation> page = new ArrayList<>();
        zim.queryConversationList(config, (list, error) -> page.addAll(list));
        idle();
        return page;
    }

    @Test
    public void textCommandAndBarrageReachThePeer() {
        ZIM alice = login("alice", aliceEvents);
        login("bob", bobEvents);
        ZIMMessage sent = send(alice, text("hello"), "bob");
        assertEquals(ZIMMessageDirection.SEND, sent.getDirection());
        assertEquals(ZIMMessageSentStatus.SUCCESS, sent.getSentStatus());
        assertEquals("bob", sent.getConversationID());
        assertEquals(ZIMConversationType.PEER, sent.getConversationType());
        assertTrue(sent.getMessageID() > 0 && sent.getOrderKey() > 0 && sent.getTimestamp() > 0);
        // The first message in a conversation with no earlier messages is given sequence 1.
        assertEquals(1, sent.getConversationSeq());

        ZIMCommandMessage command = new ZIMCommandMessage();
        command.message = new byte[] {0, 1, (byte) 0xff};
        send(alice, command, "bob");
        ZIMBarrageMessage barrage = new ZIMBarrageMessage();
        barrage.message = "wow";
        send(alice, barrage, "bob");

        // Each of the three sends raised one peerMessage event on bob, in send order. In each
        // event, args[0] is the list of delivered messages and args[1] is the sender's user ID.
        List<Event> received = bobEvents.named("peerMessage");
        assertEquals(3, received.size());
        // The receiver's copy is seen from the other side: its direction is RECEIVE and its
        // conversation ID is the sender's ID, because a peer conversation is keyed by the other
        // user.
        ZIMTextMessage first = (ZIMTextMessage) ((List<?>) received.get(0).args[0]).get(0);
        assertEquals("hello", first.message);
        assertEquals(ZIMMessageDirection.RECEIVE, first.getDirection());
        assertEquals("alice", first.getConversationID());
        assertEquals("alice", first.getSenderUserID());
        assertEquals("alice", received.get(0).args[1]);
        assertArrayEquals(command.message, ((ZIMCommandMessage) ((List<?>) received.get(1).args[0]).get(0)).message);
        assertEquals("wow", ((ZIMBarrageMessage) ((List<?>) received.get(2).args[0]).get(0)).message);
    }

    @Test
    public void sendingToAnUnknownUserFailsAndStoresNothing() {
        ZIM alice = login("alice", aliceEvents);
        ZIMError[] result = new ZIMError[1];
        ZIMMessage[] failed = new ZIMMessage[1];
        // The target never logged in. The callback still receives a message, marked FAILED, and
        // the checks below show that no conversation and no history entry are created for the
        // unknown ID.
        alice.sendPeerMessage(text("hi"), "ghost", null, (m, error) -> {
            failed[0] = m;
            result[0] = error;
        });
        idle();
        assertEquals(ZIMErrorCode.USER_DOES_NOT_EXIST, result[0].code);
        assertEquals(ZIMMessageSentStatus.FAILED, failed[0].getSentStatus());
        assertTrue(conversations(alice, 10, null).isEmpty());
        assertTrue(history(alice, "ghost", 10, false, null).isEmpty());
    }

    @Test
    public void conversationsTrackLastMessageUnreadCountsAndPages() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        login("carol", new Recorder());
        send(alice, text("one"), "bob");
        send(alice, text("two"), "bob");
        send(alice, text("to carol"), "carol");

        // bob's first conversation event ADDs the conversation with alice. The second send UPDATEs
        // it, and that update carries an unread count of 2, the name asserted below, and the
        // latest message as lastMessage.
        List<Event> changes = bobEvents.named("conversation");
        assertEquals(ZIMConversationEvent.ADDED, ((ZIMConversationChangeInfo) ((List<?>) changes.get(0).args[0]).get(0)).event);
        ZIMConversationChangeInfo second = (ZIMConversationChangeInfo) ((List<?>) changes.get(1).args[0]).get(0);
        assertEquals(ZIMConversationEvent.UPDATED, second.event);
        assertEquals(2, second.conversation.unreadMessageCount);
        assertEquals("name-alice", second.conversation.conversationName);
        assertEquals("two", ((ZIMTextMessage) second.conversation.lastMessage).message);
        List<Event> totals = bobEvents.named("unread");
        // This index is remembered, so that after clearing, the next unread event can be read at
        // totals.size().
        assertEquals(2, totals.get(totals.size() - 1).args[0]);

        // Conversations are listed most recent first, so a page of one starting from null gives
        // carol, who was messaged last. Paging from carol gives bob, and paging from bob gives an
        // empty page.
        List<ZIMConversation> firstPage = conversations(alice, 1, null);
        assertEquals("carol", firstPage.get(0).conversationID);
        List<ZIMConversation> secondPage = conversations(alice, 1, firstPage.get(0));
        assertEquals("bob", secondPage.get(0).conversationID);
        assertTrue(conversations(alice, 1, secondPage.get(0)).isEmpty());

        ZIMError[] result = new ZIMError[1];
        bob.clearConversationUnreadMessageCount("alice", ZIMConversationType.PEER, (id, type, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        // Clearing raises exactly one more unread total, at the next index, and that total is 0.
        assertEquals(0, bobEvents.named("unread").get(totals.size()).args[0]);
        bob.setConversationNotificationStatus(ZIMConversationNotificationStatus.DO_NOT_DISTURB, "alice", ZIMConversationType.PEER, (id, type, error) -> result[0] = error);
        idle();
        // The status is checked through the list rather than the callback result. The unread count
        // stays 0 from the earlier clear.
        ZIMConversation shown = conversations(bob, 10, null).get(0);
        assertEquals(ZIMConversationNotificationStatus.DO_NOT_DISTURB, shown.notificationStatus);
        assertEquals(0, shown.unreadMessageCount);

        ZIMConversationDeleteConfig deleteConfig = new ZIMConversationDeleteConfig();
        // A default delete config is enough to remove the conversation from bob's list.
        bob.deleteConversation("alice", ZIMConversationType.PEER, deleteConfig, (id, type, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        assertTrue(conversations(bob, 10, null).isEmpty());
    }

    @Test
    public void callsOnAnUnknownConversationFail() {
        ZIM alice = login("alice", aliceEvents);
        List<ZIMErrorCode> codes = new ArrayList<>();
        // All three calls are queued before a single idle(). The codes list shows that their
        // callbacks run in call order, and each reports CONVERSATION_DOES_NOT_EXIST for an ID with
        // no conversation.
        alice.deleteConversation("nobody", ZIMConversationType.PEER, new ZIMConversationDeleteConfig(), (id, type, error) -> codes.add(error.code));
        alice.clearConversationUnreadMessageCount("nobody", ZIMConversationType.PEER, (id, type, error) -> codes.add(error.code));
        alice.setConversationNotificationStatus(ZIMConversationNotificationStatus.NOTIFY, "nobody", ZIMConversationType.PEER, (id, type, error) -> codes.add(error.code));
        idle();
        assertEquals(List.of(ZIMErrorCode.CONVERSATION_DOES_NOT_EXIST, ZIMErrorCode.CONVERSATION_DOES_NOT_EXIST, ZIMErrorCode.CONVERSATION_DOES_NOT_EXIST), codes);
    }

    @Test
    public void historyPagesBackwardAndForward() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        for (int i = 1; i <= 5; i++) {
            send(alice, text("m" + i), "bob");
        }
        // Traced with m1..m5: the newest page of 2 is [m4, m5], and passing m4, the oldest entry
        // on it, gives [m2, m3]. In reverse, the first page is [m1, m2], and passing m2, the
        // newest entry on it, gives [m3, m4]. In both directions next is the entry nearest the
        // direction of travel.
        List<ZIMMessage> newest = history(bob, "alice", 2, false, null);
        assertEquals(List.of("m4", "m5"), texts(newest));
        assertEquals(List.of("m2", "m3"), texts(history(bob, "alice", 2, false, newest.get(0))));
        List<ZIMMessage> oldest = history(bob, "alice", 2, true, null);
        assertEquals(List.of("m1", "m2"), texts(oldest));
        assertEquals(List.of("m3", "m4"), texts(history(bob, "alice", 2, true, oldest.get(1))));
        // The sender holds the same five messages in its own copy of the conversation, keyed by
        // bob.
        assertEquals(5, texts(history(alice, "bob", 10, false, null)).size());
    }

    /**
     * Casts every message to ZIMTextMessage, so a page holding any other message type throws
     * ClassCastException. It is therefore used only on histories that contain text alone.
     */
    private static List<String> texts(List<ZIMMessage> messages) {
        List<String> texts = new ArrayList<>();
        for (ZIMMessage message : messages) {
            texts.add(((ZIMTextMessage) message).message);
        }
        return texts;
    }

    @Test
    public void deleteMessagesAndDeleteAllEmptyOnlyThisUsersHistory() {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        ZIMMessage first = send(alice, text("a"), "bob");
        send(alice, text("b"), "bob");
        ZIMMessageDeleteConfig config = new ZIMMessageDeleteConfig();
        ZIMError[] result = new ZIMError[1];
        // alice deletes only her first message, so her history keeps "b". bob's deleteAllMessage
        // then empties his history, while alice's still holds "b", which shows that each user's
        // deletions touch only their own store.
        alice.deleteMessages(List.of(first), "bob", ZIMConversationType.PEER, config, (id, type, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, result[0].code);
        assertEquals(List.of("b"), texts(history(alice, "bob", 10, false, null)));
        bob.deleteAllMessage("alice", ZIMConversationType.PEER, config, (id, type, error) -> result[0] = error);
        idle();
        assertTrue(history(bob, "alice", 10, false, null).isEmpty());
        assertEquals(List.of("b"), texts(history(alice, "bob", 10, false, null)));
    }

    /**
     * Stores every upload progress report as a [current, total] pair in arrival order, together
     * with the final message and error. This lets a test check the last report and the outcome
     * after idle().
     */
    private static final class MediaSent implements ZIMMediaMessageSentCallback {
        final List<long[]> progress = new ArrayList<>();
        ZIMMessage message;
        ZIMError error;

        @Override
        public void onMediaUploadingProgress(ZIMMediaMessage unused, long currentFileSize, long totalFileSize, ZIMMediaMessage uploading) {
            progress.add(new long[] {currentFileSize, totalFileSize});
        }

        @Override
        public void onMessageSent(ZIMMessage message, ZIMError error) {
            this.message = message;
            this.error = error;
        }
    }

    /**
     * Counts download progress reports without keeping their sizes, and keeps the final message
     * and error.
     */
    private static final class MediaDownloaded implements ZIMMediaDownloadedCallback {
        int progressCount;
        ZIMMessage message;
        ZIMError error;

        @Override
        public void onMediaDownloadingProgress(ZIMMessage message, long currentFileSize, long totalFileSize) {
            progressCount++;
        }

        @Override
        public void onMediaDownloaded(ZIMMessage message, ZIMError error) {
            this.message = message;
            this.error = error;
        }
    }

    @Test
    public void mediaIsUploadedDeliveredAndDownloadedIntoTheCacheFolder() throws Exception {
        ZIM alice = login("alice", aliceEvents);
        ZIM bob = login("bob", bobEvents);
        File photo = new File(app.getFilesDir(), "photo.png");
        // A 5-byte file gives the upload real content, so the last progress report is expected to
        // be [5, 5] and the reported size 5.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});
        MediaSent sent = new MediaSent();
        alice.sendMediaMessage(new ZIMImageMessage(photo.getAbsolutePath()), "bob", ZIMConversationType.PEER, null, sent);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, sent.error.code);
        assertArrayEquals(new long[] {5, 5}, sent.progress.get(sent.progress.size() - 1));
        ZIMImageMessage uploaded = (ZIMImageMessage) sent.message;
        // The sender's copy keeps the original local path, and its file name and size are taken
        // from the file.
        assertEquals(photo.getAbsolutePath(), uploaded.getFileLocalPath());
        assertEquals("photo.png", uploaded.getFileName());
        assertEquals(5, uploaded.getFileSize());

        // bob's copy shares the file UID and download URL with the sender's, but its local path is
        // empty until it is downloaded.
        ZIMImageMessage received = (ZIMImageMessage) ((List<?>) bobEvents.only("peerMessage")[0]).get(0);
        assertEquals(uploaded.getFileUID(), received.getFileUID());
        assertEquals(uploaded.getFileDownloadUrl(), received.getFileDownloadUrl());
        assertEquals("", received.getFileLocalPath());

        File cache = new File(app.getCacheDir(), "zim-media");
        ZIMCacheConfig cacheConfig = new ZIMCacheConfig();
        cacheConfig.cachePath = cache.getAbsolutePath();
        // setCacheConfig is static, so the cache path is not tied to bob's instance. It is set
        // before the download, and the asserts below expect the file to land directly inside
        // zim-media with its bytes unchanged.
        ZIM.setCacheConfig(cacheConfig);
        MediaDownloaded downloaded = new MediaDownloaded();
        bob.downloadMediaFile(received, ZIMMediaFileType.ORIGINAL_FILE, downloaded);
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, downloaded.error.code);
        assertTrue(downloaded.progressCount > 0);
        File local = new File(((ZIMMediaMessage) downloaded.message).getFileLocalPath());
        assertEquals(cache, local.getParentFile());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void mediaErrors() {
        ZIM alice = login("alice", aliceEvents);
        login("bob", bobEvents);
        MediaSent sent = new MediaSent();
        // A local path that does not exist fails with FILE_DOES_NOT_EXIST before any progress is
        // reported, and nothing reaches bob. The callback still receives a message of type FILE.
        alice.sendMediaMessage(new ZIMFileMessage("/no/such/file.txt"), "bob", ZIMConversationType.PEER, null, sent);
        idle();
        assertEquals(ZIMErrorCode.FILE_DOES_NOT_EXIST, sent.error.code);
        assertEquals(ZIMMessageType.FILE, sent.message.getType());
        assertTrue(sent.progress.isEmpty());
        assertTrue(bobEvents.named("peerMessage").isEmpty());

        MediaDownloaded downloaded = new MediaDownloaded();
        // Downloading a message that was never uploaded fails the same way, and the message handed
        // back has a null file UID.
        alice.downloadMediaFile(new ZIMFileMessage("/tmp/x"), ZIMMediaFileType.ORIGINAL_FILE, downloaded);
        idle();
        assertEquals(ZIMErrorCode.FILE_DOES_NOT_EXIST, downloaded.error.code);
        assertNull(((ZIMMediaMessage) downloaded.message).getFileUID());
    }
}

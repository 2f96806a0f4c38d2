/*
 * Runs a two-user peer chat under Robolectric. Each user gets its own ZIM instance, handler and
 * login, then one user sends a text message. The other user sees that message twice: once through
 * its receive event and once through a history query. The main looper is idled after each
 * asynchronous step, so callbacks posted there run before the next step starts.
 */
package im.zego.zim.example;

import android.app.Application;

import im.zego.zim.ZIM;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMMessageQueryConfig;
import im.zego.zim.entity.ZIMTextMessage;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConversationType;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Two users chat: alice sends bob a text, and bob's event handler and history show it. Robolectric
 * hosts Android, and the engine is the stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {

    /**
     * The handler is attached before login is called. The login result is only printed, so a
     * failed login does not stop the caller. The display name is the upper-cased ID, so "bob"
     * gives "BOB".
     */
    private static ZIM loggedIn(Application app, String userID, ZIMEventHandler handler) {
        ZIM zim = ZIM.create(1, app);
        zim.setEventHandler(handler);
        ZIMUserInfo user = new ZIMUserInfo();
        user.userID = userID;
        user.userName = userID.toUpperCase();
        zim.login(user, "token", error -> System.out.println(userID + " logged in: " + error.code));
        return zim;
    }

    /**
     * The cast assumes every message passed in is a ZIMTextMessage; any other subtype makes it
     * throw ClassCastException.
     */
    private static String describe(ZIMMessage message) {
        return "[" + message.getSenderUserID() + " -> " + message.getConversationID() + ", " + message.getDirection() + "] " + ((ZIMTextMessage) message).message;
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // This handler overrides nothing, since only the receiving instance reacts to events in
        // this run.
        ZIM alice = loggedIn(app, "alice", new ZIMEventHandler() { });
        ZIM bob = loggedIn(app, "bob", new ZIMEventHandler() {
            @Override
            public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
                for (ZIMMessage message : messageList) {
                    System.out.println("bob's handler got from " + fromUserID + ": " + describe(message));
                }
            }
        });
        // Drains queued main-looper tasks so both login callbacks print before the send.
        ShadowLooper.idleMainLooper();

        ZIMTextMessage hello = new ZIMTextMessage();
        hello.message = "Hello, Bob!";
        // The message is addressed by the receiver's user ID; the send callback prints only the
        // error code.
        alice.sendPeerMessage(hello, "bob", null, (message, error) -> System.out.println("alice sent: " + error.code));
        ShadowLooper.idleMainLooper();

        ZIMMessageQueryConfig config = new ZIMMessageQueryConfig();
        config.count = 10;
        // The peer conversation is named by the other user's ID, and config.count caps the result
        // at 10 messages.
        bob.queryHistoryMessage("alice", ZIMConversationType.PEER, config, (conversationID, type, messageList, error) -> {
            System.out.println("bob's history with " + conversationID + " (" + error.code + "):");
            for (ZIMMessage message : messageList) {
                System.out.println("  " + describe(message));
            }
        });
        // Drains the main looper once more so any callback posted there runs before the test
        // method returns.
        ShadowLooper.idleMainLooper();
    }
}

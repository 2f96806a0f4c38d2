/*
 * Checks call invitations between logged-in users: invite, cancel, accept, reject and timeout.
 * Each test first runs invite(), where alice invites bob and carol (online), dave (a known user
 * who is logged out) and ghost (never logged in). Answers are caught in arrays or lists and read
 * after idle(), and each user's Recorder shows which call notifications that side received.
 * Timeouts are driven by advancing the main looper clock with ShadowLooper.
 */
package im.zego.zim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInvitationAcceptedInfo;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationRejectedInfo;
import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.enums.ZIMCallUserState;
import im.zego.zim.enums.ZIMErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ZIMCallTest extends ZIMTestBase {

    /**
     * The recorders are fields so that invite() and the test body see the same events. JUnit makes
     * a new instance per test, so none carry over.
     */
    private final Recorder aliceEvents = new Recorder();
    private final Recorder bobEvents = new Recorder();
    private final Recorder carolEvents = new Recorder();
    private ZIM alice;
    private ZIM bob;
    private ZIM carol;
    /**
     * Set by the callInvite callback in invite(), and read by the tests that check the sent info.
     */
    private ZIMCallInvitationSentInfo sentInfo;

    /** alice invites bob and carol (online), dave (known, offline) and ghost (unknown). */
    private String invite(int timeout) {
        alice = login("alice", aliceEvents);
        bob = login("bob", bobEvents);
        carol = login("carol", carolEvents);
        // dave logs in and straight out, so he is a known user who is offline. This differs from
        // ghost, who has no account.
        login("dave", new Recorder()).logout();
        ZIMCallInviteConfig config = new ZIMCallInviteConfig();
        config.timeout = timeout;
        config.extendedData = "video";
        String[] callID = new String[1];
        // The invitee order bob, carol, dave, ghost is kept in errorInvitees: dave comes first,
        // then ghost.
        alice.callInvite(List.of("bob", "carol", "dave", "ghost"), config, (id, info, error) -> {
            callID[0] = id;
            sentInfo = info;
        });
        idle();
        return callID[0];
    }

    @Test
    public void invitationReachesOnlineInviteesAndReportsTheOthers() {
        // The timeout of 30 comes back in the sent info. Of the four invitees, only dave (OFFLINE)
        // and ghost (UNKNOWN) fail.
        String callID = invite(30);
        assertTrue(!callID.isEmpty());
        assertEquals(30, sentInfo.timeout);
        assertEquals(2, sentInfo.errorInvitees.size());
        assertEquals("dave", sentInfo.errorInvitees.get(0).userID);
        assertEquals(ZIMCallUserState.OFFLINE, sentInfo.errorInvitees.get(0).state);
        assertEquals("ghost", sentInfo.errorInvitees.get(1).userID);
        assertEquals(ZIMCallUserState.UNKNOWN, sentInfo.errorInvitees.get(1).state);
        // args[0] of a "callReceived" event is the received info, carrying the inviter, timeout
        // and extendedData.
        ZIMCallInvitationReceivedInfo received = (ZIMCallInvitationReceivedInfo) bobEvents.only("callReceived")[0];
        assertEquals("alice", received.inviter);
        assertEquals(30, received.timeout);
        assertEquals("video", received.extendedData);
        // args[1] of "callReceived" is the call ID, so carol's must equal the ID that alice got
        // back.
        assertEquals(callID, carolEvents.only("callReceived")[1]);
    }

    @Test
    public void inviterCancelsThoseWhoHaveNotAnswered() {
        String callID = invite(0);
        // bob accepts before the cancel, so he can no longer be cancelled.
        bob.callAccept(callID, null, (id, error) -> { });
        idle();
        ZIMCallCancelConfig config = new ZIMCallCancelConfig();
        config.extendedData = "never mind";
        List<String> notCancelled = new ArrayList<>();
        // Cancelling bob and carol returns bob in errorInvitees. Only carol gets "callCancelled",
        // with the cancel config's extendedData.
        alice.callCancel(List.of("bob", "carol"), callID, config, (id, errorInvitees, error) -> notCancelled.addAll(errorInvitees));
        idle();
        assertEquals(List.of("bob"), notCancelled);
        ZIMCallInvitationCancelledInfo cancelled = (ZIMCallInvitationCancelledInfo) carolEvents.only("callCancelled")[0];
        assertEquals("alice", cancelled.inviter);
        assertEquals("never mind", cancelled.extendedData);
        assertTrue(bobEvents.named("callCancelled").isEmpty());

        ZIMError[] result = new ZIMError[1];
        // Only the inviter may cancel: bob is an invitee and gets NO_PERMISSION. A null config is
        // accepted here.
        bob.callCancel(List.of("carol"), callID, null, (id, errorInvitees, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.NO_PERMISSION, result[0].code);
        // An unknown call ID is answered with CALL_DOES_NOT_EXIST, not NO_PERMISSION.
        alice.callCancel(List.of("carol"), "no-such-call", null, (id, errorInvitees, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.CALL_DOES_NOT_EXIST, result[0].code);
    }

    @Test
    public void inviteesAcceptOrRejectOnceAndTheInviterIsTold() {
        String callID = invite(0);
        ZIMCallAcceptConfig accept = new ZIMCallAcceptConfig();
        accept.extendedData = "yes";
        ZIMCallRejectConfig reject = new ZIMCallRejectConfig();
        reject.extendedData = "busy";
        List<ZIMErrorCode> codes = new ArrayList<>();
        // All four answers are issued before one idle(), and the list of codes assumes the
        // callbacks run in the order the calls were made.
        bob.callAccept(callID, accept, (id, error) -> codes.add(error.code));
        carol.callReject(callID, reject, (id, error) -> codes.add(error.code));
        // bob already accepted, so his later reject is refused with NO_PERMISSION. alice, as
        // inviter, cannot accept her own call either.
        bob.callReject(callID, reject, (id, error) -> codes.add(error.code));
        alice.callAccept(callID, accept, (id, error) -> codes.add(error.code));
        idle();
        assertEquals(List.of(ZIMErrorCode.SUCCESS, ZIMErrorCode.SUCCESS, ZIMErrorCode.NO_PERMISSION, ZIMErrorCode.NO_PERMISSION), codes);
        // alice is told of each answer once: "callAccepted" names bob with "yes", and
        // "callRejected" names carol with "busy".
        ZIMCallInvitationAcceptedInfo accepted = (ZIMCallInvitationAcceptedInfo) aliceEvents.only("callAccepted")[0];
        assertEquals("bob", accepted.invitee);
        assertEquals("yes", accepted.extendedData);
        ZIMCallInvitationRejectedInfo rejected = (ZIMCallInvitationRejectedInfo) aliceEvents.only("callRejected")[0];
        assertEquals("carol", rejected.invitee);
        assertEquals("busy", rejected.extendedData);
    }

    @Test
    public void unansweredInviteesTimeOut() {
        String callID = invite(10);
        bob.callAccept(callID, null, (id, error) -> { });
        // The invite timeout is 10 seconds, so advancing the clock by 9 must not time carol out
        // yet.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(carolEvents.named("callTimeout").isEmpty());
        // One more second reaches the 10 seconds, and carol, who never answered, gets
        // "callTimeout" with the call ID.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(callID, carolEvents.only("callTimeout")[0]);
        assertTrue(bobEvents.named("callTimeout").isEmpty());
        // The inviter's "inviteesTimeout" lists only carol. bob had accepted, and dave and ghost
        // never received the invitation.
        assertEquals(List.of("carol"), aliceEvents.only("inviteesTimeout")[0]);
        ZIMError[] result = new ZIMError[1];
        // Once timed out, carol can no longer answer, and her accept gets NO_PERMISSION.
        carol.callAccept(callID, null, (id, error) -> result[0] = error);
        idle();
        assertEquals(ZIMErrorCode.NO_PERMISSION, result[0].code);
    }
}

/*
 * Exercises BufferedMessaging, the link between the SDK client and CompanionService. Before each
 * test, primary-thread tasks run inline and a client is paired with a companion; running the main
 * looper then delivers the companion's three opening commands. The first test shows a large
 * message split into packets, with one message awaiting its ack while the next waits in a queue.
 * The second shows that malformed packets, stray acks and packets to an unpaired service are
 * dropped, and that closing ends the connection.
 */
package com.dralato.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dralato.mygoji.CompanionService;
import com.dralato.sdk.TaskRunner;
import com.dralato.sdk.internal.util.JS;
import com.dralato.sdk.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    final ArrayList<String> got = new ArrayList<String>();
    /**
     * Built with no user, so its opening user/public-info carries no data.
     */
    final CompanionService companion = new CompanionService(null);
    BufferedMessaging client;
    int acks;

    /**
     * Counts the acks sent back to packet(); only accepted packets should raise it.
     */
    final Messenger ackCounter = new Messenger(new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            acks++;
        }
    });

    @Before
    public void pair() {
        // Runs primary-thread tasks at once on the calling thread, so client callbacks happen
        // inside idle().
        PrimaryThread.SetRunInPrimaryThread(new TaskRunner() {
            public void run(Runnable task) {
                task.run();
            }
        });
        client = new BufferedMessaging(companion.getReceiveMessenger(), "client") {
            public void handleCommand(JSONObject command) {
                got.add(command.getString("cmd"));
            }
        };
        idle();
        // Pairing must deliver these three commands in the order
        // CompanionService.onConnectionReady sends them.
        assertEquals(Arrays.asList("service/connected", "user/public-info", "device/status"), got);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, 'k');
        return new String(chars);
    }

    /**
     * Builds one data packet with message id 7 and the given sizes, sends it with replyTo set for
     * the ack, and runs the looper so it is handled.
     */
    static void packet(BufferedMessaging to, Messenger replyTo, int totalSize, int packetSize, byte[] data) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putLong("messageId", 7);
        bundle.putInt("totalSize", totalSize);
        bundle.putInt("packetSize", packetSize);
        bundle.putByteArray("messageData", data);
        Message msg = Message.obtain(null, BufferedMessaging.MESSAGE_DATA);
        msg.setData(bundle);
        msg.replyTo = replyTo;
        to.getReceiveMessenger().send(msg);
        idle();
    }

    @Test
    public void largeMessagesGoInPacketsAndTheWindowHoldsTheNext() {
        String big = text(100000);
        client.send(JS.obj("cmd", "service/set-client-params", "data", JS.obj("blob", big)));
        // The 100000-character blob needs more than one packet, and only the first, of size 65536,
        // goes out before its ack.
        assertEquals(Arrays.asList(65536), client.sentMessageSizes);
        idle();
        // Running the looper delivers the acks and the remaining packets, and the companion
        // rebuilds the whole blob.
        assertEquals(big, companion.clientParams.getString("blob"));

        // The first 20000-character message is still unacknowledged, so the second waits in
        // messagesWaiting instead of being sent.
        client.send(JS.obj("cmd", "service/set-client-params", "data", JS.obj("blob", text(20000))));
        client.send(JS.obj("cmd", "stats-overlay/show", "data", JS.obj("blob", text(20000))));
        assertEquals(1, client.sentMessageSizes.size());
        assertEquals(1, client.messagesWaiting.size());
        idle();
        // After idling, all three commands have arrived in order and nothing is left awaiting an
        // ack.
        assertEquals(Arrays.asList("service/set-client-params", "service/set-client-params", "stats-overlay/show"),
                companion.received);
        assertTrue(client.sentMessageSizes.isEmpty());
    }

    @Test
    public void malformedPacketsAndStrayAcksAreDroppedAndCloseEndsTheConnection() throws Exception {
        // An empty message on the reply messenger acts as a stray ack and changes nothing.
        client.replyMessenger.send(Message.obtain());
        idle();
        assertTrue(client.sentMessageSizes.isEmpty());

        // Of these five, the first four are rejected without an ack: negative total size, negative
        // packet size, packet size larger than the data, and null data. Only the last, 6 bytes of
        // an 8-size message, is accepted.
        packet(companion, ackCounter, -1, 4, new byte[4]);
        packet(companion, ackCounter, 4, -1, new byte[4]);
        packet(companion, ackCounter, 8, 6, new byte[4]);
        packet(companion, ackCounter, 8, 4, null);
        packet(companion, ackCounter, 8, 6, new byte[6]);
        assertEquals(1, acks);
        // A repeat would bring the message to 12 of 8; it gets no ack and no partial message
        // remains held.
        packet(companion, ackCounter, 8, 6, new byte[6]);
        assertEquals(1, acks);
        assertTrue(((BufferedMessaging) companion).incomingMessages.isEmpty());

        // A service that never paired ignores the packet: no ack, and it is still connecting.
        CompanionService unpaired = new CompanionService(null);
        packet(unpaired, ackCounter, 4, 4, new byte[4]);
        assertEquals(1, acks);
        assertTrue(((BufferedMessaging) unpaired).isConnecting());
        assertTrue(companion.received.isEmpty());

        // Closing the client disconnects its paired companion but not the unpaired service.
        client.close();
        idle();
        assertTrue(companion.isDisconnected());
        assertFalse(unpaired.isDisconnected());
    }
}

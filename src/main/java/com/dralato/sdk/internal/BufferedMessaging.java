/*
 * Splits JSON objects into Messenger packets with flow control, and joins incoming packets back
 * into objects that are passed to handleCommand. send marshals the object into Parcel bytes and
 * queues it, and sendMessageData sends one packet of the oldest queued message at a time. The size
 * of each packet is recorded until the peer's empty acknowledgement reaches replyMessenger, which
 * drops the oldest size and tries the next packet. The side built with a peer Messenger sends
 * MESSAGE_INIT carrying its receiveMessenger. The side built with null waits for that message to
 * learn where to send. Acknowledgements and incoming packets are handled through
 * PrimaryThread.run.
 */
package com.dralato.sdk.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.dralato.sdk.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

public abstract class BufferedMessaging {
    /**
     * Stays null on the receiving side until MESSAGE_INIT arrives; isConnecting and handleMessage
     * both rely on that null.
     */
    Messenger sendMessenger;
    final Messenger receiveMessenger;

    /**
     * Set by close, MESSAGE_CLOSE, a failed send or binder death; once true, send, sendMessageData
     * and handleMessage return at once.
     */
    boolean disconnected;
    /**
     * Lets close call unlinkToDeath only when linkToDeath succeeded.
     */
    boolean onDeadConnectionLinked;

    final String peerName;

    /**
     * FIFO of outgoing messages; the head is the one being sent, and it stays queued until its
     * final packet has gone out.
     */
    Vector<MessageWaiting> messagesWaiting = new Vector<MessageWaiting>();
    /**
     * One entry per packet sent but not yet acknowledged, oldest first; their sum is the number of
     * bytes in flight.
     */
    Vector<Integer> sentMessageSizes = new Vector<Integer>();
    Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            PrimaryThread.run(new Runnable() {
                public void run() {
                    if (sentMessageSizes.size() == 0) {
                        Log.e("BG", "Received an unexpected acknowledgement from " + String.valueOf(this));
                    } else {
                        // Acknowledgements carry no id, so removing the head assumes the peer
                        // acknowledges packets in the order they were sent.
                        sentMessageSizes.remove(0);
                        sendMessageData();
                    }
                }
            });
        }
    });

    /**
     * Static, so ids are unique across every instance in the process; the receiver keys partial
     * messages by this id.
     */
    static long nextMessageId = 1;

    /**
     * Send a JSONObject.
     */
    public void send(JSONObject data) {
        if (disconnected) return;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(data, 0);

        MessageWaiting messageWaiting = new MessageWaiting();
        messageWaiting.messageId = nextMessageId++;
        messageWaiting.data = parcel.marshall();
        messageWaiting.bytesSent = 0;
        messagesWaiting.add(messageWaiting);

        sendMessageData();

        // marshall already copied the bytes into the queued array, so recycling here leaves the
        // queue intact.
        parcel.recycle();
    }

    private int totalBytesWaitingForAck() {
        int result = 0;
        for (Integer i: sentMessageSizes) {
            result += i;
        }
        return result;
    }

    /**
     * Sends the next packet of the first queued message, unless too many bytes are still waiting
     * for an acknowledgement.
     */
    private void sendMessageData() {
        if (messagesWaiting.size() == 0) return;
        if (disconnected) return;

        final int MAX_PACKET_SIZE = 65536;
        final int MAX_UNACKED = MAX_PACKET_SIZE / 2;

        MessageWaiting messageWaiting = messagesWaiting.get(0);
        int bytesToCopy = messageWaiting.data.length - messageWaiting.bytesSent;

        int bytesWaiting = totalBytesWaitingForAck();
        // The window only applies while something is in flight. With 20000 bytes unacknowledged
        // and 16000 remaining, 36000 > 32768, so it waits. With nothing unacknowledged, a packet
        // of up to 65536 bytes goes out, so large messages still make progress.
        if (bytesWaiting != 0 && bytesWaiting + bytesToCopy > MAX_UNACKED) {
            Log.v("BG", "Not sending message yet (still waiting for ack): " + peerName);
            return;
        }

        Message msg = Message.obtain(null, MESSAGE_DATA);

        // A 150000-byte message leaves as packets of 65536, 65536 and 18928 bytes; each one after
        // the first waits for the previous acknowledgement, because 65536 alone exceeds the
        // window.
        bytesToCopy = Math.min(MAX_PACKET_SIZE, Math.max(0, bytesToCopy));

        Bundle bundle = new Bundle();
        bundle.putLong("messageId", messageWaiting.messageId);
        bundle.putInt("totalSize", messageWaiting.data.length);
        bundle.putInt("packetSize", bytesToCopy);
        bundle.putByteArray("messageData", Arrays.copyOfRange(messageWaiting.data, messageWaiting.bytesSent, messageWaiting.bytesSent + bytesToCopy));

        messageWaiting.bytesSent += bytesToCopy;

        boolean complete = messageWaiting.bytesSent == messageWaiting.data.length;
        bundle.putBoolean("complete", complete);
        sentMessageSizes.add(bytesToCopy);

        // Dropping the finished message before sending lets the next acknowledgement start on the
        // following queued message.
        if (complete) {
            // discard
            messagesWaiting.remove(0);
        }

        // The peer acknowledges each packet to this messenger, which drives the next
        // sendMessageData call.
        msg.replyTo = replyMessenger;
        msg.setData(bundle);

        try {
            sendMessenger.send(msg);
        } catch (RemoteException e) {
            disconnected = true;
        }
    }

    public boolean isDisconnected() { return disconnected; }

    boolean isConnecting() {
        return sendMessenger == null;
    }

    /**
     * @param peerName A nice debug-friendly name of this peer
     */
    public BufferedMessaging(Messenger peer, String peerName) {
        this.sendMessenger = peer;
        this.peerName = peerName;
        receiveMessenger = new Messenger(receiveHandler);

        if (sendMessenger != null) {
            try {
                // linkToDeath throws RemoteException when the binder is already dead; that case is
                // treated like a death notification.
                sendMessenger.getBinder().linkToDeath(onDeadConnection, 0);
                onDeadConnectionLinked = true;
            } catch (RemoteException e) {
                onDeadConnection.binderDied();
            }

            // The MESSAGE_INIT tells the peer which Messenger to send its packets to.
            Message msg = Message.obtain(null, MESSAGE_INIT);
            msg.replyTo = receiveMessenger;

            try {
                sendMessenger.send(msg);
            } catch (RemoteException e) {
                disconnected = true;
            }
        }
    }

    public void close() {
        // Set first so nothing further is sent; the close message itself is best effort, and its
        // failure is ignored.
        disconnected = true;

        if (sendMessenger == null) return;

        Message msg = Message.obtain(null, MESSAGE_CLOSE);
        try {
            sendMessenger.send(msg);
        } catch (RemoteException e) {
        }

        if (onDeadConnectionLinked) {
            sendMessenger.getBinder().unlinkToDeath(onDeadConnection, 0);
            onDeadConnectionLinked = false;
        }
    }

    public abstract void handleCommand(JSONObject command);
    public void onConnectionReady() {}

    /**
     * Partially received messages keyed by messageId; an entry is removed when its complete packet
     * arrives or when it overflows totalSize.
     */
    HashMap<Long, ByteArrayOutputStream> incomingMessages = new HashMap<Long, ByteArrayOutputStream>();

    final IBinder.DeathRecipient onDeadConnection = new IBinder.DeathRecipient() {
        public void binderDied() {
            disconnected = true;
        }
    };

    /**
     * Receives incoming messages from the peer and hands copies of them to the primary thread so
     * that they are processed serially there.
     */
    final Handler receiveHandler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            // The Looper recycles the original Message after dispatch, so a copy is kept for the
            // deferred run on the primary thread.
            final Message msgCopy = Message.obtain(msg);
            PrimaryThread.run(new Runnable() {
                public void run() {
                    BufferedMessaging.this.handleMessage(msgCopy);
                    msgCopy.recycle();
                }
            });
        }
    };
    /**
     * Message codes; handleMessage ignores any code above MESSAGE_CLOSE.
     */
    final static int MESSAGE_INIT = 0;
    final static int MESSAGE_DATA = 1;
    final static int MESSAGE_CLOSE = 2;

    private final void handleMessage(Message msg) {
        if (disconnected) return;
        if (msg.what > MESSAGE_CLOSE) return;

        if (msg.what == MESSAGE_CLOSE) {
            Log.i("BG", "The message socket is closing.");
            disconnected = true;
            return;
        }

        // Before pairing, only MESSAGE_INIT is accepted, and its replyTo becomes the send target.
        if (sendMessenger == null) {
            // we need to wait for the MESSAGE_INIT
            if (msg.what != MESSAGE_INIT) {
                Log.e("BG", "Malformed BufferedMessage: expected MESSAGE_INIT, got " + msg.what);
            } else {
                Log.v("BG", "Client: received replyTo");
                if (msg.replyTo == null) throw new IllegalStateException("Received a pairing message, but replyTo was null");
                sendMessenger = msg.replyTo;
                onConnectionReady();
            }
            return;
        }

        if (msg.what != MESSAGE_DATA) {
            Log.e("BG", "Malformed BufferedMessage: expected MESSAGE_DATA, got " + msg.what);
            return;
        }

        Bundle data = msg.getData();
        long messageId = data.getLong("messageId");
        int totalSize = data.getInt("totalSize");
        int packetSize = data.getInt("packetSize");
        byte[] bytes = data.getByteArray("messageData");
        if (bytes == null) {
            Log.e("BG", "Malformed BufferedMessage: missing messageData");
            return;
        }

        if (totalSize < 0 || packetSize < 0 || packetSize > bytes.length) {
            Log.e("BG", "Malformed BufferedMessage: invalid totalSize or packetSize");
            return;
        }

        ByteArrayOutputStream message = incomingMessages.get(messageId);
        if (message == null) {
            // Initial capacity is capped by this packet's length, so a large declared totalSize
            // does not cause a large allocation up front.
            message = new ByteArrayOutputStream(Math.min(totalSize, bytes.length));
            incomingMessages.put(messageId, message);
        }

        // With totalSize 100 and 80 bytes already received, a 30-byte packet exceeds the remaining
        // 20, so the partial message is discarded.
        if (packetSize > totalSize - message.size()) {
            Log.e("BG", "Malformed BufferedMessage: message data exceeds totalSize");
            incomingMessages.remove(messageId);
            return;
        }

        message.write(bytes, 0, packetSize);

        try {
            // One empty acknowledgement per packet releases that packet's bytes from the sender's
            // window.
            msg.replyTo.send(new Message());
        } catch (RemoteException e) {
        }

        if (data.getBoolean("complete")) {
            incomingMessages.remove(messageId);

            bytes = message.toByteArray();

            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end, so it is reset before reading the object
            // back.
            parcel.setDataPosition(0);
            JSONObject result = parcel.readParcelable(getClass().getClassLoader());
            this.handleCommand(result);
            parcel.recycle();
        }
    }

    public Messenger getReceiveMessenger() {
        return receiveMessenger;
    }

    /** An outgoing message and how many of its bytes have been sent. */
    static class MessageWaiting {
        long messageId;
        byte[] data;
        int bytesSent;
    }
}

/*
 * Stand-in for aSmack's PacketCollector: queues the received packets its filter accepts until
 * nextResultOrThrow takes one; it leaves the connection when that returns or throws.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector {

    private final XMPPConnection connection;
    private final PacketFilter filter;
    /**
     * Unbounded here; Smack's collector has a fixed capacity and drops the oldest packet once
     * full.
     */
    private final BlockingQueue<Packet> results = new LinkedBlockingQueue<Packet>();

    PacketCollector(XMPPConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    void processPacket(Packet packet) {
        if (filter.accept(packet)) {
            results.add(packet);
        }
    }

    /** Leaves the connection without waiting for a result. */
    public void cancel() {
        connection.removeCollector(this);
    }

    /** The next accepted packet; an error packet is thrown as XMPPErrorException. */
    public Packet nextResultOrThrow(long timeout) throws NoResponseException, XMPPErrorException {
        try {
            Packet result = results.poll(timeout, TimeUnit.MILLISECONDS);
            if (result == null) {
                throw new NoResponseException();
            }
            if (result.getError() != null) {
                throw new XMPPErrorException(result.getError());
            }
            return result;
        } catch (InterruptedException e) {
            throw new NoResponseException();
        } finally {
            connection.removeCollector(this);
        }
    }
}

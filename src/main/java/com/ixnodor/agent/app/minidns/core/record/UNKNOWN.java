/*
 * Keeps the payload of a record type that has no dedicated parser as opaque bytes. parse reads
 * exactly payloadLength bytes from the stream, and serialize writes them back unchanged, so the
 * record round-trips without being interpreted.
 */
package com.ixnodor.agent.app.minidns.core.record;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Payload of a record type without a dedicated parser, kept as raw bytes.
 */
public final class UNKNOWN extends Data {

    private final Record.TYPE type;
    private final byte[] data;

    private UNKNOWN(DataInputStream dis, int payloadLength, Record.TYPE type) throws IOException {
        this.type = type;
        data = new byte[payloadLength];
        // readFully blocks until all payloadLength bytes are read, and throws EOFException if the
        // stream ends first.
        dis.readFully(data);
    }

    @Override
    public Record.TYPE getType() {
        return type;
    }

    @Override
    public void serialize(DataOutputStream dos) throws IOException {
        dos.write(data);
    }

    public static UNKNOWN parse(DataInputStream dis, int payloadLength, Record.TYPE type) throws IOException {
        return new UNKNOWN(dis, payloadLength, type);
    }
}

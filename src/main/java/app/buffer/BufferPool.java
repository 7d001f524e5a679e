/*
 * Declares a contract for acquiring ByteBuffers by size and recycling them.
 */
package app.buffer;

import java.nio.ByteBuffer;

public interface BufferPool {
    void recycle(ByteBuffer buffer);
    public ByteBuffer acquire(int size);
}

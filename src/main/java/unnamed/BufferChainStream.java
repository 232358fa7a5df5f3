/*
 * Reads bytes in sequence across a linked chain of chunks, each giving a data array with its valid
 * start and end, where current and position name the next unread byte. Every step to another chunk
 * goes through nextChain, which subclasses can override, and advanceChain resets position to the
 * new chunk's start. Besides the InputStream reads, it peeks ahead without consuming (byteAt,
 * matchesAt, bytesUpTo) and slices the stream into new chunk chains that share the underlying
 * arrays (remainder, copyFromMark). One mark of chunk and position backs reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** 
 * An input stream reading from a chain of buffer chunks, with mark and
 * reset support.
 */
public class BufferChainStream extends InputStream {
    private BufferChunk current;
    private BufferChunk markChunk;
    /**
     * -1 until mark is called; mark does not record its limit, so reset returns to the mark
     * however far reading went.
     */
    private int markPosition;
    private int position;
    
    public BufferChainStream(BufferChunk chain) {
        setCurrentChain(chain);
        markChunk = null;
        markPosition = -1;
    }
    
    public int read() throws AllocationException {
           if(current!=null) {
               // Masks to 0..255 so no byte value can equal the -1 end marker; an exhausted chunk
               // advances and the read recurses, ending with -1 once no chunk follows.
               if(position < current.end) return current.data[position++] & 0xff;
               else advanceChain();
               return read();
           }           
           else return -1;
               
    }
    
    /**
     * Counts the unread part of the current chunk plus every following chunk whole, so it walks
     * the entire chain.
     */
    public int available() throws AllocationException {
        int remaining = 0;
        BufferChunk chain = current;
        if (chain != null) {
            remaining += chain.end - position;
            chain = nextChain(chain, true);
        }
        while (chain != null) {
            remaining += chain.end - chain.start;
            chain = nextChain(chain, true);
        }
        return remaining;
    }
    
    public void close() {
        // Later reads return -1 and skip returns 0; the mark is left in place.
        current = null;
    }
    
    public boolean markSupported() {
        return true;
    }
    
    public void mark(int limit) {
        markChunk = current;
        markPosition = position;
    }
    
    public void reset() throws IOException {
        if (markChunk != null) {
            current = markChunk;
            position = markPosition;
        } else throw new IOException("no mark");
    }

    public int read(byte[] buffer, int offset, int length)
        throws AllocationException {
        int startOffset = offset;
        while (current != null && length > 0) {
            if (position < current.end) {
                int count = current.end - position;
                count = Math.min(count, length);
                System.arraycopy(current.data, position, buffer, offset, count);
                offset += count;
                length -= count;
                position += count;
            } else advanceChain();
            
        }
        
        int numRead = offset - startOffset;
        // Returns -1 only when nothing was copied and the chain is exhausted; chunks of 3 and 5
        // bytes and a request for 6 copy 3, advance, copy 3 and return 6, leaving 2 unread.
        return numRead != 0 || current != null ? numRead : -1;
        
    }
    
    public long skip(long count) throws AllocationException {
        long start = count;
        while (count > 0 && current != null) {
            int availInChain;
            if ((availInChain = current.end - position) > 0) {
                
                long skipped = Math.min(availInChain, count);
                count -= skipped;
                position += skipped;
                continue;
            }
            // A chunk with no bytes left advances; the loop stops when count is met or the chain
            // ends, so the result can be less than asked.
            advanceChain();
        }
        return start - count;
    }
    
    /**
     * Returns the unread bytes as a chain without copying data: the current chunk itself when none
     * of it has been read, otherwise a new head chunk starting at position and linked to the rest.
     */
    public BufferChunk remainder() throws AllocationException {
        if (current == null) {
            return null;
        }
        
        if (position >= current.end) {
            advanceChain();
            return remainder();
        }
        
        if (position == current.start) {
            return current;
        } 
        
        BufferChunk chunk = new BufferChunk(current.data, position, current.end);
        chunk.next = current.next;
        return chunk;
    }
    
    public final BufferChunk copyFromMark() {
        
        if (markChunk == null) {
            return null;
        }
        
        // Mark and read position in one chunk give a single slice from markPosition to position.
        if (markChunk == current) {
            return new BufferChunk(markChunk.data, markPosition, position);
        } 
        
        if (current != null) {
            BufferChunk first, last;
            first = new BufferChunk(markChunk.data, markPosition, markChunk.end);
            last = first;
            
            BufferChunk chunk = markChunk.next;
            // Copies the chunk headers from the mark up to current, so the copy ends where reading
            // stopped instead of following the original links; current must be reachable from
            // markChunk through next.
            while (chunk != current) {
                BufferChunk copy = new BufferChunk(chunk.data,
                chunk.start, chunk.end);
                last.next = copy;
                last = copy;
                chunk = chunk.next;
            }
            
            // The read part of current is appended only when it is not empty.
            if (position > current.start) {
               BufferChunk copy = new BufferChunk(current.data, current.start, position);
                last.next = copy;
            }
            
            return first;
        }
        
        
        // With the chain exhausted or closed, the copy runs from the mark to the end of the
        // original chain, reusing markChunk itself when the mark is at its start.
        if (markChunk.start == markPosition) { return markChunk; }
        BufferChunk chunk = new BufferChunk(markChunk.data, markPosition, markChunk.end);
        chunk.next = markChunk.next;
        return chunk;
    }
    
    /**
     * Peeks at the byte offset places past the read position without moving it, and needs a
     * non-null current. Example: position 2 in a chunk ending at 5 with offset 4 gives index 6,
     * past the end, so remainder = 4 - 3 = 1 and the result is the next chunk's byte at start + 1.
     */
    public final byte byteAt(int offset) throws AllocationException {
        BufferChunk lastChunk = current;

                int index = position + offset;
        if (index < lastChunk.end) {
            return lastChunk.data[index];
        } 
        
        int remainder = offset - (lastChunk.end - position);
        
        BufferChunk chunk = nextChain(lastChunk, false);
        while (chunk != null) {
            index = chunk.start + remainder;
            if (index < chunk.end) {
                return chunk.data[index];
            }
            
            remainder -= (chunk.end - chunk.start);
            chunk = nextChain(chunk, false);
        }
        
        // Reached when the chain ends before the requested offset.
        throw new IllegalArgumentException("attempt to read past end by " +
        remainder + " bytes in byteAt");
    }
    
    /**
     * Compares the first length bytes of pattern with the bytes at the read position, crossing
     * chunk boundaries without consuming; a length of 0 matches at once.
     */
    public final boolean matchesAt(
        int offset, byte[] pattern, int length) throws AllocationException {
        int i = 0, arrayLen = length;
        BufferChunk lastChunk = current;
        int index = position + i;
        int j = 0, min;
        while (lastChunk != null && arrayLen > 0) {
            // Moves an index past a chunk's end into the next chunk's coordinates by subtracting
            // the old end and adding the new start.
            while (lastChunk != null && index >= lastChunk.end) {
                int chunkEnd = lastChunk.end;
                lastChunk = nextChain(lastChunk, false);
                index -= chunkEnd;
                if (lastChunk != null) {
                    index += lastChunk.start;
                }
                
            }
            
            if (lastChunk != null) {
                min = Math.min(arrayLen, lastChunk.end - index);
                for (int K = 0; K < min; K++) {
                    if (pattern[j + K] != lastChunk.data[index + K]) {
                        return false;
                    }
                }
                
                arrayLen -= min;
                j += min;
                index += min;
            }
            
        }
        
        if (arrayLen == 0) {
            return true;
        } 
        
        // The chain ended before all length bytes were compared.
        return false;
    }
    
    /**
     * Counts like available but stops adding chunks once the total reaches limit, so the result
     * can exceed limit by up to one chunk, and falls short only when the chain ends first.
     */
    public final int bytesUpTo(int limit, boolean flag)
        throws AllocationException {
        BufferChunk chain = current;
        int p = 0;
        if (chain != null) {
            p += chain.end - position;
            chain = nextChain(chain, false);
        }
        
        while (chain != null && p < limit) {
            p += chain.end - chain.start;
            chain = nextChain(chain, false);
        }
        return p;
    }
    
    private void setCurrentChain(BufferChunk chain) {
        current = chain;
        // At the end of the chain current becomes null while position keeps its old value.
        if (current != null) position = current.start;
    }
    
    private void advanceChain() throws AllocationException {
        setCurrentChain(nextChain(current, false));
    }
    
    /**
     * Hook for how the chain is followed; this version returns the chunk's next link.
     */
    protected BufferChunk nextChain(BufferChunk chain, boolean flag)
        throws AllocationException {
        return chain.next;
    }
}

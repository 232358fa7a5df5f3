package unnamed;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Hands out byte arrays from a pool of limited capacity and tracks them
 * through <i>weak references</i>, so that arrays no longer used return
 * their space to the pool once they are garbage collected.
 * <p>
 * Clients may get a smaller array than requested.  When not even a small
 * array can be provided, an AllocationException is thrown.
 */
public final class WeakBufferPool implements MemoryPool {
	/** Weak references to the arrays handed out **/
	private Vector references;
	/** Allocation times, parallel to the references **/
	private Vector timestamps;
	/** Bytes currently available for allocation **/
	private int available;
	/** Largest array size handed out by allocate **/
	private int maxChunkSize;
	/** Total capacity of the pool **/
	private int capacity;
	/** Bytes reported as released but not yet collected **/
	private int released;
	/** Size tried after a garbage collection when the pool is nearly exhausted **/
	private int minChunkSize;
	

	/**
	 * Construct a buffer pool with the given number of bytes, which will
	 * never try to supply more than "maxChunkSize" bytes at a time.
	 * @param capacity is the initial pool capacity
	 * @param maxChunkSize is the maximum allowed size of the chunks
	 */
	public WeakBufferPool(int capacity, int maxChunkSize) {

		this.capacity = capacity;
		this.maxChunkSize = maxChunkSize;
		// The fallback chunk size is fixed at 1024 bytes.
		this.minChunkSize = 1024;
		references = new Vector();
		timestamps = new Vector();
		available = capacity;
		MemoryManager.register(this);
	}

	// --- MemoryPool interface implementation --
	/**
	 * Forces the garbage collector to run and returns the bytes available
	 * in the pool minus those reported as released.
	 * @return the estimate of free memory
	 */
	public final int collectFreeMemory() {

		// The collection runs before the lock is taken; the lock is held only while trimming and
		// reading the counts.
		System.gc();
		synchronized (this) {
			trim();
			// Never negative; 500 available with 800 released gives 0.
			return Math.max(available - released, 0);
		}
	}

	/**
	 * Records bytes that have been released but not yet collected.
	 *@param releaseBytes
	 */
	public final synchronized void releaseBytes(int releaseBytes) {
		this.released += releaseBytes;
	}

	/**
	 * Changes the capacity of this pool by the given number of bytes; the
	 * capacity never drops below zero.
	 * @param reservedBytes the change in capacity.
	 */
	public final synchronized void reserveBytes(int reservedBytes) {

		// The capacity never drops below zero; a capacity of 4000 asked to change by -6000 changes
		// by -4000. Available drops by the same amount, so it can go negative while arrays are
		// handed out.
		reservedBytes = Math.max(-capacity, reservedBytes);
		
		capacity += reservedBytes;
		available += reservedBytes;
	}

	// --- Other public methods ---
	/**
	 * Allocates a new byte array of the size requested, or smaller.  This
	 * method will never provide any more than "maxChunkSize" bytes in a
	 * byte array by design.
	 * <p>
	 * You are encouraged to retain a weak reference to the array returned
	 * from this method.  Retaining a strong reference for an excessive
	 * amount of time may cause an excessive amount of memory to be
	 * used.
	 * @param size is the desired size of the byte array.
	 *
	 */
	public final synchronized byte[] allocate(int size)
			throws AllocationException {

		// Requests above the largest chunk are cut down to it instead of failing.
		if (size > maxChunkSize) {
			size = maxChunkSize;
		}
		return allocateInternal(size, 0);
	}

	/**
	 * Allocates a new byte array of the size requested, or smaller.  This
	 * method will attempt to reduce the size of the array if there isn't
	 * enough memory available.  If that also fails, it will do two
	 * garbage collections attempts to free up some memory.  If none of
	 * these succeed, it will throw an AllocationException indicating the
	 * total size of the pool and how much required capacity was lacking.
	 *
	 * @param size is the desired size to allocate
	 * @param tries number of times we've tried
	 * @return the allocate byte array
	 * @throws AllocationException
	 */
	private byte[] allocateInternal(int size, int tries) throws AllocationException {

		byte[] bytes;

		if (size <= available) {
			bytes = new byte[size];
			available -= size;
			// Each allocation uses up released bytes, floored at 0.
			released = Math.max(0, released - size);

			WeakReference ref = new WeakReference(bytes);
			references.addElement(ref);

			timestamps.addElement(new Long(System.currentTimeMillis()));

			return bytes;
		}
		// if more than the minimum chunk is left, hand out all that is left
		if (minChunkSize < available) {
			// Here size equals available, so this call always takes the first branch.
			return allocateInternal(available, tries);
		}
		// Each retry after a collection asks for no more than the minimum chunk; after two retries
		// the exception is thrown, with the shortage measured from that last size.
		if (tries < 2) {
			// try to see if garbage collection will set stuff right for us
			System.gc();
			trim();
			return allocateInternal(Math.min(size, minChunkSize), tries + 1);
		}
		// report the capacity of the pool and the shortage
		throw new AllocationException(capacity, size - available);
	}

	/**
	 * Drops the references to arrays that were garbage collected and
	 * recomputes the available bytes.
	 */
	private void trim() {
		System.currentTimeMillis();
		// Available is rebuilt from the capacity less the live arrays, so collected arrays give
		// their bytes back; 8000 with live arrays of 1000 and 2000 gives 5000. Released bytes are
		// left as they are.
		int totalEstimate = capacity;
		int size  = references.size();
		Vector liveReferences = new Vector(size);
		Vector liveTimestamps = new Vector(size);

		for (int i = 0; i < size; i++) {

			WeakReference ref = (WeakReference) references.elementAt(i);
			Long date = (Long) timestamps.elementAt(i);

			Object obj = ref.get();

			if (obj != null) {
				byte[] bytes = (byte[]) obj;
				totalEstimate -= bytes.length;

				liveReferences.addElement(ref);
				liveTimestamps.addElement(date);
			}
		}
		this.timestamps = liveTimestamps;
		this.references = liveReferences;
		available = totalEstimate;
	}

	/**
	 * Drops the references to arrays that were garbage collected.
	 */
	public final synchronized void purge() {
		// Unlike collectFreeMemory, this does not run the garbage collector first.
		trim();
	}

}

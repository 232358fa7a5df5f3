/*
 * Sits in front of a Backend, answering record, page and zone requests from an event-bus cache
 * where it can and forwarding the rest to the delegate. Record requests fan out into one bus
 * lookup per id. Each answer, hit or miss, lands in a shared Hashtable, and once every id has an
 * entry dispatchRecords completes the caller or asks the delegate for the ids still without data.
 * Zone replies are serialized into an Envelope and stored under a "query zone mode" key; a cached
 * zone is delivered first and then requested again from the delegate. Callback state travels as
 * Object arrays, and each handler depends on their slot layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public final class ResponseHandler implements RecordCallback, ListCallback, ErrorCallback, Cancellable {
	private Backend delegate;
	/**
	 * Expiry of the last zone result multiplied by 1000, used as the timestamp of the payload
	 * written to the bus.
	 */
	private long lastTimestamp;
	public ResponseHandler(Backend delegate){
		this.delegate = delegate;
	}

	public final boolean requestRecords(final int[] ids, long time, final ListCallback callback, final Object state) {
		// Slot layout read back by the handle methods: 0 callback, 1 caller state, 2 time as Long,
		// 3 ids, 4 the per-request result map.
		Object[] context = { callback, state, new Long(time), ids, new Hashtable() };
		for (int i = 0; i != ids.length; i++) {
			// recordClass is resolved on first use and then reused; the same pattern guards
			// entryClass and listClass throughout.
			EventBus.getInstance().dispatch(this, context, recordClass == null ? (recordClass = classFor("gu")) : recordClass,
					String.valueOf(ids[i]));
		}
		return true;
	}

	public final boolean forwardAddress(String query, String type, int offset, int count, boolean allowSuggestions,
			boolean weakMatch, boolean allowWeakResults, boolean withMetadata, boolean returnCentroid, boolean returnZipcode,
			final ResultCallback callback, final Object state) {
		return delegate.request(query, type, offset, count, allowSuggestions, weakMatch, allowWeakResults,
				withMetadata, returnCentroid, returnZipcode, callback, state);
	}

	public final boolean requestPage (String query, int[] ids, int offset, int count, boolean showHours, boolean showDate, boolean seasonFilter, boolean withPromotions, long currentTime, ResultCallback callback, Object state) {
		// seasonFilter takes priority and answers from the bus through PageCallback, one lookup
		// per id keyed "id query"; id 42 with query news gives "42 news". Otherwise the delegate
		// is asked, with seasonFilter forced to false, only when hours, dates or promotions are
		// wanted. With none of them nothing is sent and false is returned.
		boolean forwardRequest = showHours || showDate || withPromotions;
		if (seasonFilter) {
			PageCallback pageCallback = new PageCallback(this, callback, state, query, ids, showHours, showDate, withPromotions, currentTime);
			for (int i = 0; i != ids.length; ++i)
			{
				StringBuffer primaryKey = new StringBuffer();
				primaryKey.append(String.valueOf(ids[i])).append(' ').append(query);
				EventBus.getInstance().dispatch(pageCallback, null, entryClass == null ? (entryClass = classFor("es")) : entryClass, primaryKey.toString());
			}
			return true;
		}
		else if (forwardRequest)
		{
			return delegate.request(query, ids, offset, count, showHours, showDate, false, withPromotions, currentTime, callback, state);
		}
		return false;
	}

	public final boolean requestZone (String query, int zone, int mode, RecordCallback callback, Object state) {
		// Only zone 0 is looked up on the bus, keyed "query zone mode" such as "news 0 3". Its
		// two-slot state makes the handle methods use -1 as the timestamp, and other zones go
		// straight to the delegate.
		if (zone == 0) {
			StringBuffer primaryKey = new StringBuffer();
			primaryKey.append(query).append(' ').append(zone).append(' ').append(mode);
			EventBus.getInstance().dispatch(this, new Object[] { callback, state }, listClass == null ? (listClass = classFor("el")) : listClass, primaryKey.toString());
			return true;
		}
		return delegate.request(query, zone, mode, callback, state);
	}

	public final boolean requestZoneList (String query, int updateCycle, int sequence, int depth, RecordCallback callback, Object state)
	{
		return delegate.request(query, updateCycle, sequence, depth, callback, state);
	}

	public final void failRecords (Exception exception, RequestSpec request, Object state) {
		// Unwraps the state array and passes the failure on with the caller's own state.
		Object[] context = (Object[])state;
		ListCallback callback = (ListCallback)context[0];
		callback.failRecords(exception, request, context[1]);
	}

	/**
	 * Expects the four-slot state that dispatchRecords sends: callback, caller state, the full id
	 * list and the result map. Every returned entry is first written to the bus under its id,
	 * stamped with the current time.
	 */
	public final void completeRecords (RecordResult reply, RequestSpec request, Object state) {
		Object[] context = (Object[])state;
		ListCallback callback = (ListCallback)context[0];
		int[] ids = (int[])context[2];
		Hashtable map = (Hashtable)context[3];
		long currentTime = System.currentTimeMillis();
		gu[] entries = reply.entries;
		for (int i = 0; i != entries.length; ++i) {
			Payload payload = new Payload(entries[i].data, currentTime, 0L);
			EventBus.getInstance().dispatch(this, recordClass == null ? (recordClass = classFor("gu")) : recordClass, String.valueOf(entries[i].id), payload);
		}
		// When the reply covers every requested id, it is passed on untouched with the original
		// request.
		if (entries.length == ids.length) {
			callback.completeRecords(reply, request, context[1]);
			return;
		}
		// Otherwise, returned entries with data are merged into the map of earlier bus answers,
		// and the result is rebuilt in requested-id order. Example: ids {1,2,3} with 1 and 3
		// cached and a reply holding only 2 give entries for all three.
		for (int i = 0; i != entries.length; ++i) {
			if (entries[i].data != null) {
				Integer key = new Integer(entries[i].id);
				map.put(key, entries[i]);
			}
		}

		gu[] data = new gu[ids.length];
		for (int i = 0; i != ids.length; ++i) {
			// An id answered with the marker stays without an entry.
			Object value = map.get(new Integer(ids[i]));
			data[i] = value instanceof gu ? (gu)value : null;
		}

		reply.entries = data;
		// The request handed on is rebuilt from the full id list, not from the partial list that
		// was sent.
		callback.completeRecords(reply, buildCsvSpec(ids), context[1]);
	}

	public final void failZone (Exception exception, ListRequest request, Object state) {
		Object[] context = (Object[])state;
		RecordCallback recordCallback = (RecordCallback)context[0];
		recordCallback.failZone(exception, request, context[1]);
	}

	public final void completeZone (el reply, ListRequest request, Object state) {
		// A reply is stored only when it comes with a request and the cache mode is 0 or the reply
		// marks itself cacheable. handleFetchResult passes a null request, so cached data is not
		// written back.
		if (request != null && (request.cacheMode == 0 || reply.cacheable)) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			Envelope env = new Envelope();
			env.items = new Item[1];
			env.items[0] = new Item();
			env.items[0].result = reply;
			this.lastTimestamp = env.items[0].result.expires * 1000L;
			try {
				// A nonzero cache mode unregisters this handler from the bus before the write.
				if (request.cacheMode != 0) {
					EventBus.getInstance().unregister(this);
				}
				// A failure while serializing or storing is swallowed, and the callback below
				// still gets the reply.
				Writer.write(env, buffer);
				byte[] bytes = buffer.toByteArray();
				StringBuffer primaryKey = new StringBuffer();
				// Same "query zone x" shape as requestZone's key, with the request type in the
				// last field, so the handle methods can split it the same way.
				primaryKey.append(request.query).append(' ').append(request.zone).append(' ').append(request.type);
				EventBus.getInstance().dispatch(this, listClass == null ? (listClass = classFor("el")) : listClass,
						primaryKey.toString(), new Payload(bytes, this.lastTimestamp, 0L));
			} catch (Exception ignored) {}
		}
		Object[] context = (Object[])state;
		RecordCallback callback = (RecordCallback)context[0];
		callback.completeZone(reply, request, context[1]);
	}

	public final void onStart () {}

	public final void onStop () {}

	/**
	 * Slot 2 is read as a Long timestamp only when the state has more than two slots; the two-slot
	 * zone state gets -1. For a record key, the answer is stored under the id, or NULL_MARKER when
	 * absent, and dispatchRecords checks whether the set is now complete.
	 */
	public final void handleRecordResult (RecordReply payload, Class keyClass, String key, Object state) {
		Object[] callback_state = (Object[])state;
		long last_updated = callback_state.length > 2 ? ((Long)callback_state[2]).longValue() : -1L;
		if (keyClass == (recordClass == null ? (recordClass = classFor("gu")) : recordClass)) {
			int id = Integer.parseInt(key);
			int[] ids = (int[])callback_state[3];
			Hashtable map = (Hashtable)callback_state[4];
			map.put(new Integer(id), payload != null ? payload : NULL_MARKER);
			dispatchRecords(ids, map, last_updated, (ListCallback)callback_state[0], callback_state[1]);
		}else if (keyClass == (listClass == null ? (listClass = classFor("el")) : listClass)) {
			// The key is split back into query, zone and mode. A malformed key drops the request
			// silently.
			// The query may hold spaces; zone and mode are the last two fields.
			int modeAt = key.lastIndexOf(' ');
			// Example: key "top news 0 3" gives query "top news", zone 0 and mode 3.
			int zoneAt = key.lastIndexOf(' ', modeAt - 1);
			try {
				String query = key.substring(0, zoneAt);
				int zone = Integer.parseInt(key.substring(zoneAt + 1, modeAt));
				int mode = Integer.parseInt(key.substring(modeAt + 1));
				// Passes this handler as the RecordCallback, with the same state array that
				// completeZone knows how to unwrap.
				delegate.request(query, zone, mode, this, callback_state);
			}catch (Exception e)
			{
				return;
			}
		}
	}

	/**
	 * Non-record payloads are parsed as an Envelope. A parse failure leaves reply_env null, which
	 * is treated below like a cache miss.
	 */
	public final void handleFetchResult  (Payload payload, Class keyClass, String key, Object state) {
		Object[] callback_state = (Object[])state;
		long last_updated = callback_state.length > 2 ? ((Long)callback_state[2]).longValue() : -1L;
		Envelope reply_env = null;
		if (payload != null && keyClass != (recordClass == null ? (recordClass = classFor("gu")) : recordClass)) {
			ByteArrayInputStream buffer = new ByteArrayInputStream(payload.data);
			try {
				Reader reader = new Reader(buffer);
				reply_env = reader.readEnvelope();
			}
			catch (Exception ignored)
			{
			}
		}
		if (keyClass == (recordClass == null ? (recordClass = classFor("gu")) : recordClass)) {
			int[] ids = (int[])callback_state[3];
			Hashtable map = (Hashtable)callback_state[4];
			Integer idKey = new Integer(Integer.parseInt(key));
			// A payload with data becomes a gu entry with status 1. A missing payload or missing
			// data records NULL_MARKER, so the id still counts toward completion.
			if (payload != null && payload.data != null) {
				gu entry = new gu();
				entry.id = idKey;
				entry.status = 1;
				entry.data = payload.data;
				map.put(idKey, entry);
			}
			else {
				map.put(idKey, NULL_MARKER);
			}
			dispatchRecords(ids, map, last_updated, (ListCallback)callback_state[0], callback_state[1]);
			return;
		}else if (keyClass == (listClass == null ? (listClass = classFor("el")) : listClass)) {
			// On a cached zone hit, the stored result is delivered at once through completeZone
			// with a null request. The delegate is then asked again, passing expires plus one.
			if (reply_env != null && reply_env.items.length > 0 && reply_env.items[0].result != null) {
				this.lastTimestamp = reply_env.items[0].result.expires * 1000L;
				completeZone(reply_env.items[0].result, null, callback_state);
				int modeAt = key.lastIndexOf(' ');
				int zoneAt = key.lastIndexOf(' ', modeAt - 1);
				try {
					String query = key.substring(0, zoneAt);
					int zone = Integer.parseInt(key.substring(zoneAt + 1, modeAt));
					int mode = Integer.parseInt(key.substring(modeAt + 1));
					delegate.request(query, zone, mode, reply_env.items[0].result.expires + 1, this, callback_state);
				}catch (Exception e)
				{
					return;
				}
			}
			else {
				// Nothing usable was cached, so the zone is fetched with the plain delegate
				// request.
				int modeAt = key.lastIndexOf(' ');
				int zoneAt = key.lastIndexOf(' ', modeAt - 1);
				try {
					String query = key.substring(0, zoneAt);
					int zone = Integer.parseInt(key.substring(zoneAt + 1, modeAt));
					int mode = Integer.parseInt(key.substring(modeAt + 1));
					delegate.request(query, zone, mode, this, callback_state);
				}catch (Exception e)
				{
					return;
				}
			}
			return;
		}
	}

	/**
	 * Returns until the map holds as many entries as there are ids, then builds the reply in id
	 * order. Ids whose value is NULL_MARKER or absent are collected and requested from the
	 * delegate with last_updated, and completeRecords merges that answer.
	 */
	private void dispatchRecords (int[] ids, Hashtable map, long last_updated, ListCallback callback, Object state)
	{
		if (map.size() < ids.length) {
			return;
		}
		RecordResult reply = new RecordResult();
		reply.entries = new gu[ids.length];
		IdSet missingIds = new IdSet(ids.length);
		for (int i = 0; i != ids.length; ++i) {
			Object value = map.get(new Integer(ids[i]));
			if (value != null && value instanceof gu) {
				reply.entries[i] = (gu)value;
			}
			else {
				missingIds.add(ids[i]);
			}
		}
		// When every id already has an entry, the caller is completed straight from the cache.
		if (missingIds.count == 0) {
			callback.completeRecords(reply, buildCsvSpec(ids), state);
			return;
		}
		// This four-slot state is the layout completeRecords reads.
		this.delegate.request(missingIds.toArray(), last_updated, this, new Object[] { callback, state, ids, map });
	}

	/**
	 * Builds a request whose query is the ids joined by IdSet.join with commas.
	 */
	private static RequestSpec buildCsvSpec(int[] ids)
	{
		RequestSpec request = new RequestSpec();
		request.query = IdSet.join(ids, ids.length, ',');
		return request;
	}



	/**
	 * Stored for ids whose lookup returned nothing, so they count toward map.size() in
	 * dispatchRecords but are never taken for a gu entry.
	 */
	private static final Object NULL_MARKER = new Object();
	private static Class recordClass;
	static Class entryClass;
	private static Class listClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * catch.
	 */
	static Class classFor (String name) {
		try {
			return Class.forName(name);

		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Lets other classes in the package reach the wrapped delegate.
	 */
	static Backend delegateOf (ResponseHandler handler) {
		return handler.delegate;
	}
}

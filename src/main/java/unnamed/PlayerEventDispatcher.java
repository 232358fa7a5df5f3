/*
 * Runnable that delivers one named player event to the listener on the owner's context, matching
 * the name against fixed strings and calling the matching callback. Nothing happens when no
 * listener is set. STARTED, END_OF_MEDIA, ERROR, RESUME_FAILED and unhandled names call
 * setMuteState on the owner before the callback; the buffering events, PAUSED and MEDIA STARTED
 * leave it alone. Names outside the list reach onUnhandled only when ignoreUnhandled is false.
 */
package unnamed;

final class PlayerEventDispatcher implements Runnable {
	private final PlayerCanvas owner;
	private final String eventName;
	private final boolean ignoreUnhandled;

	PlayerEventDispatcher(PlayerCanvas owner, String eventName, boolean ignoreUnhandled) {
		this.owner = owner;
		this.eventName = eventName;
		this.ignoreUnhandled = ignoreUnhandled;
	}

	public final void run() {
		PlayerCallbacks callbacks = owner.context.listener;
		if (callbacks != null) {
			if ("STARTED".equals(eventName)) {
				// Looping passes false to setMuteState and non-looping passes true.
				if (owner.looping) {
					owner.setMuteState(false);
				}
				else {
					owner.setMuteState(true);
				}
				callbacks.onStarted();
			}
			else if ("END_OF_MEDIA".equals(eventName)) {
				owner.setMuteState(false);
				callbacks.onEndOfMedia();
			}
			else if ("ERROR".equals(eventName)) {
				owner.setMuteState(false);
				callbacks.onError();
			}
			else if ("BUFFERING_STARTED".equals(eventName)) {
				callbacks.onBufferingStarted();
			}
			else if ("BUFFERING_ENDED".equals(eventName)) {
				callbacks.onBufferingEnded();
			}
			else if ("RESUME_FAILED".equals(eventName)) {
				owner.setMuteState(false);
				callbacks.onResumeFailed();
			}
			else if ("PAUSED".equals(eventName)) {
				callbacks.onPaused();
			}
			else if ("MEDIA STARTED".equals(eventName)) {
				callbacks.onMediaStarted();
			}
			else if (!ignoreUnhandled) {
				owner.setMuteState(false);
				callbacks.onUnhandled();
			}
		}
	}
}

/*
 * Logs when screen sessions start and end through one shared instance. A session's length is the
 * milliseconds between creating its Session and passing it to stopSession.
 */
package com.zalralor.session;

import android.util.Log;

import com.zalralor.helpers.Strings;

public class SessionTracker {
	public static final String TAG = SessionTracker.class.getName();
	private static final SessionTracker instance = new SessionTracker();

	public static SessionTracker get() {
		return instance;
	}

	public Session newSession(String url, Class<?> screen) {
		// Only the log keeps the URL; the Session holds just the screen and time.
		Log.i(TAG, Strings.build("Session started for ", screen.getSimpleName(), " at ", url));
		return new Session(screen);
	}

	public void stopSession(Session session) {
		Log.i(TAG, Strings.build("Session ended for ", session.screen.getSimpleName(), " after ",
				String.valueOf(System.currentTimeMillis() - session.start), " ms"));
	}
}

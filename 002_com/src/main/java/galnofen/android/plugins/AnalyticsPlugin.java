/*
 * Records analytics events in a local SQLite table and uploads them in batches, deleting a batch
 * only after the server call succeeds. The public methods only post Runnables to one background
 * handler thread, so all database and session work runs serially in posting order. LogSession
 * assigns session ids and writes sess.start and sess.end rows. AnalyticsDataProvider wraps the
 * table, LogData converts between rows, ContentValues and upload maps, and LogUploader keeps at
 * most one batch in flight. init must be called first, since its posted task creates the provider,
 * session and uploader that every later task reads.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.core.exception.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class AnalyticsPlugin extends BasePlugin implements
		galnofen.android.core.plugin.interfaces.AnalyticsPlugin,
		galnofen.android.core.plugin.interfaces.Plugin {

	private static final Logger log = new Logger(AnalyticsPlugin.class);

	/**
	 * Envars keys read by init and upload; each read falls back to a default when the key is
	 * missing.
	 */
	private final static String KEY_CONTINUESECS = "continueSessionSecs";
	private final static String KEY_UPLOADSCHEDULE = "uploadIntervalSecs";
	private final static String KEY_LOGSIZE = "logSize";

	/**
	 * Column names of the table, reused as keys in the upload maps and in the JSON form.
	 */
	private final static String KEY_SESSIONID = "sid";
	private final static String KEY_EVENETNAME = "ev";
	private final static String KEY_TIMESTAMP = "ts";
	private final static String KEY_PARAMS = "params";

	private LogUploader uploader;
	private LogSession session;

	private AnalyticsDataProvider provider;
	/**
	 * The instance initializer starts the thread as the field is assigned, so its looper exists
	 * when the handler field below is built; the order of these two fields matters. An uncaught
	 * exception is logged, but the thread still ends, and tasks posted after that would not run.
	 */
	private final HandlerThread handlerThread = new HandlerThread(
			"galnofen_analytics") {
		{
			this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					log.e(new GalnofenException(ex));
				}
			});
			this.start();
		}
	};
	/**
	 * Tasks posted here run one at a time, in posting order, on that single thread.
	 */
	private final Handler handler = new Handler(this.handlerThread.getLooper());

	@Override
	public void init() {
		// Posted before any other task, so every task that runs later sees these three objects.
		// The session gap is read from envars, with 60 seconds as the fallback.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				AnalyticsPlugin.this.provider = new AnalyticsDataProvider(
						AnalyticsPlugin.this.getGalnofenContext());
				AnalyticsPlugin.this.session = new LogSession(
						AnalyticsPlugin.this.getEnvars().optInt(
								KEY_CONTINUESECS, AnalyticsPlugin.this
										.getEnvars().optInt(KEY_CONTINUESECS,
										60)),
						AnalyticsPlugin.this.provider);
				AnalyticsPlugin.this.uploader = new LogUploader(
						AnalyticsPlugin.this.provider);
			}
		});

		// Periodically posts an upload; the interval comes from envars, default 60.
		this.getTaskScheduler().scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				AnalyticsPlugin.this.upload();
			}
		}, getEnvars().optInt(KEY_UPLOADSCHEDULE, 60),
				true);
	}

	@Override
	public void logEndSession(Context context) {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				AnalyticsPlugin.this.session.stop();
			}
		});
	}

	@Override
	public void logEvent(final String eventName,
			final Map<String, String> parameter) {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				// The session id is read when the task runs, not when logEvent is called; if no
				// session exists yet, getSessionId starts one and writes its sess.start row before
				// this event.
				AnalyticsPlugin.this.provider.save(new LogData(eventName,
						parameter, AnalyticsPlugin.this.session.getSessionId()));
			}
		});
	}

	@Override
	public void logStartSession(Context context) {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				AnalyticsPlugin.this.session.start();
			}
		});
	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	/**
	 * Activity start and stop drive session start and stop, so moving between activities within
	 * the continue window keeps one session.
	 */
	@Override
	public void onStart(Activity activity) {
		this.logStartSession(activity);
	}

	@Override
	public void onStop(Activity activity) {
		this.logEndSession(activity);
	}

	/**
	 * Posting keeps the upload on the handler thread with the other database work. Batch size
	 * comes from envars, default 10 rows, and exceptions are only logged, so later scheduled calls
	 * still run.
	 */
	public void upload() {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					AnalyticsPlugin.this.uploader.upload(AnalyticsPlugin.this
							.getEnvars().optInt(KEY_LOGSIZE,
									10));
				} catch (Exception e) {
					log.d(e);
				}
			}
		});
	}

	/**
	 * Sends stored rows in batches and deletes them after success. uploadData holds the rows of
	 * the batch in flight: while it is non-null no new batch starts, and both listener callbacks
	 * reset it to null.
	 */
	private class LogUploader implements ApiListener {
		private AtomicReference<LinkedList<LogData>> uploadData = new AtomicReference<LinkedList<LogData>>();

		private AnalyticsDataProvider provider;

		private LogUploader(AnalyticsDataProvider provider) {
			super();
			this.provider = provider;
		}

		@Override
		public void apiFailed(Api api, List<GalnofenException> exceptions) {
			// On failure the rows stay in the table, so the next scheduled upload sends them
			// again.
			this.uploadData.set(null);
		}

		@Override
		public void apiSuccess(Api api) {
			// Deletes exactly the rows that were sent, by primary key, so rows inserted during the
			// call remain for the next batch.
			List<LogData> ld = this.uploadData.get();
			String[] ids = new String[ld.size()];
			for (int i = 0; i < ld.size(); i++) {
				ids[i] = ld.get(i).id;
			}
			this.provider.batchRemove(ids);
			this.uploadData.set(null);
		}

		public void upload(int limit) {
			if (this.uploadData.get() == null) {
				// Reads up to limit rows in COLUMNS order, which the LogData cursor constructor
				// depends on.
				Cursor events = this.provider.find(COLUMNS, limit);
				if (events.getCount() > 0) {
					events.moveToFirst();
					List<HashMap<String, Object>> eventsToSend = new LinkedList<HashMap<String, Object>>();
					LinkedList<LogData> allData = new LinkedList<LogData>();
					// A row that fails to parse ends the loop; the rows parsed before it are still
					// sent.
					try {
						while (!events.isAfterLast()) {
							LogData logData = new LogData(events);
							allData.add(logData);
							eventsToSend.add(logData.toMap());
							events.moveToNext();
						}

					} catch (Exception e) {
						log.d(e);
					}

					if (eventsToSend.size() > 0) {
						try {
							// Set before execute so the listener can find the batch; if execute
							// throws, it is cleared so the next upload can try again.
							this.uploadData.set(allData);
							AnalyticsPlugin.this.Api()
									.withMethod("logEvents")
									.withParams("events", eventsToSend)
									.withListeners(this).execute();
						} catch (Exception e) {
							this.uploadData.set(null);
							log.d(e);
						}

					}
				}
				events.close();
			}
		}
	}

	/**
	 * Session lifetime: a start within continueMillis of the last stop keeps the current id,
	 * otherwise a new UUID session begins.
	 */
	public class LogSession {
		private final AtomicReference<String> sessionId = new AtomicReference<String>();
		private final AtomicLong lastSessionStopTime = new AtomicLong();
		private final AnalyticsDataProvider provider;
		/**
		 * The constructor replaces this default with continueSecs times 1000.
		 */
		private int continueMillis = 3000;

		public LogSession(int continueSecs, AnalyticsDataProvider provider) {
			this.continueMillis = continueSecs * 1000;
			this.provider = provider;
		}

		/**
		 * The id is set before the save, so getSessionId inside the save returns it without
		 * recursing. Stamping the stop time here means a start right after a forced session stays
		 * in that session.
		 */
		private void forceNewSession() {
			this.sessionId.set(UUID.randomUUID().toString());
			this.lastSessionStopTime.set(System.currentTimeMillis());
			if (this.provider != null) {
				this.provider.save(new LogData("sess.start", null, this
						.getSessionId()));
			}
		}

		public String getSessionId() {
			if (this.sessionId.get() == null) {
				this.forceNewSession();
			}
			return this.sessionId.get();
		}

		/**
		 * lastSessionStopTime starts at 0, so the first start opens a session. With continueMillis
		 * 60000: stop at t, then start at t+30 s keeps the id, while start at t+90 s creates a new
		 * one.
		 */
		public void start() {
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - this.lastSessionStopTime.get();
			if (timeDiff > this.continueMillis) {
				this.forceNewSession();
			}
		}

		/**
		 * Keeps one sess.end row per session: a repeated stop moves that row's timestamp to now
		 * instead of inserting another row.
		 */
		public void stop() {
			this.lastSessionStopTime.set(System.currentTimeMillis());
			if (this.provider != null) {
				if (this.provider.hasEvent(this.getSessionId(), "sess.end") > 0) {
					this.provider.updateEventTs(this.getSessionId(),
							"sess.end", System.currentTimeMillis());
				} else {
					this.provider.save(new LogData("sess.end", null, this
							.getSessionId()));
				}
			}
		}
	}

	/**
	 * Wraps the writable analytics database, which is opened once in the constructor on the
	 * handler thread.
	 */
	public class AnalyticsDataProvider {
		private SQLiteDatabase db;

		public AnalyticsDataProvider(GalnofenContext context) {
			super();
			AnalyticsSQLiteOpenHelper openHelper = new AnalyticsSQLiteOpenHelper(
					context);
			this.db = openHelper.getWritableDatabase();
		}

		/**
		 * Deletes by id inside one transaction, so the listed rows are removed together or, if a
		 * delete throws, not at all.
		 */
		public void batchRemove(String[] ids) {
			this.db.beginTransaction();
			try {
				for (int i = 0; i < ids.length; i++) {
					this.db.delete(AnalyticsSQLiteOpenHelper.TABLE,
							AnalyticsSQLiteOpenHelper.PRIMARY_KEY + " = ?",
							new String[] { ids[i] });
				}
				this.db.setTransactionSuccessful();
			} finally {
				this.db.endTransaction();
			}
		}

		/**
		 * There is no ordering clause, so SQLite decides the row order; the limit is passed as
		 * text.
		 */
		public Cursor find(String[] cols, int limit) {
			return this.db.query(AnalyticsSQLiteOpenHelper.TABLE, cols, null,
					null, null, null, null, Integer.toString(limit));
		}

		/**
		 * Returns the number of rows matching the session and event name, not a boolean.
		 */
		public int hasEvent(String sid, String eventName) {
			Cursor data = this.db.query(AnalyticsSQLiteOpenHelper.TABLE,
					new String[] {}, KEY_SESSIONID + " = ? AND "
							+ KEY_EVENETNAME + " = ?",
					new String[] { sid, eventName }, null, null, null);
			int count = data.getCount();
			data.close();
			return count;
		}

		/**
		 * Conversion errors are logged and the event is dropped.
		 */
		public void save(LogData logData) {
			try {
				this.db.insertOrThrow(AnalyticsSQLiteOpenHelper.TABLE, "",
						logData.toContentValues());
			} catch (IOException e) {
				log.e(e);
			} catch (GalnofenException e) {
				log.e(e);
			}
		}

		/**
		 * Updates every row matching the session and event name; stop uses it for the sess.end
		 * row.
		 */
		public void updateEventTs(String sid, String eventName, long ts) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_TIMESTAMP, ts);
			this.db.update(AnalyticsSQLiteOpenHelper.TABLE, cv,
					KEY_SESSIONID + " = ? AND " + KEY_EVENETNAME + " = ?",
					new String[] { sid, eventName });
		}
	}

	/**
	 * One event row. id stays empty for new events and is filled only when a row is read back,
	 * since the table assigns it by autoincrement; ts is taken at construction.
	 */
	public class LogData implements Serializable {
		private String id = "";
		private long ts = System.currentTimeMillis();

		private final String sessionId;
		private final String eventName;
		private Map<String, String> parameter;

		/**
		 * Reads columns by position 0 to 4, matching COLUMNS: id, sid, ev, params, ts.
		 */
		public LogData(Cursor data) {
			this.id = data.getString(0);
			this.sessionId = data.getString(1);
			this.eventName = data.getString(2);
			this.setParameter(data.getBlob(3));
			this.ts = data.getLong(4);
		}

		public LogData(String eventName, Map<String, String> parameter,
				String sessionId) {
			this.eventName = eventName;
			this.sessionId = sessionId;
			this.parameter = parameter;

		}

		/**
		 * The id is left out so the table assigns it. Parameters are stored as a Java-serialized
		 * HashMap copy, which setParameter reads back. A null event name throws, so save drops
		 * that event.
		 */
		private ContentValues toContentValues() throws IOException,
				GalnofenException {
			ContentValues contentValues = new ContentValues();
			if (this.eventName == null) {
				throw new GalnofenException("event name null");
			} else {
				contentValues.put(KEY_EVENETNAME, this.eventName);
			}
			if (this.parameter != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(new HashMap<String, String>(this.parameter));
				out.close();
				bos.close();
				contentValues.put(KEY_PARAMS, bos.toByteArray());
			}
			contentValues.put(KEY_SESSIONID, this.sessionId);
			contentValues.put(KEY_TIMESTAMP, this.ts);
			return contentValues;
		}

		/**
		 * Same fields as toMap, but params become a nested JSONObject; any failure returns null.
		 */
		private org.json.JSONObject toJson() {
			org.json.JSONObject json = null;
			try {
				json = new org.json.JSONObject();
				if (this.eventName == null) {
					throw new GalnofenException("eventNameCannotBeNull");
				} else {
					json.put(KEY_EVENETNAME, this.eventName);
				}
				if (this.parameter != null) {
					json.put(KEY_PARAMS, new org.json.JSONObject(this.parameter));
				}
				json.put(KEY_SESSIONID, this.sessionId);
				json.put(KEY_TIMESTAMP, this.ts);
			} catch (Exception e) {
				log.d(e);
				json = null;
			}
			return json;
		}

		/**
		 * Builds the map sent to the logEvents API, with params as the original map; returns null
		 * if the event name is null.
		 */
		private HashMap<String, Object> toMap() {
			HashMap<String, Object> map = null;
			try {
				map = new HashMap<String, Object>();
				if (this.eventName == null) {
					throw new GalnofenException("eventNameCannotBeNull");
				} else {
					map.put(KEY_EVENETNAME, this.eventName);
				}
				if (this.parameter != null) {
					map.put(KEY_PARAMS, this.parameter);
				}
				map.put(KEY_SESSIONID, this.sessionId);
				map.put(KEY_TIMESTAMP, this.ts);
			} catch (Exception e) {
				log.d(e);
				map = null;
			}
			return map;
		}

		@SuppressWarnings("unchecked")
		public void setParameter(byte[] data) {
			if (data != null) {
				ByteArrayInputStream bis = null;
				ObjectInputStream in = null;
				try {
					bis = new ByteArrayInputStream(data);
					in = new ObjectInputStream(bis);
					Map<String, String> p = (Map<String, String>) in
							.readObject();
					this.parameter = new HashMap<String, String>();
					this.parameter.putAll(p);
				} catch (Exception e) {
					log.d(e);
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						log.d(ex);
					}
					try {
						if (bis != null) {
							bis.close();
						}
					} catch (IOException ex) {
						log.d(ex);
					}
				}
			}

		}
	}

	/**
	 * Creates the single table, with columns in the same order as COLUMNS.
	 */
	private class AnalyticsSQLiteOpenHelper extends SQLiteOpenHelper {
		public static final String TABLE = "analytics";
		public static final String PRIMARY_KEY = "id";
		private static final String DATABASE_CREATE = "create table  %s ( "
				+ " %s integer primary key autoincrement, "
				+ " %s text not null, " + " %s text not null, "
				+ "%s blob, " + "%s long not null " + ");";

		protected AnalyticsSQLiteOpenHelper(GalnofenContext context) {
			// The database name includes the package name; the schema version is 3.
			super(context.getContext(), "GalnofenAnalytics-"
					+ context.getPackageName() + ".db", null, 3);

		}

		@Override
		public void onCreate(SQLiteDatabase sqliteDatabase) {
			sqliteDatabase.execSQL(String.format(DATABASE_CREATE, TABLE,
					PRIMARY_KEY, KEY_SESSIONID, KEY_EVENETNAME, KEY_PARAMS,
					KEY_TIMESTAMP));

		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
				int newVersion) {
			// Upgrade only logs, so the existing table and its rows are kept as they are.
			log.d("Upgrading database from version " + oldVersion + " to "
					+ newVersion + ".");

		}
	}

	/**
	 * The column order here fixes the cursor positions that LogData(Cursor) reads.
	 */
	private final static String[] COLUMNS = new String[] { "id", KEY_SESSIONID,
			KEY_EVENETNAME, KEY_PARAMS, KEY_TIMESTAMP };
}

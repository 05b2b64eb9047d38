/*
 * Offers four sound lists as Observables: ringtones, notification sounds and alarms come from
 * RingtoneManager by type, and allSounds comes from a MediaStore query for external audio marked
 * as music. Each subscription builds its list in full, emits it once and completes. A failure
 * while reading rows is logged to CrashReporter, and whatever items were collected up to that
 * point, possibly none, are still emitted.
 */
package ru.gg.ringtonepicker;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.provider.MediaStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import ru.gg.ringtonepicker.utils.CrashReporter;
import ru.gg.ringtonepicker.utils.CursorUtilsKt;
import ru.gg.ringtonepicker.util.NameFormatter;

public final class RingtoneRepository {
	private final Observable<List<Ringtone>> ringtones;
	private final Observable<List<Ringtone>> notifications;
	private final Observable<List<Ringtone>> alarms;
	private final Observable<List<Ringtone>> allSounds;
	private final Context context;

	public final Observable<List<Ringtone>> getRingtones() {
		return this.ringtones;
	}

	public final Observable<List<Ringtone>> getNotifications() {
		return this.notifications;
	}

	public final Observable<List<Ringtone>> getAlarms() {
		return this.alarms;
	}

	public final Observable<List<Ringtone>> getAllSounds() {
		return this.allSounds;
	}

	public final Context getContext() {
		return this.context;
	}

	/**
	 * Builds a Ringtone per cursor row, with the id set to the app code for type and the uri
	 * formed as the row's base uri, '/', and its id, so base B and id 12 give B/12.
	 */
	private final void queryRingtones(final ObservableEmitter<List<Ringtone>> emitter, int type) {
		RingtoneManager manager = new RingtoneManager(this.context);
		manager.setType(type);
		ArrayList<Ringtone> items = new ArrayList<>();

		try {
			Cursor cursor = manager.getCursor();
			// moveToFirst is false for an empty cursor, so the list stays empty but is still
			// emitted.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Columns: 0 = id, 1 = title, 2 = base uri
					Ringtone item = new Ringtone(Ringtone.Companion.codeFor(type), CursorUtilsKt.getStringOrDefault(cursor, 2, "") + "/" + CursorUtilsKt.getStringOrDefault(cursor, 0, ""), CursorUtilsKt.getStringOrDefault(cursor, 1, ""));
					items.add(item);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			CrashReporter.INSTANCE.logException(e);
		}

		// A failure inside the try still ends in onNext and onComplete, not onError.
		emitter.onNext(items);
		emitter.onComplete();
	}


	public RingtoneRepository(Context context) {
		super();
		this.context = context;
		// Each Observable is cold, so the query runs again on every subscription, on the
		// subscribing thread.
		this.ringtones = Observable.create(new ObservableOnSubscribe() {
			@Override
			public final void subscribe(ObservableEmitter it) {
				Intrinsics.checkParameterIsNotNull(it, "it");
				RingtoneRepository.this.queryRingtones(it, RingtoneManager.TYPE_RINGTONE);
			}
		});
		this.notifications = Observable.create(new ObservableOnSubscribe() {
			@Override
			public final void subscribe(ObservableEmitter it) {
				Intrinsics.checkParameterIsNotNull(it, "it");
				RingtoneRepository.this.queryRingtones(it, RingtoneManager.TYPE_NOTIFICATION);
			}
		});
		this.alarms = Observable.create(new ObservableOnSubscribe() {
			@Override
			public final void subscribe(ObservableEmitter it) {
				Intrinsics.checkParameterIsNotNull(it, "it");
				RingtoneRepository.this.queryRingtones(it, RingtoneManager.TYPE_ALARM);
			}
		});
		this.allSounds = Observable.create(new ObservableOnSubscribe() {
			@Override
			public final void subscribe(ObservableEmitter it) {
				Intrinsics.checkParameterIsNotNull(it, "it");
				ArrayList ringtones = new ArrayList();

				try {
					// Selects rows with a nonzero is_music flag from external storage, sorted by
					// title, with no selection arguments.
					Cursor cursor = RingtoneRepository.this.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "_id", "artist", "_data", "_display_name"}, "is_music!= 0", null, "title ASC");
					if (cursor != null && cursor.moveToFirst()) {
						// Indexes are looked up once per query; a missing column gives -1, which
						// is passed to getStringOrDefault unchanged.
						int authorColumn = cursor.getColumnIndex("artist");
						int nameColumn = cursor.getColumnIndex("title");
						int displayNameColumn = cursor.getColumnIndex("_display_name");
						int uriIndex = cursor.getColumnIndex("_data");

						do {
							String artistName = CursorUtilsKt.getStringOrDefault(cursor, authorColumn, "");
							String ringtoneName = CursorUtilsKt.getStringOrDefault(cursor, nameColumn, "");
							String displayName = CursorUtilsKt.getStringOrDefault(cursor, displayNameColumn, "");
							String ringtoneUri = CursorUtilsKt.getStringOrDefault(cursor, uriIndex, "");
							// The shown name comes from NameFormatter, which receives the artist,
							// title, display name and file path.
							ringtoneName = NameFormatter.INSTANCE.formatName(artistName, ringtoneName, displayName, ringtoneUri);
							// Every entry here gets the ringtone code 1 rather than the all code,
							// and its uri is the external audio content uri, '/', and the row's
							// _id, not the _data file path.
							Ringtone ringtone = new Ringtone(Ringtone.Companion.ringtoneCode(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + CursorUtilsKt.getStringOrDefault(cursor, cursor.getColumnIndex("_id"), ""), ringtoneName);
							ringtones.add(ringtone);
						} while (cursor.moveToNext());
					}

					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					CrashReporter.INSTANCE.logException(e);
				}

				// As with the typed lists, a read failure still produces this list and completion
				// instead of onError.
				it.onNext(ringtones);
				it.onComplete();
			}
		});
	}
}

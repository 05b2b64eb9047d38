package ru.gg.ringtonepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import ru.gg.dualsim.TestState;
import ru.gg.ringtonepicker.util.NameFormatter;
import ru.gg.ringtonepicker.utils.MediaUtilsKt;

/** The ringtone picker, and the repository, scanner and name rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    /**
     * RINGTONE and MUSIC carry the ids of the provider's two rows (7 and 9). SCANNED is the URI
     * that call returns as the scan result.
     */
    private static final String RINGTONE = "content://media/internal/audio/media/7";
    private static final String MUSIC = "content://media/external/audio/media/9";
    private static final String SCANNED = "content://media/external/audio/media/42";

    /** The media store: one ringtone, one music track; scan_file answers SCANNED, or nothing. */
    public static class FakeMedia extends ContentProvider {
        /**
         * failing makes every query throw. scanFinds decides whether call returns a URI. scanHeld,
         * when set, blocks call until counted down or five seconds pass.
         */
        static boolean failing;
        static boolean scanFinds = true;
        static CountDownLatch scanHeld;
        /**
         * The five columns that row() knows about, in the same order as the values it builds.
         */
        static final List<String> COLUMNS = Arrays.asList("_id", "title", "artist", "_data", "_display_name");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (failing) {
                throw new IllegalStateException("media store down");
            }
            // A null projection means all five columns.
            projection = projection != null ? projection : COLUMNS.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row is chosen from the URI and selection text together: an internal URI asking
            // for is_ringtone gets Bell, an external one asking for is_music gets Song, and any
            // other query gets an empty cursor.
            String where = uri + " " + selection;
            if (where.contains("internal") && where.contains("is_ringtone")) {
                cursor.addRow(row(projection, "7", "Bell", null, "/system/media/bell.ogg", "bell.ogg", uri));
            } else if (where.contains("external") && where.contains("is_music")) {
                cursor.addRow(row(projection, "9", "Song", "Band", "/sdcard/Music/song.mp3", "song.mp3", uri));
            }
            return cursor;
        }

        private static Object[] row(String[] projection, String id, String title, String artist, String data, String display, Uri uri) {
            List<String> values = Arrays.asList(id, title, artist, data, display);
            Object[] row = new Object[projection.length];
            // Each requested column takes its value by name. A column outside COLUMNS gets the
            // query URI. For example, the projection {"title", "x"} on the ringtone query gives
            // {"Bell", that URI}.
            for (int i = 0; i < row.length; i++) {
                int at = COLUMNS.indexOf(projection[i]);
                row[i] = at >= 0 ? values.get(at) : uri.toString();
            }
            return row;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            try {
                if (scanHeld != null) {
                    // await returns false on timeout, and call then goes on regardless.
                    scanHeld.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // With scanFinds false, the bundle comes back empty with no EXTRA_STREAM.
            if (scanFinds) {
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(SCANNED));
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        // Gives every data source default media info, so the shadow player accepts any source set
        // on it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        // These statics live on the provider class across tests, so they are put back to the
        // answering, unblocked defaults.
        FakeMedia.failing = false;
        FakeMedia.scanFinds = true;
        FakeMedia.scanHeld = null;
        TestState.reset();
    }

    /**
     * Sounds load off the main thread, so this polls up to 250 times at 20 ms, about five seconds,
     * idling the looper until the list has rows. It returns even if the list is still empty and
     * leaves the failure to the caller's asserts.
     */
    private static ActivityController<PickerActivity> open(Intent intent) throws InterruptedException {
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.picker_list);
        for (int i = 0; i < 250 && list.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @Test
    public void listsSoundsAndReturnsTheChosenOne() throws InterruptedException {
        PickerActivity activity = open(new Intent().putExtra(PickerActivity.ARG_RINGTONE_URI, RINGTONE)).get();
        ListView list = activity.findViewById(R.id.picker_list);
        // Three rows: "Silent" at the top, then Bell, then the music row named from artist and
        // title. Row 1 is checked because the RINGTONE extra matches Bell.
        assertEquals(3, list.getCount());
        assertEquals("Silent", list.getItemAtPosition(0));
        assertEquals("Bell", list.getItemAtPosition(1));
        assertEquals("Band - Song", list.getItemAtPosition(2));
        assertEquals(1, list.getCheckedItemPosition());

        // The arguments are view, position and id, which selects the music row.
        list.performItemClick(null, 2, 2);
        activity.findViewById(R.id.picker_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MUSIC, shadowOf(activity).getResultIntent().getStringExtra(PickerActivity.ARG_RINGTONE_URI));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silentBackAndBanner() throws InterruptedException {
        // The banner is shown only when an ad unit id is passed in.
        PickerActivity activity = open(new Intent().putExtra(PickerActivity.ARG_ADMOB_UNIT_ID, "unit")).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picker_ad_view).getVisibility());
        ListView list = activity.findViewById(R.id.picker_list);
        // Choosing music and then Silent returns RESULT_OK with the extra present but null.
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.picker_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra(PickerActivity.ARG_RINGTONE_URI));
        assertNull(shadowOf(activity).getResultIntent().getStringExtra(PickerActivity.ARG_RINGTONE_URI));

        // Without extras the banner stays gone, and back finishes the picker with RESULT_CANCELED.
        activity = open(new Intent()).get();
        assertEquals(View.GONE, activity.findViewById(R.id.picker_ad_view).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void chosenFileComesBackAsTheScannedUri() throws InterruptedException {
        PickerActivity activity = open(new Intent()).get();
        // The file button asks for ACTION_GET_CONTENT. The file URI fed back is scanned off the
        // main thread, so this polls until the picker finishes with SCANNED.
        activity.findViewById(R.id.picker_file).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/tune.mp3")));
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(SCANNED, shadowOf(activity).getResultIntent().getStringExtra(PickerActivity.ARG_RINGTONE_URI));
    }

    @Test
    public void repositoryTagsRingtonesAndSurvivesAFailingMediaStore() {
        RingtoneRepository repository = new RingtoneRepository(RuntimeEnvironment.getApplication());
        // The first item in the ringtone list carries the ringtone code as its id.
        assertEquals(Ringtone.Companion.ringtoneCode(), repository.getRingtones().blockingFirst().get(0).getId());

        // With every query throwing, each stream emits one empty list and completes instead of
        // failing.
        FakeMedia.failing = true;
        for (Observable<List<Ringtone>> sounds : Arrays.asList(repository.getRingtones(),
                repository.getNotifications(), repository.getAlarms(), repository.getAllSounds())) {
            sounds.test().assertValue(Collections.<Ringtone>emptyList()).assertComplete();
        }
        // Neither the encoded uri nor the file can be read, and the media store lookup throws.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // Passes only if setSourceSafely returns without throwing.
        MediaUtilsKt.setSourceSafely(new MediaPlayer(), RuntimeEnvironment.getApplication(), "/sdcard/gone.mp3");
    }

    @Test
    public void scannerPassesMediaUrisAndFailsWithoutScannedUri() {
        MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication());
        Uri media = Uri.parse(MUSIC);
        scanner.scanUri(media).test().assertResult(media);

        // A file whose scan returns no URI ends in an error with no value.
        FakeMedia.scanFinds = false;
        TestObserver<Uri> scan = scanner.scanUri(Uri.parse("file:///sdcard/Download/tune.mp3")).test();
        assertTrue(scan.awaitTerminalEvent(5, TimeUnit.SECONDS));
        scan.assertNoValues().assertError(Exception.class);

        // A second scan starting before the first one ends: each releases its own connection.
        FakeMedia.scanFinds = true;
        // The latch holds the first scan inside call, so the second scan starts before the first
        // one ends.
        FakeMedia.scanHeld = new CountDownLatch(1);
        TestObserver<Uri> first = scanner.scanUri(Uri.parse("file:///sdcard/Download/a.mp3")).test();
        // Keeps the connection the first scan opened, taken before the second scan begins.
        MediaScannerConnection firstConnection = MediaScanner.getConnection$p(scanner);
        TestObserver<Uri> second = scanner.scanUri(Uri.parse("file:///sdcard/Download/b.mp3")).test();
        FakeMedia.scanHeld.countDown();
        assertTrue(first.awaitTerminalEvent(5, TimeUnit.SECONDS) && second.awaitTerminalEvent(5, TimeUnit.SECONDS));
        first.assertResult(Uri.parse(SCANNED));
        second.assertResult(Uri.parse(SCANNED));
        // The first connection counts as released because its mProvider field has been cleared.
        assertNull(ReflectionHelpers.getField(firstConnection, "mProvider"));
    }

    @Test
    public void nameRule() {
        NameFormatter names = NameFormatter.INSTANCE;
        // Artist and title are joined with " - ". A "<unknown>" artist is dropped. An empty title
        // falls back to the display name. Without a display name, the file name from the path is
        // used without its extension, so "/a.b/c" gives "c". A path with no slash, or no path at
        // all, gives "-".
        assertEquals("Band - Song", names.formatName("Band", "Song", "song.mp3", "/m/song.mp3"));
        assertEquals("Song", names.formatName("<unknown>", "Song", "song.mp3", "/m/song.mp3"));
        assertEquals("song.mp3", names.formatName("<unknown>", "", "song.mp3", "/m/song.mp3"));
        assertEquals("song", names.formatName(null, null, null, "/m/song.mp3"));
        assertEquals("c", names.formatName(null, null, null, "/a.b/c"));
        assertEquals("-", names.formatName(null, null, null, "song.mp3"));
        assertEquals("-", names.formatName(null, null, null, null));
    }
}

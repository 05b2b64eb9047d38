/*
 * On creation it shows a progress dialog and loads ringtones, notifications, alarms and all sounds
 * on an IO thread, joined in that order. On the main thread it fills a single-choice list that
 * starts with a silent row and checks the entry matching the incoming URI. Tapping a row previews
 * it with a MediaPlayer, and OK returns the checked row's URI. A file chosen through the system
 * picker goes through MediaScanner, and the URI it emits is returned. The preview stops in onStop,
 * and both Rx subscriptions are disposed in onDestroy.
 */
package ru.gg.ringtonepicker;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import ru.gg.ringtonepicker.dialog.ProgressDialogFragment;
import ru.gg.ringtonepicker.utils.CrashReporter;
import ru.gg.ringtonepicker.utils.MediaUtilsKt;

/**
 * Lets the user pick a sound: silent, a ringtone, notification, alarm or music track, or an audio
 * file. In: ARG_RINGTONE_URI (the current sound), optional ARG_ADMOB_UNIT_ID. Out: RESULT_OK with
 * ARG_RINGTONE_URI, null for silent.
 */
public class PickerActivity extends FragmentActivity {
    public static final String ARG_RINGTONE_URI = "ARG_RINGTONE_URI";
    public static final String ARG_ADMOB_UNIT_ID = "ARG_ADMOB_UNIT_ID";
    private static final int REQUEST_AUDIO_FILE = 1;

    private final List<Ringtone> items = new ArrayList<>();
    /**
     * Posts to the main looper; wrapped with Schedulers.from, it lets Rx deliver results on the UI
     * thread.
     */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
    /**
     * Shared error handler for loading and scanning; errors are only reported.
     */
    private final Consumer<Throwable> logError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            CrashReporter.INSTANCE.logException(throwable);
        }
    };
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private MediaPlayer player;
    private Disposable loading;
    private Disposable scanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        // The ad view is shown only when the caller passed a non-empty ad unit id.
        findViewById(R.id.picker_ad_view).setVisibility(
                TextUtils.isEmpty(getIntent().getStringExtra(ARG_ADMOB_UNIT_ID)) ? View.GONE : View.VISIBLE);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        listView = (ListView) findViewById(R.id.picker_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preview(items.get(position).getUri());
            }
        });
        findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getCheckedItemPosition();
                // Position 0 is the silent row, and -1 means nothing is checked; both return null.
                returnChoice(position > 0 ? items.get(position).getUri() : null);
            }
        });
        findViewById(R.id.picker_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("audio/*");
                startActivityForResult(intent, REQUEST_AUDIO_FILE);
            }
        });
        loadSounds();
    }

    private void loadSounds() {
        ProgressDialogFragment.Companion.show(this);
        RingtoneRepository repository = new RingtoneRepository(getApplicationContext());
        // concat subscribes to the four sources one after another and keeps their order, and
        // reduce folds the parts into a single list that is emitted once.
        loading = Observable.concat(repository.getRingtones(), repository.getNotifications(),
                        repository.getAlarms(), repository.getAllSounds())
                .reduce(new ArrayList<Ringtone>(), new BiFunction<ArrayList<Ringtone>, List<Ringtone>, ArrayList<Ringtone>>() {
                    @Override
                    public ArrayList<Ringtone> apply(ArrayList<Ringtone> list, List<Ringtone> part) {
                        list.addAll(part);
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(mainThread))
                .subscribe(new Consumer<List<Ringtone>>() {
                    @Override
                    public void accept(List<Ringtone> sounds) {
                        showSounds(sounds);
                    }
                }, logError);
    }

    private void showSounds(List<Ringtone> sounds) {
        items.clear();
        // The silent row carries a null URI and always sits at index 0, which is also the default
        // check when nothing matches.
        items.add(new Ringtone(0, null, getString(R.string.picker_silent)));
        items.addAll(sounds);
        adapter.clear();
        String current = getIntent().getStringExtra(ARG_RINGTONE_URI);
        int checked = 0;
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.get(i).getName());
            // A later match overwrites an earlier one, so the last entry with an equal URI gets
            // checked; a null incoming URI leaves silent checked.
            if (current != null && current.equals(items.get(i).getUri())) {
                checked = i;
            }
        }
        listView.setItemChecked(checked, true);
        ProgressDialogFragment.Companion.dismiss(this);
    }

    /**
     * Plays the tapped sound, stopping the one before; silent only stops.
     */
    private void preview(String uri) {
        // The previous sound stops first, so at most one preview plays at a time.
        stopPreview();
        if (uri == null) {
            return;
        }
        player = new MediaPlayer();
        MediaUtilsKt.setSourceSafely(player, this, uri);
        MediaUtilsKt.prepareSafely(player);
        try {
            // If source setting or preparing failed, start can throw IllegalStateException; it is
            // logged instead of closing the screen.
            player.start();
        } catch (IllegalStateException e) {
            CrashReporter.INSTANCE.logException(e);
        }
    }

    private void stopPreview() {
        if (player != null) {
            MediaUtilsKt.stopSafely(player);
            // Release frees the native player, and nulling the field makes repeated stopPreview
            // calls do nothing.
            player.release();
            player = null;
        }
    }

    private void returnChoice(String uri) {
        // A null extra tells the caller the user chose silent.
        setResult(RESULT_OK, new Intent().putExtra(ARG_RINGTONE_URI, uri));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file needs all four checks: the right request, an OK result, an intent, and a
        // data URI.
        if (requestCode == REQUEST_AUDIO_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scanning = new MediaScanner(getApplicationContext()).scanUri(data.getData())
                    .observeOn(Schedulers.from(mainThread))
                    .subscribe(new Consumer<Uri>() {
                        @Override
                        public void accept(Uri uri) {
                            returnChoice(uri.toString());
                        }
                    }, logError);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio as soon as the screen is hidden, not only when it is destroyed.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        // Either field may be null: loading is null if creation failed early, and scanning is null
        // if no file was ever picked.
        if (loading != null) {
            loading.dispose();
        }
        if (scanning != null) {
            scanning.dispose();
        }
        super.onDestroy();
    }
}

/*
 * Shows the ringtones handed over in the launching intent as a list, plays the tapped one in a
 * loop on the alarm stream, and returns the chosen Uri when the user goes back. initView calls
 * loadData, which builds the models from the "data" map and pre-marks the one matching
 * "data_last". It then calls populateItems, which puts a header row in front of them and binds the
 * adapter. onClickItem plays the tapped tone, moves the click flag to that row and records
 * selectedUri, which onBackPressed puts in the result. The single MediaPlayer is created on first
 * use and released in onStop while playing, or else in onDestroy.
 */
package clock.lock.screen.clocklocker.alarm.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import clock.lock.screen.clocklocker.alarm.model.AlarmRingModel;
import clock.lock.screen.clocklocker.base.BaseActivity;

import cool.alarm.clock.clock.widgets.lock.screen.wallpaper.android.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AlarmRingAdapter;
import unnamed.RingItemClickListener;
import unnamed.AlarmRingInfo;

public class AlarmRingActivity extends BaseActivity implements RingItemClickListener {

    /**
     * Uri handed back to the caller; it starts as the "data_last" entry's Uri when that entry is
     * in the list, and changes on every tap.
     */
    private Uri selectedUri;
    private List<AlarmRingModel> models;
    /**
     * Adapter rows: index 0 is always the header (type 1 rows follow), so a row's index is one
     * more than its model's index in models.
     */
    private List<AlarmRingInfo> items;
    private AlarmRingAdapter adapter;
    private RecyclerView recyclerView;
    private MediaPlayer mediaPlayer;

    private void populateItems() {

        items = new ArrayList<>();

        AlarmRingInfo header = new AlarmRingInfo();
        header.setType(0);
        header.setTitle(getResources().getString(R.string.apply_ringtone));
        items.add(header);

        for (AlarmRingModel model : models) {
            AlarmRingInfo infoRing = new AlarmRingInfo();
            infoRing.setType(1);
            infoRing.setModel(model);
            items.add(infoRing);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Both this activity and the adapter hold the same items list, so click flags changed in
        // onClickItem show up once rows are rebound.
        adapter = new AlarmRingAdapter(this, items);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * The player is stopped and reset before a new source is set, because setDataSource is only
     * accepted in the idle state that reset returns to.
     */
    private void playRingtone(Uri uri) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {

        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_alarm_ring;
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        view.findViewById(R.id.font_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadData();
        populateItems();
    }

    /**
     * List order follows the HashMap's key order, which is not defined, so rows are not sorted by
     * title.
     */
    public void loadData() {
        models = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            HashMap<Uri, String> data = (HashMap<Uri, String>) extras.getSerializable("data");
            AlarmRingModel last = extras.getParcelable("data_last");
            //add data
            if (data != null) {
                for (Uri uri : data.keySet()) {
                    AlarmRingModel model = new AlarmRingModel();
                    String title = data.get(uri);
                    model.setUri(uri);
                    model.setTitle(title);
                    // At most one model is pre-marked, because the map holds each Uri once and
                    // only the Uri equal to last's can match.
                    if (last != null && last.getUri().equals(uri)) {
                        selectedUri = last.getUri();
                        model.setClick(true);
                    } else {
                        model.setClick(false);
                    }
                    models.add(model);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, so it carries the original extras plus
        // "uri"; the result code is RESULT_CANCELED even when a tone was picked.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("uri", selectedUri);
        setResult(RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onClickItem(int position) {
        AlarmRingModel model = items.get(position).getModel();
        playRingtone(model.getUri());
        selectedUri = model.getUri();
        // pre stays 0 when no row was marked before the tap, and then only the range up to
        // position is refreshed.
        int pre = 0;
        for (int i = 0; i < items.size(); i++) {
            AlarmRingInfo info = items.get(i);
            if (info.getModel() != null) {
                if (info.getModel().isClick()) {
                    info.getModel().setClick(false);
                    pre = i;
                }
                if (i == position) {
                    info.getModel().setClick(true);
                }
            }
        }

        int start = 1;
        // The second argument is a count, so starting at row 1 with count max(pre, position)
        // covers both the old and the new row; e.g. pre 5 and position 2 refresh rows 1 to 5.
        adapter.notifyItemRangeChanged(start, position <= pre ? pre : position);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released only when it is still playing; a stopped player is left for
        // onDestroy to release.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

/*
 * Bottom-aligned dialog that plays a list of audio sources with previous, play/pause and next
 * buttons and a seek bar. The Builder looks up its own views in initViews and registers itself as
 * click, seek-bar and AudioPlayer listener. It keeps the playlist, the current index and a
 * play/pause flag. The player calls back through onDurationChanged and onPositionChanged, which
 * format times with formatDuration and move the seek bar. Dragging the bar seeks the player when
 * the touch ends. A playlist must be set before any button does anything, and release() frees the
 * player.
 */
package com.dorlevo.powerleveling.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.dorlevo.powerleveling.R;

import lib.app.base.audio.AudioPlayListener;
import lib.app.base.audio.AudioPlayer;
import lib.app.base.dialog.BaseDialog;
import lib.app.base.util.ObjectUtils;
import lib.app.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 音频播放对话框
 */
public class AudioPlayDialog {
    /**
     * 将毫秒格式化为时钟形式,比如给一个10秒,则转换成 00m10s
     */
    public static String formatClock(long duration) {
        // Integer division drops leftover milliseconds, so 10999 ms counts as 10 s. For example,
        // 3725000 ms gives time 3725, second 5, minute 62 % 60 = 2 and hour 1, which yields
        // "01h02m05s". 10000 ms yields "00m10s".
        int time = (int) (duration / 1000);
        int second = time % 60;
        int minute = time / 60;
        minute = minute % 60;
        int hour = time / 3600;
        String result = "";
        if (hour > 0) {
            result = String.format("%02dh%02dm%02ds", hour, minute, second);
        } else {
            result = String.format("%02dm%02ds", minute, second);
        }
        return result;
    }

    /**
     * 尝试格式化毫秒数,如果没有小时,就不显示小时,如果不超过一分钟,就没分钟
     * 比如给一个10s 返回 10s
     */
    public static String formatDuration(long duration) {
        // Each unit is appended only when it is nonzero, and its remainder is carried on to the
        // next unit. 3725000 ms gives "1h:2m:5s". 60000 ms gives "1m:", keeping the trailing colon
        // because seconds are zero. Anything under 1000 ms gives an empty string.
        StringBuilder sb = new StringBuilder();
        long hour = duration / (60 * 60 * 1000);
        if (hour > 0) {
            sb.append(hour).append("h:");
            duration = duration % (60 * 60 * 1000);
        }
        long minute = duration / (60 * 1000);
        if (minute > 0) {
            sb.append(minute).append("m:");
            duration = duration % (60 * 1000);
        }
        long second = duration / 1000;
        if (second > 0) {
            sb.append(second).append("s");
        }
        return sb.toString();
    }

    public static class Builder
            extends BaseDialog.Builder<Builder> implements AudioPlayListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
        @BindView(R.id.music_seek_bar)
        public SeekBar musicSeekBar;

        @BindView(R.id.tv_play_time)
        public TextView tvPlayTime;

        @BindView(R.id.tv_muisc_time)
        public TextView tvMuiscTime;

        @BindView(R.id.music1)
        public RelativeLayout music1;

        @BindView(R.id.playing_pre)
        public ImageView playingPre;

        @BindView(R.id.playing_play)
        public ImageView playingPlay;

        @BindView(R.id.playing_next)
        public ImageView playingNext;

        @BindView(R.id.rl)
        public LinearLayout rl;

        public AudioPlayer player;
        /**
         * Set only by the button handlers, so it records the last requested action rather than
         * anything the player reports.
         */
        public boolean isPlaying = false;
        public List<String> playlist = new ArrayList<>();
        public String sourceUrl = "http://music.163.com/song/media/outer/url?id=447925558.mp3";
        /**
         * Index into playlist of the loaded item. The previous and next buttons keep it within
         * 0..size-1.
         */
        public int currentIndex = 0;
        public Long duration;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_play_audio);
            setAnimStyle(R.style.BottomAnimStyle);
            setGravity(Gravity.BOTTOM);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // initViews must follow setContentView so that findViewById can reach the layout's
            // views.
            initViews();
        }

        private void initViews() {
            musicSeekBar = (SeekBar) findViewById(R.id.music_seek_bar);
            tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
            tvMuiscTime = (TextView) findViewById(R.id.tv_muisc_time);
            music1 = (RelativeLayout) findViewById(R.id.music1);
            playingPre = (ImageView) findViewById(R.id.playing_pre);
            playingPlay = (ImageView) findViewById(R.id.playing_play);
            playingNext = (ImageView) findViewById(R.id.playing_next);
            playingPre.setOnClickListener(this);
            playingNext.setOnClickListener(this);
            playingPlay.setOnClickListener(this);
            // The player and its listener are set up here, so every builder made through this
            // constructor has a non-null player.
            player = new AudioPlayer();
            player.setOnPlayListener(this);
            musicSeekBar.setOnSeekBarChangeListener(this);
        }

        /**
         * A null or empty argument returns early and keeps the old list. Otherwise the stored
         * list's contents are replaced by a copy, so later changes to the argument are not seen.
         * startIndex must lie within 0..size-1, because get(startIndex) is called on it. That
         * entry goes to player.setSource, but play() is not called here.
         */
        public Builder setPlaylist(List<String> playlist, int startIndex) {
            if (!ObjectUtils.isNotEmpty(playlist) || playlist.size() <= 0) {
                return this;
            }
            if (ObjectUtils.isNotEmpty(this.playlist) && this.playlist.size() > 0) {
                this.playlist.clear();
            }
            this.playlist.addAll(playlist);
            currentIndex = startIndex;
            if (ObjectUtils.isNotEmpty(playlist.get(startIndex)) && player != null){
                player.setSource(playlist.get(startIndex));
            }
            return this;
        }

        public void release() {
            if (player != null)
                player.release();
        }

        public Builder setStartIndex(int index) {
            // Accepts only positive indexes, so 0 and negatives leave currentIndex unchanged. It
            // does not change the player's source; it only moves the point that previous and next
            // step from.
            if (!ObjectUtils.isNotEmpty(index) || index <= 0) {
                return this;
            }
            currentIndex = index;
            return this;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.playing_pre:
                    if (playlist == null || playlist.size() <= 0)
                        return;
                    // At index 0 a toast is shown and nothing changes. Otherwise the dialog steps
                    // back, loads and plays the earlier item, and sets the music_play image, the
                    // same image the play branch uses when starting playback.
                    if (currentIndex == 0) {
                        ToastUtils.show("已经是一个音频了");
                        return;
                    }
                    currentIndex = currentIndex - 1;
                    isPlaying = true;
                    player.setSource(playlist.get(currentIndex));
                    player.play();
                    playingPlay.setImageResource(R.mipmap.music_play);
                    break;
                case R.id.playing_play:
                    if (playlist == null || playlist.size() <= 0)
                        return;
                    // When not playing, this calls play() and shows music_play. When playing, it
                    // calls pause() and shows music_stop.
                    if (!isPlaying) {
                        //没播放,点击播放
                        player.play();
                        playingPlay.setImageResource(R.mipmap.music_play);
                        isPlaying = true;
                    } else {
                        //播放了,暂停
                        playingPlay.setImageResource(R.mipmap.music_stop);
                        player.pause();
                        isPlaying = false;
                    }
                    break;
                case R.id.playing_next:
                    if (playlist == null || playlist.size() <= 0)
                        return;
                    // With 3 items and currentIndex 2, size 3 equals 2 + 1, so the toast is shown
                    // and nothing changes.
                    if (playlist.size() == currentIndex + 1) {
                        ToastUtils.show("已经是最后一个音频了");
                        return;
                    }
                    currentIndex = currentIndex + 1;
                    isPlaying = true;
                    player.setSource(playlist.get(currentIndex));
                    player.play();
                    playingPlay.setImageResource(R.mipmap.music_play);
                    break;
            }
        }

        @Override
        public void onDurationChanged(int duration) {
            // formatDuration treats the value as milliseconds. setMax uses the same value so that
            // setProgress(position) in onPositionChanged places the thumb in proportion.
            String showTime = formatDuration(duration);
            tvMuiscTime.setText(showTime);

            musicSeekBar.setMax(duration);
        }

        @Override
        public void onPositionChanged(int cuttentTime) {
            // A position of 1 to 999 takes this branch, and formatDuration returns "", which
            // leaves the label empty. Zero or negative positions show "00:00" instead.
            if (ObjectUtils.isNotEmpty(cuttentTime) && cuttentTime > 0) {
                String s = formatDuration(cuttentTime);
                tvPlayTime.setText(s);

                musicSeekBar.setProgress(cuttentTime);
            } else {
                tvPlayTime.setText("00:00");
                musicSeekBar.setProgress(cuttentTime);
            }

        }

        @Override
        public void onBufferingUpdate(int cacheProgress) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeking happens only when the touch ends. The bar's progress is in the same units as
            // the duration passed to setMax.
            if (player != null) {
                player.seekTo(seekBar.getProgress());
            }
        }
    }
}

/*
 * ButterKnife binding for AudioPlayDialog.Builder. The constructor looks up each of the eight
 * views by id inside the given root view and assigns it to the matching public field of the
 * builder. unbind() sets all of those fields back to null and drops its reference to the builder.
 * Nothing here runs unless something constructs it with a builder and that builder's root view.
 */
package com.dorlevo.powerleveling.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlevo.powerleveling.R;

public class AudioPlayDialog$Builder_ViewBinding implements Unbinder {
  public AudioPlayDialog.Builder target;

  @UiThread
  public AudioPlayDialog$Builder_ViewBinding(AudioPlayDialog.Builder target, View view) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.musicSeekBar = Utils.findRequiredViewAsType(view, R.id.music_seek_bar, "field 'musicSeekBar'", SeekBar.class);
    target.tvPlayTime = Utils.findRequiredViewAsType(view, R.id.tv_play_time, "field 'tvPlayTime'", TextView.class);
    target.tvMuiscTime = Utils.findRequiredViewAsType(view, R.id.tv_muisc_time, "field 'tvMuiscTime'", TextView.class);
    target.music1 = Utils.findRequiredViewAsType(view, R.id.music1, "field 'music1'", RelativeLayout.class);
    target.playingPre = Utils.findRequiredViewAsType(view, R.id.playing_pre, "field 'playingPre'", ImageView.class);
    target.playingPlay = Utils.findRequiredViewAsType(view, R.id.playing_play, "field 'playingPlay'", ImageView.class);
    target.playingNext = Utils.findRequiredViewAsType(view, R.id.playing_next, "field 'playingNext'", ImageView.class);
    target.rl = Utils.findRequiredViewAsType(view, R.id.rl, "field 'rl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and this.target is nulled before the fields are cleared. A
    // second unbind() therefore hits the IllegalStateException instead of clearing twice.
    AudioPlayDialog.Builder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.musicSeekBar = null;
    target.tvPlayTime = null;
    target.tvMuiscTime = null;
    target.music1 = null;
    target.playingPre = null;
    target.playingPlay = null;
    target.playingNext = null;
    target.rl = null;
  }
}

/*
 * play() is the only place that changes the shown video, so the title, the VideoView's path, the
 * index read by the previous and next buttons, and the history entry always move together.
 * onCreate wires the controller and the volume bar first, then plays the bundle's starting index.
 */
package zensanor.alplayer.maxapp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.List;

import zensanor.alplayer.maxapp.Utils.MediaStoreHelper;
import zensanor.alplayer.maxapp.Widgets.Xplayer_VerticalProgressBar;
import zensanor.alplayer.maxapp.models.VideoInfo;

/**
 * Plays the video at video_index of video_list (both in the video_info bundle); the controller's
 * previous and next buttons step through the list, and the vertical bar sets the music volume.
 */
public class Xplayer_Last_VideoView extends Activity {
	private List<VideoInfo> videos;
	/**
	 * Position in videos of the video now playing; the previous and next listeners step from it.
	 */
	private int index;
	private VideoView videoView;
	private TextView titleText;
	MediaController mediaController;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xplayer_activity_video_view);
		videoView = (VideoView) findViewById(R.id.video_view);
		titleText = (TextView) findViewById(R.id.video_title);

		Bundle info = getIntent().getBundleExtra("video_info");
		videos = (List<VideoInfo>) info.getSerializable("video_list");
		index = info.getInt("video_index");

		mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		// setPrevNextListeners takes the next listener first and the previous one second, so this
		// one moves to index + 1; at the last video it does nothing.
		mediaController.setPrevNextListeners(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < videos.size() - 1) {
					play(index + 1);
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first video the previous button does nothing, so index never drops below
				// 0.
				if (index > 0) {
					play(index - 1);
				}
			}
		});
		videoView.setMediaController(mediaController);

		final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final Xplayer_VerticalProgressBar volumeBar = (Xplayer_VerticalProgressBar) findViewById(R.id.volume_bar);
		// The bar's range is the music stream's own volume steps, so a progress value is a volume
		// step: with a maximum of 15, progress 7 sets volume 7.
		volumeBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bar handles the touch first, so getProgress already holds this touch's value
				// when it is written to the stream; flag 0 shows no system volume panel.
				boolean handled = volumeBar.onTouchEvent(event);
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBar.getProgress(), 0);
				return handled;
			}
		});

		play(index);
	}

	private void play(int position) {
		index = position;
		VideoInfo video = videos.get(position);
		titleText.setText(video.getTitle());
		videoView.setVideoPath(video.getPath());
		videoView.start();
		// Each play, including one from the previous or next button, puts the video at the top of
		// the history.
		MediaStoreHelper.addToHistory(this, video);
	}
}

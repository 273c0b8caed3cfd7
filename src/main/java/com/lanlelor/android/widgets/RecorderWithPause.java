package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.NotificationResponseDetailsActivity;
import com.lanlelor.android.kuwwati.ProfNotificationDetailsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.UploadActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.AnimationEndedInterface;
import com.lanlelor.android.raw.RecorderWithPauseSwipeListener;
import com.lanlelor.android.utils.AudioUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.utils.RecorderAnimation;
import com.parse.ParseUser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecorderWithPause extends LinearLayout {
	private ViewGroup parentLayout, movingLayout;
	private TextView recordTime;
	private ImageView recordStop, playPause;
	private View recordIndicator;

	private int totalDuration = 60 * 1000;
	private boolean isRecording = false, isPlaying = false, didUserRecord = false, didUserSeek = false, pausedFromSeek = false, pausedRecording = false;
	private long currentPlayingTime = 0;

	// to be able to use it through the class
	private RecorderAnimation animation;
	private MediaPlayer.OnCompletionListener completionListener;
	public String audioFileName = "/sdcard/recorder.m4a";
	public String audioFileNameTemp = "";
	public String audioDirectoryPath;

	// to be able to use it through the class
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	private int recorderPlay = 0, recorderPause = 0, recorderRecord = 0, recorderStop = 0;
	private int backColor = android.R.color.white, recordTextColor = android.R.color.white, timeTextColor = android.R.color.white;

	private List<String> fileList = new ArrayList<>();
	private int fileCount = 0;


	public RecorderWithPause(Context context) {
		super(context);
		this.context = context;
		initFromXml();
	}

	public RecorderWithPause(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initFromXml();
	}

	public void initialize(int totalDuration, int recorderPlay, int recorderPause, int recorderRecord, int recorderStop, int backColor, int recordTextColor, int timeTextColor) {
		this.totalDuration = totalDuration;
		this.recorderPlay = recorderPlay;
		this.recorderPause = recorderPause;
		this.recorderRecord = recorderRecord;
		this.recorderStop = recorderStop;

		this.backColor = backColor;
		// backColor and the text colours are colour resource ids, not colour values. This must be
		// called after construction, because the views are inflated in the constructor.
		movingLayout.setBackgroundColor(getResources().getColor(backColor));

		this.recordTextColor = recordTextColor;
		this.timeTextColor = timeTextColor;
		recordTime.setTextColor(getResources().getColor(timeTextColor));
	}

	public void initFromXml() {
		ContextWrapper contextWrapper = new ContextWrapper(MyUtility.context);
		audioFileName = contextWrapper.getDir(Constants.AUDIO, Context.MODE_PRIVATE).getPath() + "/audio/" + Constants.RECORDED_AUDIO_FILE_NAME;
		audioDirectoryPath = contextWrapper.getDir(Constants.AUDIO, Context.MODE_PRIVATE).getPath() + "/audio/";
		// The directory must exist before MediaRecorder can write a segment into it.
		new File(audioDirectoryPath).mkdirs();
		View.inflate(context, R.layout.widget_recorder, this);
		parentLayout = (ViewGroup) findViewById(R.id.recorder_main_layout);
		parentLayout.setOnTouchListener(new RecorderWithPauseSwipeListener(this) {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return super.onTouch(view, motionEvent);
			}

			@Override
			public void scrollingReleased(float percentage, boolean shouldResumePlaying) {
				// The release point is a fraction of the file length. 0.25 of 40000 ms is 10000
				// ms, and the text then shows the 30 s left.
				currentPlayingTime = (long) (getFileDuration() * percentage);
				updateTimeText((getFileDuration() - currentPlayingTime) / 1000);

				didUserSeek = true;

				if (shouldResumePlaying)
					playFromSeekedPosition();

				Log.i("", "the percentage is; " + percentage + " / " + currentPlayingTime);
			}
		});
		movingLayout = (LinearLayout) findViewById(R.id.recorder_moving_layout);

		recordTime = (TextView) findViewById(R.id.recorder_time);

		recordStop = (ImageView) findViewById(R.id.recorder_record_stop);
		recordStop.setOnClickListener(listener);
		recordIndicator = findViewById(R.id.record_indicator);

		playPause = (ImageView) findViewById(R.id.recorder_play_pause);
		playPause.setImageResource(0);
		updateControlButtons(true);			// now that playPause is initialized, we can make it usable

		completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playingFinished();
			}
		};
	}

	/**
	 * A replacement listener takes over from the default one, and playingFinished is then no
	 * longer called on completion.
	 */
	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener){
		this.completionListener = completionListener;
	}

	public void deleteFileIfExists() {
		// This clears the whole audio directory, not only audioFileName.
		File f = new File(audioDirectoryPath);
		if (f.isDirectory()) {
			String[] children = f.list();
			for (int i = 0; i < children.length; i++) {
				new File(f, children[i]).delete();
			}
		}
	}

	public boolean isFileExist() {
		File file = new File(audioFileName);
		return file.exists();
	}

	public boolean isDidUserRecord() {
		return didUserRecord;
	}

	/**
	 * this is used to check the state of the playing buttons
	 * when we want to disable other buttons
	 *
	 * @return whether the recorder is recording
	 */
	public boolean isRecording() {
		return isRecording;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Start recording, reset the recorder and start recording
	 */
	public void record() {
		resetRecorder();
		// Posted so parentLayout has been laid out and getWidth() is not 0 when the animation
		// measures its full width.
		movingLayout.post(new Runnable() {
			@Override
			public void run() {
				// this will be added here as we need it to start the record and to resume it
				playPause.setOnClickListener(listener);

				// The bar runs 1000 ms longer than the recorder's max duration, so a 60000 ms
				// limit gives a 61000 ms animation. This lets the recording end before the
				// animation does.
				animation = new RecorderAnimation(movingLayout, 0, totalDuration + 1000, parentLayout.getWidth(), new AnimationEndedInterface() {

					@Override
					public void animationEnded(int duration, boolean shouldFill) {
						// recording will always end before the animation, so we can update the corresponding flag
						isRecording = false;
						isPlaying = false;
						didUserSeek = false;
						if (!shouldFill) {
							stopRecordingAudio();
							currentPlayingTime = 0;

							pausedFromSeek = false;
							makeRecorderInteractWithActivity();
						}
						// With pausedFromSeek set the buttons keep their current state, for
						// example while the user is dragging.
						if (!pausedFromSeek)
							updateControlButtons(false);
					}

					@Override
					public void animationProgressCallback(long playTime, long totalPlayTime) {
						Log.i("", "the recorder progress: " + playTime + " " + totalPlayTime);
						if (isRecording())
							updateTimeText(totalPlayTime / 1000);
						else
							updateTimeText((playTime - totalPlayTime) / 1000);
					}
				});
				animation.animate();
			}
		});
	}

	public void onActivityPause() {
		if (isRecording) {
			isRecording = false;
			pause(true);
			stopRecordingAudio();
			updateControlButtons(false);
		} else if (isPlaying) {
			isPlaying = false;
			pause(false);
			pausePlaying();
		}
	}

	public void stopRecording() {
		fillRecorder();
		if (animation != null && animation.valueAnimator != null)
			animation.valueAnimator.end();
		didUserRecord = true;
		makeRecorderInteractWithActivity();
	}

	private void makeRecorderInteractWithActivity() {
		if (context instanceof UploadActivity)
			((UploadActivity) context).userInteractedWithData();

		if (context instanceof ProfNotificationDetailsActivity)
			((ProfNotificationDetailsActivity) context).userInteractedWithData();

		if (context instanceof NotificationResponseDetailsActivity)
			((NotificationResponseDetailsActivity) context).userInteractedWithData();
	}

	/**
	 * Updates the record and play buttons to match the current state.
	 *
	 * @param skipTimeText when true, the play button is hidden and the time text is left unchanged
	 */
	public void updateControlButtons(boolean skipTimeText) {
		if (isRecording) {
			recordIndicator.setVisibility(View.VISIBLE);
			recordStop.setImageResource(recorderStop);
			playPause.setImageResource(0);
		} else {
			recordIndicator.setVisibility(View.GONE);

			if (isPlaying) {
				recordStop.setImageResource(recorderStop);
				playPause.setImageResource(recorderPause);
			} else {
				recordStop.setImageResource(recorderRecord);
				playPause.setImageResource(recorderPlay);
			}
		}

		// show the current length of the file
		if (skipTimeText)
			playPause.setImageResource(0);
		else if (currentPlayingTime == 0 && getFileDuration() >= 0)
			updateTimeText((long) Math.ceil((getFileDuration() / 1000)));
	}

	public void pausePlayer(boolean shouldStopAll) {
		// When true, animationEnded leaves the buttons unchanged.
		pausedFromSeek = shouldStopAll;
		pause(false);
		pausePlaying();
	}

	private void showDoYouWantToContinueRecordingOrStartOver() {
		final Popup popup = new Popup(context);
		popup.setPopupTitle(context.getString(R.string.recorder_stop_or_continue));
		popup.setLeftButtonText(context.getString(R.string.repeat));
		popup.setRightButtonText(context.getString(R.string.recorder_continue));
		popup.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resetAndStartRecordingFromBegining();
				popup.hide();
			}
		});
		popup.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.hide();
				// isRecording must be set before startRecordingAudio, because resume(true) calls
				// updateControlButtons, which reads it to show the record indicator.
				isRecording = true;
				startRecordingAudio();
			}
		});
		popup.show();
	}

	private void resetAndStartRecordingFromBegining() {
		isPlaying = false;
		didUserSeek = false;
		currentPlayingTime = 0;
		pausedFromSeek = false;
		didUserRecord = false;
		pausedRecording = false;
		deleteFileIfExists();

		// Numbering restarts so new segments overwrite names from the deleted take.
		fileCount = 0;
		fileList.clear();

		isRecording = true;
		startRecordingAudio();
	}

	private void showAreYouSureToCancelCurrentRecordingPopup() {
		final Popup popup = new Popup(context);
		popup.setPopupTitle(context.getString(R.string.upload_overrite_recording));
		popup.setLeftButtonText(context.getString(R.string.yes));
		popup.setRightButtonText(context.getString(R.string.no));
		popup.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				resetAndStartRecordingFromBegining();
				popup.hide();
			}
		});
		popup.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.hide();
			}
		});
		popup.show();
	}

	/**
	 * Start playing, reset the recorder and start playing
	 */
	public void play() {
		resetRecorder();
		// animation is only created by record(), so playing needs a recording made earlier in this
		// view's life.
		animation.setDuration(getFileDuration());
		movingLayout.post(new Runnable() {
			@Override
			public void run() {
				animation.animate();
			}
		});
	}

	/**
	 * pause the animation without changing the buttons, if we are recording we need to save the pause time
	 *
	 * @param pausedRecording the pause might happen while recording, in this case the current time won't be saved
	 * for this to be able to continue recording. If the pause will result in pausing the playing audio
	 * the current time will be saved so we can continue play from this save position
	 */
	public void pause(boolean pausedRecording) {
		didUserSeek = false;
		this.pausedRecording = pausedRecording;
		if (animation != null && animation.valueAnimator != null) {
			// Only playback saves its position. A paused recording continues from the file length
			// instead.
			if (!this.pausedRecording)
				currentPlayingTime = animation.valueAnimator.getCurrentPlayTime();
			animation.valueAnimator.cancel();
		}
	}

	/**
	 * This resumes the animation, but does not change buttons
	 *
	 * @param shouldContinueRecording if this true that means we want to continue the record not to play
	 */
	public void resume(boolean shouldContinueRecording) {
		updateControlButtons(false);
		if (animation != null && animation.valueAnimator != null) {

			// that means we just want to resume the play back again
			if (!shouldContinueRecording) {
				// The seek is applied after start() because start() restarts the animator from
				// zero and would undo an earlier seek.
				animation.valueAnimator.start();
				animation.valueAnimator.setCurrentPlayTime(currentPlayingTime);
			} else {

				// that means we want it to continue at some part of the recording or from the begining again
				animation.setDuration(totalDuration + 1000);
				if (!animation.didFinish()) {
					animation.valueAnimator.start();
					// Continuing a recording puts the bar at the end of the merged audio, not at
					// currentPlayingTime. That is why pause(true) leaves currentPlayingTime
					// untouched.
					animation.valueAnimator.setCurrentPlayTime(getFileDuration());
				} else {
					resetRecorder();
					movingLayout.post(new Runnable() {
						@Override
						public void run() {
							animation.animate();
							animation.valueAnimator.setCurrentPlayTime(getFileDuration());
						}
					});
				}
			}
		}
	}

	/**
	 * hide the recorder moving layout and update all the dependent views
	 */
	public void resetRecorder() {
		updateControlButtons(false);

		ViewGroup.LayoutParams layout = movingLayout.getLayoutParams();
		layout.width = 0;
		movingLayout.setLayoutParams(layout);
	}

	public void fillRecorder() {
		updateControlButtons(false);

		ViewGroup.LayoutParams layout = movingLayout.getLayoutParams();
		layout.width = parentLayout.getWidth();
		movingLayout.setLayoutParams(layout);
	}

	private void stopPlayingAndFillRecorder() {
		isRecording = false;
		isPlaying = false;
		if (animation != null && animation.valueAnimator != null)
			animation.valueAnimator.end();
		fillRecorder();
		stopPlaying();
	}

	/**
	 * Update the time as soon as the animation continues with the passed value in seconds
	 *
	 * @param time the time to show, in seconds
	 */
	private void updateTimeText(long time) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("mm:ss", MyUtility.getLocaleDependingOnLanguage(MyUtility.getLanguageId()));
		df.setTimeZone(tz);
		// Seconds are formatted as a UTC time so the local offset does not shift them, e.g. 75
		// gives "01:15". Only minutes and seconds are shown, so an hour or more wraps around.
		String currentTime = df.format(new Date(time * 1000));

		// The text changes once a second while the animation calls this every frame. The log line
		// is written only on a change.
		if (!currentTime.equals(recordTime.getText().toString())) {
			Log.parse("Recorder", "the time is: " + currentTime, ParseUser.getCurrentUser().getObjectId());
		}


		recordTime.setText(MyUtility.getNumberInLocaleFormat(currentTime));
	}

	/**********************************
	 * AUDIO RECORD AND PLAY
	 ************************************/
	private void startRecordingAudio() {
		fileCount++;

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Each recording run writes its own numbered segment beside the merged file, so a base
		// name of "rec.m4a" gives "rec1.m4a", "rec2.m4a" and so on. fileCount is raised before
		// use, so the first segment is 1.
		mRecorder.setOutputFile(audioFileName.replace(".m4a", "") + fileCount + ".m4a");
		// The limit applies to each segment separately, not to the merged total.
		mRecorder.setMaxDuration(totalDuration);

		mRecorder.setAudioSamplingRate(22050);
		// At 32000 bit/s a 60 s segment is about 240000 bytes. The encoder is set after the output
		// format, as MediaRecorder requires.
		mRecorder.setAudioEncodingBitRate(32000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			Log.e("", "prepare() failed " + e.getStackTrace());
			discardFailedSegment();
			return;
		} catch (RuntimeException e) {
			Log.e("", "start() failed " + e.getMessage());
			discardFailedSegment();
			return;
		}

		// The first run starts the bar from zero. Later runs resume it at the current file length.
		if (!didUserRecord)
			record();
		else
			resume(true);

		MyUtility.keepScreenOn((Activity) context);
	}

	/** Releases a recorder whose prepare or start failed, and drops the segment it was to write. */
	private void discardFailedSegment() {
		mRecorder.release();
		mRecorder = null;
		fileCount--;
		isRecording = false;
		updateControlButtons(false);
	}

	public void setPhoneCallMode() {
		if (mPlayer != null && isPlaying) {
			pausePlayer(false);
			playFromPhone(true);
		}
	}

	public void setNormalMode() {
		if (mPlayer != null && isPlaying) {
			pausePlayer(false);
			playFromPhone(false);
		}
	}

	private void stopRecordingAudio() {
		if (mRecorder != null) {
			didUserRecord = true;
			try {
				mRecorder.stop();

			} catch (RuntimeException e) {
				// If stop() throws, every file in the audio directory is deleted, segments and
				// merged file alike.
				deleteFileIfExists();
			}
			mRecorder.release();
			mRecorder = null;

			// The segment just finished is added to the list and all segments are merged again
			// into audioFileName. The merged file is the only one played, seeked or measured.
			fileList.add(audioFileName.replace(".m4a", "") + fileCount + ".m4a");

			AudioUtils.mergeMediaFiles(fileList, audioFileName);

			didUserRecord = true;
			makeRecorderInteractWithActivity();
		}

		MyUtility.clearOnScreenFlag((Activity) context);
	}

	private void startPlaying() {
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioFileName);
			mPlayer.prepare();
			if (completionListener != null) {
				mPlayer.setOnCompletionListener(completionListener);
			}
			// The bar is started before the player so both begin together.
			play();
			mPlayer.start();
		} catch (IOException e) {
			playingFinished();
			Log.e("", "prepare() failed " + e.getStackTrace());
			return;
		}

		MyUtility.keepScreenOn((Activity) context);
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		MyUtility.clearOnScreenFlag((Activity) context);
	}

	private void pausePlaying() {
		if (mPlayer != null)
			mPlayer.pause();

		MyUtility.clearOnScreenFlag((Activity) context);
	}

	private void resumePlaying() {
		if (mPlayer != null)
			mPlayer.start();

		MyUtility.keepScreenOn((Activity) context);
	}

	private void playFromSeekedPosition() {
		isPlaying = true;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(audioFileName);
				mPlayer.prepare();
			} catch (IOException e) {
				playingFinished();
				Log.e("", "prepare() failed " + e.getStackTrace());
				return;
			}
		}

		// The animation only covers the remaining audio, so it ends together with playback. With
		// 40000 ms of audio and 10000 ms seeked, it runs 30000 ms.
		animation.setDuration((int) (getFileDuration() - currentPlayingTime));
		movingLayout.post(new Runnable() {
			@Override
			public void run() {
				animation.animate();
			}
		});

		try {
			mPlayer.seekTo((int) currentPlayingTime);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			playingFinished();
		}

		MyUtility.keepScreenOn((Activity) context);
	}

	private void playFromPhone(boolean phoneCallMode) {
		// The playback position is taken from the bar width, not from the player. A 150 px bar in
		// a 600 px parent over 40000 ms gives 10000 ms.
		float percentage = (float) movingLayout.getWidth() / parentLayout.getWidth();
		long currentTime = (long) (percentage * getFileDuration());

		isPlaying = true;

		if (mPlayer != null)
			mPlayer.release();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(audioFileName);
			// The stream type has to be set before prepare(), so switching between call and normal
			// output builds a new player.
			if (phoneCallMode)
				mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			else
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.prepare();
		} catch (IOException e) {
			playingFinished();
			Log.e("", "prepare() failed " + e.getStackTrace());
			return;
		}
		resume(false);

		try {
			mPlayer.seekTo((int) currentTime);
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			playingFinished();
		}



		MyUtility.keepScreenOn((Activity) context);
		updateControlButtons(false);
	}

	public int getFileDuration() {
		return AudioUtils.getFileDuration(audioFileName);
	}

	public void playingFinished() {
		MyUtility.clearOnScreenFlag((Activity) context);

		fillRecorder();
		if (animation != null && animation.valueAnimator != null)
			animation.valueAnimator.end();

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Resetting the position makes the next play start from the beginning.
		currentPlayingTime = 0;
		isPlaying = false;
	}

	/**
	 * The context is cast to Activity throughout, so this view must be created with an Activity
	 * context.
	 */
	private Context context;
	/**
	 * The big listener that handles all the recorder buttons and its events
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The buttons only act when both permissions are granted. Otherwise a dialog is shown,
			// chosen by which permission is already present.
			if(PermissionUtils.checkStorageAndAudioPermissionsGranted((Activity) context)){
				switch (v.getId()) {
					case R.id.recorder_record_stop:
						// Any running or paused playback is ended first. A second press is then
						// needed to record.
						if (!isRecording) {
							// check if some other thing is playing to end it first and reset all to make it available to start a new recording
							if (isPlaying) {
								stopPlayingAndFillRecorder();
								break;
							} else if (currentPlayingTime != 0) {
								stopPlayingAndFillRecorder();
								break;
							} else if (isFileExist()) {
								// A file at or above the limit leaves no room to continue, so the
								// only choice offered is to record over it.
								if (getFileDuration() >= totalDuration)
									showAreYouSureToCancelCurrentRecordingPopup();
								else
									showDoYouWantToContinueRecordingOrStartOver();
								break;
							} else {
								isRecording = true;
								startRecordingAudio();
							}

						} else {
							// Cleared first so that pause and updateControlButtons see the stopped
							// state.
							isRecording = false;

							// pause the recorder
							pause(true);

							// update the buttons and stop the audio file recorder
							stopRecordingAudio();
							updateControlButtons(false);
							Log.i("", "the file value is: " + getFileDuration() + " / " + (long) (Math.ceil(getFileDuration() / 1000)));
						}
						break;

					case R.id.recorder_play_pause:
						if (!isPlaying) {
							isPlaying = true;
							// A position of 0 means a fresh start. After a seek the player is
							// positioned from currentPlayingTime. Otherwise the paused player and
							// the bar are simply resumed.
							if (currentPlayingTime == 0)
								// that means we start playing from the begining
								startPlaying();
							else if (didUserSeek) {
								// that means we want to start from the position the user went to using seek
								playFromSeekedPosition();
							} else {
								// this means that we just want to resume the play back
								resumePlaying();
								resume(false);
							}

						} else {
							isPlaying = false;
							pausePlayer(false);
						}

						updateControlButtons(false);
						break;
				}
			}else{
				if(PermissionUtils.checkStoragePermissionsGranted((Activity) context)){
					PermissionUtils.showStorageDialog((Activity) context, Constants.RECORD_AUDIO_PERMISSION);
				}else {
					if(PermissionUtils.checkAudioPermissionsGranted((Activity) context)){
						PermissionUtils.showStorageDialog((Activity) context, Constants.EXTERNAL_STORAGE_PERMISSION);
					}else{
						PermissionUtils.showStorageDialog((Activity) context, Constants.EXTERNAL_AND_RECORD_AUDIO_PERMISSION);
					}
				}
			}
		}
	};
}

/*
 * A compound view that records microphone audio to a file in the app's private audio directory and
 * plays it back. A bar (movingLayout) grows across parentLayout to show progress, and a label
 * shows the time. Clicks on the record/stop and play/pause buttons go through one
 * permission-checking listener. It branches on isRecording, isPlaying, currentPlayingTime and
 * didUserSeek to start or stop a MediaRecorder or MediaPlayer alongside a RecorderAnimation.
 * Swipes set currentPlayingTime, which the seek path uses to position the player and shorten the
 * animation. mContext is cast to Activity, and to GeneralActivity for recorder logging, so it has
 * to be one.
 */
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

import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.NotificationResponseDetailsActivity;
import com.lanlelor.android.kuwwati.ProfNotificationDetailsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.UploadActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.AnimationEndedInterface;
import com.lanlelor.android.raw.RecorderSwipeListener;
import com.lanlelor.android.utils.AudioUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.utils.RecorderAnimation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Recorder extends LinearLayout
{
	private ViewGroup movingLayout, parentLayout;
	private ImageView recordStop, playPause;
	private TextView recordTime;
	private View recordIndicator;
	private RecorderAnimation animation;
	private Context mContext;
	/**
	 * Recording limit in milliseconds. It is passed to MediaRecorder.setMaxDuration and, plus one
	 * second, used as the recording animation length; the default is 60000 ms, or 60 s.
	 */
	private int totalDuration = 60 * 1000;
	/**
	 * didUserSeek marks currentPlayingTime as coming from a swipe rather than a pause. When
	 * pausedFromSeek is true, animationEnded skips refreshing the buttons.
	 */
	private boolean isRecording = false, isPlaying = false, didUserRecord = false, didUserSeek = false, pausedFromSeek = false;
	/**
	 * Playback position in milliseconds. A value of 0 makes play start a fresh player from the
	 * beginning and makes the record/stop button show the record icon.
	 */
	private long currentPlayingTime = 0L;
	public String audioFileName = "/sdcard/recorder.m4a";
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * The icon fields are drawable resource ids and stay 0 until initialize, so
	 * setImageResource(0) leaves the buttons blank. The colour fields are colour resource ids,
	 * resolved through getResources().getColor.
	 */
	private int recorderPlay = 0, recorderPause = 0, recorderRecord = 0, recorderStop = 0, backColor = android.R.color.white, recordTextColor = android.R.color.white, timeTextColor = android.R.color.white;
	/**
	 * By default this calls playingFinished; setCompletionListener replaces it. It is attached to
	 * the player in startPlaying.
	 */
	private MediaPlayer.OnCompletionListener completionListener;

	public Recorder(Context context)
	{
		super(context);
		mContext = context;
		initFromXml();
	}

	public Recorder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initFromXml();
	}

	public void setContext(Context context)
	{
		this.mContext = context;
	}

	/**
	 * Call this after construction; the views it touches already exist because the constructors
	 * ran initFromXml. back and timeTxt are colour resource ids and are applied immediately.
	 */
	public void initialize(int totalDuration, int recorderPlay, int recorderPause, int recorderRecord, int recorderStop, int back, int recordTxt, int timeTxt)
	{
		this.totalDuration = totalDuration;
		this.recorderPlay = recorderPlay;
		this.recorderPause = recorderPause;
		this.recorderRecord = recorderRecord;
		this.recorderStop = recorderStop;
		this.backColor = back;
		movingLayout.setBackgroundColor(getResources().getColor(back));
		this.recordTextColor = recordTxt;
		this.timeTextColor = timeTxt;
		recordTime.setTextColor(getResources().getColor(timeTxt));
	}

	/**
	 * Only a bare name is expected, because it is appended to the private audio directory obtained
	 * through MyUtility.context; for example, "a.m4a" becomes audioDir/a.m4a.
	 */
	public void setAudioFileName(String audioFileName)
	{
		ContextWrapper cw = new ContextWrapper(MyUtility.context);
		File audioDir = cw.getDir(Constants.AUDIO, Context.MODE_PRIVATE);
		this.audioFileName = audioDir.getPath() + "/" + audioFileName;
	}

	public void initFromXml()
	{
		// Inflation has to come first, because every findViewById below looks up views from
		// widget_recorder.
		inflate(mContext, R.layout.widget_recorder, this);
		ContextWrapper cw = new ContextWrapper(MyUtility.context);
		File audioDir = cw.getDir(Constants.AUDIO, Context.MODE_PRIVATE);
		this.audioFileName = audioDir.getPath() + "/" + Constants.RECORDED_AUDIO_FILE_NAME;
		parentLayout = (ViewGroup) findViewById(R.id.recorder_main_layout);
		parentLayout.setOnTouchListener(new RecorderSwipeListener(Recorder.this)
		{
			@Override public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return super.onTouch(view, motionEvent);
			}

			// Converts the swipe to a position: with a 40000 ms file and a percentage of 0.25, the
			// position is 10000 ms and the label shows (40000-10000)/1000 = 30, "00:30". When
			// pausePlaying is true, playback restarts there at once; otherwise the next play click
			// takes the didUserSeek branch.
			@Override public void scrollingReleased(float percentage, boolean pausePlaying)
			{
				currentPlayingTime = (long) (getFileDuration() * percentage);
				updateTimeText((getFileDuration() - currentPlayingTime) / 1000);
				didUserSeek = true;
				if (pausePlaying)
				{
					playFromSeekedPosition();
				}
				Log.i("", "the percentage is; " + percentage + " / " + currentPlayingTime);
			}
		});
		movingLayout = (ViewGroup) findViewById(R.id.recorder_moving_layout);
		recordTime = (TextView) findViewById(R.id.recorder_time);
		recordIndicator = findViewById(R.id.record_indicator);
		recordStop = (ImageView) findViewById(R.id.recorder_record_stop);
		recordStop.setOnClickListener(listener);
		playPause = (ImageView) findViewById(R.id.recorder_play_pause);
		// Play/pause starts with no icon and no click listener; record() attaches the listener.
		playPause.setImageResource(0);
		updateControlButtons(true);
		completionListener = new MediaPlayer.OnCompletionListener()
		{
			@Override public void onCompletion(MediaPlayer arg0)
			{
				playingFinished();
			}
		};
	}

	private OnClickListener listener = new OnClickListener()
	{
		@Override public void onClick(View view)
		{
			// Every action needs both storage and audio permissions. Otherwise the dialog asks for
			// the missing one: audio when storage is granted, storage when audio is granted, and
			// both when neither is.
			if (PermissionUtils.checkStorageAndAudioPermissionsGranted((Activity) mContext))
			{
				switch (view.getId())
				{
					case R.id.recorder_play_pause:
						if (!isPlaying)
						{
							isPlaying = true;
							// Position 0 starts playback from the beginning, a swiped position
							// seeks there, and anything else continues the paused player and
							// animator from where pause() left them.
							if (currentPlayingTime == 0)
							{
								startPlaying();
							}
							else if (didUserSeek)
							{
								playFromSeekedPosition();
							}
							else
							{
								resumePlaying();
								resume();
							}
						}
						else
						{
							isPlaying = false;
							pauseRecorder(false);
						}
						updateControlButtons(false);
						break;
					case R.id.recorder_record_stop:
						// When idle with an existing file, this asks before overwriting it. When
						// playing, or paused partway through, the button acts as stop: it ends
						// playback and fills the bar.
						if (!isRecording)
						{
							if (!isPlaying)
							{
								if (currentPlayingTime != 0)
								{
									stopPlayingAndFillRecorder();
								}
								else
								{
									if (isFileExist())
									{
										showAreYouSureToCancelCurrentRecordingPopup();
									}
									else
									{
										isRecording = true;
										startRecordingAudio();
									}
								}
							}
							else
							{
								stopPlayingAndFillRecorder();
							}
						}
						else
						{
							// stopRecording puts the UI into the finished state, and
							// stopRecordingAudio then stops and releases the MediaRecorder.
							isRecording = false;
							stopRecording();
							stopRecordingAudio();
							Log.i("", "the file value is: " + getFileDuration() + " / " + (long) Math.ceil(getFileDuration() / 1000));
						}
						break;
				}
			}
			else if (PermissionUtils.checkStoragePermissionsGranted((Activity) mContext))
			{

				PermissionUtils.showStorageDialog((Activity) mContext, Constants.RECORD_AUDIO_PERMISSION);
			}
			else if (PermissionUtils.checkAudioPermissionsGranted((Activity) mContext))
			{
				PermissionUtils.showStorageDialog((Activity) mContext, Constants.EXTERNAL_STORAGE_PERMISSION);
			}
			else
			{
				PermissionUtils.showStorageDialog((Activity) mContext, Constants.EXTERNAL_AND_RECORD_AUDIO_PERMISSION);
			}
		}
	};

	public void setCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		completionListener = listener;
	}

	public void deleteFileIfExists()
	{
		File file = new File(audioFileName);
		if (file.exists())
		{
			file.delete();
		}
	}

	public boolean isFileExist()
	{
		File file = new File(audioFileName);
		return file.exists();
	}

	public boolean isDidUserRecord()
	{
		return didUserRecord;
	}

	public boolean isRecording()
	{
		return isRecording;
	}

	public boolean isPlaying()
	{
		return isPlaying;
	}

	/**
	 * The bar width is reset to 0 first. The animation is built inside a posted Runnable so that
	 * parentLayout.getWidth() is read from the view's message queue.
	 */
	public void record()
	{
		resetRecorder();
		movingLayout.post(new Runnable()
		{
			@Override public void run()
			{
				playPause.setOnClickListener(listener);
				animation = new RecorderAnimation(movingLayout, 0, totalDuration + 1000, parentLayout.getWidth(), new AnimationEndedInterface()
				{
					@Override public void animationEnded(int duration, boolean paused)
					{
						// When paused is false, the run is treated as finished: the recorder is
						// stopped if still held, the position returns to 0 and the host activity
						// is notified.
						isRecording = false;
						isPlaying = false;
						didUserSeek = false;
						if (!paused)
						{
							stopRecordingAudio();
							currentPlayingTime = 0;
							pausedFromSeek = false;
							makeRecorderInteractWithActivity();
						}
						if (!pausedFromSeek)
						{
							updateControlButtons(false);
						}
					}

					@Override public void animationProgressCallback(long milliSeconds, long currentPlayTime)
					{
						// While recording, the label counts elapsed seconds upward. Otherwise it
						// counts down the remainder: with milliSeconds 30000 and currentPlayTime
						// 12500, it shows 17500/1000 = 17, "00:17".
						if (isRecording)
						{
							updateTimeText(currentPlayTime / 1000);
						}
						else
						{
							updateTimeText((milliSeconds - currentPlayTime) / 1000);
						}
					}
				});
				animation.animate();
			}
		});
	}

	/**
	 * Stops an active recording for good, but only pauses playback so it can be resumed later.
	 */
	public void onActivityPause()
	{
		if (isRecording)
		{
			isRecording = false;
			stopRecording();
			stopRecordingAudio();
		}
		else if (isPlaying)
		{
			isPlaying = false;
			pause();
			pausePlaying();
		}
	}

	/**
	 * Fills the bar, jumps the animator to its end, sets didUserRecord and notifies the host. It
	 * does not touch the MediaRecorder; the callers here follow it with stopRecordingAudio.
	 */
	public void stopRecording()
	{
		fillRecorder();
		if (animation != null)
		{
			if (animation.valueAnimator != null)
			{
				animation.valueAnimator.end();
			}
		}
		didUserRecord = true;
		makeRecorderInteractWithActivity();
	}

	/**
	 * Only these three host activity types are notified; any other context gets no callback.
	 */
	private void makeRecorderInteractWithActivity()
	{
		if (mContext instanceof UploadActivity)
		{
			((UploadActivity) mContext).userInteractedWithData();
		}
		if (mContext instanceof ProfNotificationDetailsActivity)
		{
			((ProfNotificationDetailsActivity) mContext).userInteractedWithData();
		}
		if (mContext instanceof NotificationResponseDetailsActivity)
		{
			((NotificationResponseDetailsActivity) mContext).userInteractedWithData();
		}
	}

	/**
	 * While recording, the view shows the indicator and the stop icon and hides play. While
	 * playing, it shows stop and pause. When idle, it shows stop if a position is held and record
	 * if not, plus play. If the position is 0 and clearPlayPause is false, the label resets to the
	 * file length, using integer division before Math.ceil: 12345 ms gives 12, "00:12".
	 */
	public void updateControlButtons(boolean clearPlayPause)
	{
		if (isRecording)
		{
			recordIndicator.setVisibility(View.VISIBLE);
			recordStop.setImageResource(recorderStop);
			playPause.setImageResource(0);
		}
		else
		{
			recordIndicator.setVisibility(View.GONE);
			if (isPlaying)
			{
				recordStop.setImageResource(recorderStop);
				playPause.setImageResource(recorderPause);
			}
			else
			{
				if (currentPlayingTime != 0)
				{
					recordStop.setImageResource(recorderStop);
				}
				else
				{
					recordStop.setImageResource(recorderRecord);
				}
				playPause.setImageResource(recorderPlay);
			}
		}
		if (clearPlayPause)
		{
			playPause.setImageResource(0);
		}
		else if (currentPlayingTime == 0 && getFileDuration() >= 0)
		{
			updateTimeText((long) Math.ceil(getFileDuration() / 1000));
		}
	}

	/**
	 * The flag is kept for animationEnded, which skips the button refresh when it is true.
	 */
	public void pauseRecorder(boolean pausedFromSeek)
	{
		this.pausedFromSeek = pausedFromSeek;
		pause();
		pausePlaying();
	}

	/**
	 * Asks before overwriting: yes starts recording over audioFileName, and no only closes the
	 * popup.
	 */
	private void showAreYouSureToCancelCurrentRecordingPopup()
	{
		final Popup popup = new Popup(mContext);
		popup.setPopupTitle(mContext.getString(R.string.upload_overrite_recording));
		popup.setLeftButtonText(mContext.getString(R.string.yes));
		popup.setRightButtonText(mContext.getString(R.string.no));
		popup.getLeftButton().setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				isRecording = true;
				startRecordingAudio();
				popup.hide();
			}
		});
		popup.getRightButton().setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				popup.hide();
			}
		});
		popup.show();
	}

	/**
	 * Restarts the bar from zero width over the whole file duration, using the animation built in
	 * record().
	 */
	public void play()
	{
		resetRecorder();
		animation.setDuration(getFileDuration());
		movingLayout.post(new Runnable()
		{
			@Override public void run()
			{
				animation.animate();
			}
		});
	}

	/**
	 * Saves the animator's play time before cancel stops it; resume() and the click handler rely
	 * on that value. It clears didUserSeek so the next play resumes rather than seeks.
	 */
	public void pause()
	{
		didUserSeek = false;
		if (animation != null)
		{
			if (animation.valueAnimator != null)
			{
				currentPlayingTime = animation.valueAnimator.getCurrentPlayTime();
				animation.valueAnimator.cancel();
			}
		}
	}

	/**
	 * start() begins the animator from its beginning, so setCurrentPlayTime must follow it to jump
	 * to the saved position.
	 */
	public void resume()
	{
		if (animation != null)
		{
			if (animation.valueAnimator != null)
			{
				animation.valueAnimator.start();
				animation.valueAnimator.setCurrentPlayTime(currentPlayingTime);
			}
		}
	}

	public void resetRecorder()
	{
		updateControlButtons(false);
		ViewGroup.LayoutParams layoutParams = movingLayout.getLayoutParams();
		layoutParams.width = 0;
		movingLayout.setLayoutParams(layoutParams);
	}

	/**
	 * The full-width bar marks a finished recording or finished playback.
	 */
	public void fillRecorder()
	{
		updateControlButtons(false);
		ViewGroup.LayoutParams layoutParams = movingLayout.getLayoutParams();
		layoutParams.width = parentLayout.getWidth();
		movingLayout.setLayoutParams(layoutParams);
	}

	private void stopPlayingAndFillRecorder()
	{
		isRecording = false;
		isPlaying = false;
		if (animation != null)
		{
			if (animation.valueAnimator != null)
			{
				animation.valueAnimator.end();
			}
		}
		fillRecorder();
		stopPlaying();
	}

	/**
	 * Formats the seconds as mm:ss by treating them as an instant in UTC, so no zone offset shifts
	 * the value; 75 gives "01:15". Hours are not printed, so 3675 also gives "01:15".
	 */
	private void updateTimeText(long seconds)
	{
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(timeZone);
		String currentDate = sdf.format(new Date(seconds * 1000));
		recordTime.setText(MyUtility.getNumberInLocaleFormat(currentDate));
	}

	/**
	 * Configures AAC audio in an MPEG-4 file at 22050 Hz and 32 kbps. MediaRecorder needs the
	 * source, then the format, then the encoder, all before prepare. On failure, the flag is
	 * cleared, the recorder is released and the method returns before the animation or
	 * keep-screen-on starts.
	 */
	private void startRecordingAudio()
	{
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(audioFileName);
		mRecorder.setMaxDuration(totalDuration);
		mRecorder.setAudioSamplingRate(22050);
		mRecorder.setAudioEncodingBitRate(32000);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try
		{
			mRecorder.prepare();
			mRecorder.start();
			Log.parse("Recorder", "recording started successfully ", ((GeneralActivity) mContext).getDeviceIdentifier());
		}
		catch (IOException e)
		{
			Log.e("", "prepare() failed " + e.getStackTrace());
			Log.parse("Recorder", "recording start exception " + e.getMessage(), ((GeneralActivity) mContext).getDeviceIdentifier());
			isRecording = false;
			mRecorder.release();
			mRecorder = null;
			return;
		}
		catch (RuntimeException rx)
		{
			Log.parse("Recorder", "recording start exception " + rx.getMessage(), ((GeneralActivity) mContext).getDeviceIdentifier());
			isRecording = false;
			mRecorder.release();
			mRecorder = null;
			return;
		}
		record();
		MyUtility.keepScreenOn((Activity) mContext);
	}

	/**
	 * Affects playback only. It restarts the player on the voice-call stream at the bar's current
	 * position.
	 */
	public void setPhoneCallMode()
	{
		if (mPlayer != null)
		{
			if (isPlaying)
			{
				pauseRecorder(false);
				playFromPhone(true);
			}
		}
	}

	/**
	 * Affects playback only. It restarts the player on the music stream at the bar's current
	 * position.
	 */
	public void setNormalMode()
	{
		if (mPlayer != null)
		{
			if (isPlaying)
			{
				pauseRecorder(false);
				playFromPhone(false);
			}
		}
	}

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid audio was captured; the partial
	 * file is then deleted. Release and nulling happen in both cases.
	 */
	private void stopRecordingAudio()
	{
		if (mRecorder != null)
		{
			didUserRecord = true;
			try
			{
				mRecorder.stop();
				Log.parse("Recorder", "recording stopped successful ", ((GeneralActivity) mContext).getDeviceIdentifier());
			}
			catch (RuntimeException ex)
			{
				Log.parse("Recorder", "recording stopped exception " + ex.getMessage(), ((GeneralActivity) mContext).getDeviceIdentifier());
				deleteFileIfExists();
			}
			mRecorder.release();
			mRecorder = null;
		}
		MyUtility.clearOnScreenFlag((Activity) mContext);
	}

	/**
	 * Any previous player is discarded first, and the listener is attached before start. A prepare
	 * failure returns the view to the finished state through playingFinished.
	 */
	private void startPlaying()
	{
		resetMediaPlayer();
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setDataSource(audioFileName);
			mPlayer.prepare();
			if (completionListener != null)
			{
				mPlayer.setOnCompletionListener(completionListener);
			}
			play();
			mPlayer.start();
		}
		catch (IOException e)
		{
			playingFinished();
			Log.e("", "prepare() failed " + e.getStackTrace());
			return;
		}
		MyUtility.keepScreenOn((Activity) mContext);
	}

	private void stopPlaying()
	{
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		MyUtility.clearOnScreenFlag((Activity) mContext);
	}

	private void pausePlaying()
	{
		if (mPlayer != null)
		{
			mPlayer.pause();
		}
		MyUtility.clearOnScreenFlag((Activity) mContext);
	}

	private void resumePlaying()
	{
		if (mPlayer != null)
		{
			mPlayer.start();
		}
		MyUtility.keepScreenOn((Activity) mContext);
	}

	/**
	 * Reuses a paused player when one exists, otherwise it opens the file. The animation covers
	 * only the remainder: with a 40000 ms file at position 10000, it runs for 30000 ms. An
	 * IllegalArgumentException from seekTo ends playback.
	 */
	private void playFromSeekedPosition()
	{
		isPlaying = true;
		if (mPlayer == null)
		{
			mPlayer = new MediaPlayer();
			try
			{
				mPlayer.setDataSource(audioFileName);
				mPlayer.prepare();
			}
			catch (IOException e1)
			{
				playingFinished();
				Log.e("", "prepare() failed " + e1.getStackTrace());
				return;
			}
		}
		animation.setDuration((int) (getFileDuration() - currentPlayingTime));
		movingLayout.post(new Runnable()
		{
			@Override public void run()
			{
				animation.animate();
			}
		});
		try
		{
			mPlayer.seekTo((int) currentPlayingTime);
			mPlayer.start();
		}
		catch (IllegalArgumentException e)
		{
			playingFinished();
		}
		MyUtility.keepScreenOn((Activity) mContext);
	}

	private void resetMediaPlayer()
	{
		if (mPlayer != null)
		{
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * The position comes from the bar's width ratio: a bar of 300 px in a 600 px parent over a
	 * 40000 ms file gives 20000 ms. The stream type has to be set before prepare.
	 */
	private void playFromPhone(boolean pausePlaying)
	{
		long currentTime = (long) ((float) movingLayout.getWidth() / (float) parentLayout.getWidth() * (float) getFileDuration());
		isPlaying = true;
		resetMediaPlayer();
		mPlayer = new MediaPlayer();
		try
		{
			mPlayer.setDataSource(audioFileName);
			if (pausePlaying)
			{
				mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			else
			{
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			mPlayer.prepare();
		}
		catch (IOException e)
		{
			playingFinished();
			Log.e("", "prepare() failed " + e.getStackTrace());
			return;
		}
		// Restarts the animator at the currentPlayingTime that pauseRecorder just saved.
		resume();
		try
		{
			mPlayer.seekTo((int) currentTime);
			mPlayer.start();
		}
		catch (IllegalArgumentException e)
		{
			playingFinished();
		}
		MyUtility.keepScreenOn((Activity) mContext);
		updateControlButtons(false);
	}

	/**
	 * Returns milliseconds, matching the units of currentPlayingTime in the comparisons above.
	 */
	public int getFileDuration()
	{
		return AudioUtils.getFileDuration(audioFileName);
	}

	/**
	 * Returns to the finished state: the bar is full, the animator is ended and the player is
	 * released. The position is reset to 0 so the next play starts from the beginning.
	 */
	public void playingFinished()
	{
		MyUtility.clearOnScreenFlag((Activity) mContext);
		fillRecorder();
		if (animation != null)
		{
			if (animation.valueAnimator != null)
			{
				animation.valueAnimator.end();
			}
		}
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
		currentPlayingTime = 0;
		isPlaying = false;
	}
}

/*
 * Plays one locally stored audio recording while a bar fills across the widget in step with
 * playback, with a remaining-time label and a play/pause button. The audio comes either from a URL
 * through a DownloadTask or from a ParseFile fetched in the background, and is saved at the path
 * given to setAudioFileName. When one source fails, it can fall back to the other. Playback state
 * is shared between isPlaying, currentPlayingTime, didUserSeek, pausedFromSeek, the MediaPlayer
 * and the RecorderAnimation. Button clicks are routed through the PlayerManager rather than
 * handled here. setAudioFileName and setPlayerManager are expected to be called before activate.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.AnalyticEvents;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.AnimationEndedInterface;
import com.lanlelor.android.raw.PlayerSwipeListener;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.service.AsyncTaskMethodsListener;
import com.lanlelor.android.service.DownloadTask;
import com.lanlelor.android.utils.AnalyticsUtils;
import com.lanlelor.android.utils.AudioUtils;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PlayerManager;
import com.lanlelor.android.utils.RecorderAnimation;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Works together with {@link RecorderAnimation}. This widget animates a bar to mimic the recorder.
 * It also displays a play controller to play what has been recorded.
 */
public class Player extends LinearLayout {
    private TextView recordTime;
    private DonutProgress donutLoader;
    private ViewGroup parentLayout;
    private ViewGroup movingLayout;
    private ImageView playPause;
    private ImageView share;
    private RecorderAnimation animation;
    private DownloadTask updateTask;
    /**
     * True from the moment a start, resume or seek begins until a pause, reset or finish; it picks
     * the icon and the branch taken in handlePlayPauseClick.
     */
    private boolean isPlaying = false;
    /**
     * Set when a swipe is released, so the next play starts from currentPlayingTime rather than
     * resuming the old MediaPlayer position.
     */
    private boolean didUserSeek = false;
    /**
     * When true, animationEnded leaves the play/pause icon unchanged.
     */
    private boolean pausedFromSeek = false;
    /**
     * Playback offset in milliseconds, taken from the animator or from a swipe; 0 means start from
     * the beginning.
     */
    private long currentPlayingTime = 0;
    /**
     * Full path of the local audio file; setAudioFileName builds it under the app-private audio
     * directory.
     */
    private String audioFileName = "";
    /**
     * Null whenever no prepared player exists; each start path creates, prepares and later
     * releases its own instance.
     */
    private MediaPlayer mPlayer = null;
    private MediaPlayer.OnCompletionListener completionListener;
    private RequestQueue mRequestQueue;
    private int soundMargin = 1000;
    /**
     * These resource ids are defaults; initialize replaces them.
     */
    private int playIcon = R.drawable.recorder_play;
    private int pauseIcon = R.drawable.recorder_pause;
    private int shareIcon = R.drawable.share;
    private int textColor = R.color.edit_profile_save_text_color;
    private int fillColor = R.color.edit_profile_save_text_color;

    private ParseFile audioFile;
    private Context mContext;
    private PlayerManager playerManager;

    /**
     * Attached only while the play button is enabled, and it hands the click to the PlayerManager,
     * so playerManager must be set before the button can be clicked.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recorder_play_pause) {
                playerManager.play(Player.this);
            }
        }
    };

    public Player(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFromXml();
    }

    /**
     * Inflates the layout and leaves the widget idle: time hidden, loader collapsed and play
     * button gone until a file is ready. It also installs a completion listener that cleans up
     * through playingFinished.
     */
    public void initFromXml() {
        inflate(mContext, R.layout.widget_player, this);
        parentLayout = (ViewGroup) findViewById(R.id.recorder_main_layout);
        movingLayout = (ViewGroup) findViewById(R.id.recorder_moving_layout);

        recordTime = (TextView) findViewById(R.id.recorder_time);
        recordTime.setVisibility(View.INVISIBLE);

        donutLoader = (DonutProgress) findViewById(R.id.loader_donut_progress);
        // Zero height hides the loader while keeping it in the layout; activate later gives it a
        // real height while downloading.
        setLoaderSize(donutLoader, 0);
        playPause = (ImageView) findViewById(R.id.recorder_play_pause);
        playPause.setImageResource(0);
        share = (ImageView) findViewById(R.id.player_share);
        disablePlayButton();
        // No file exists yet, so getFileDuration returns -1, and -1 / 1000 is 0 in integer
        // division, so the label reads "00:00".
        updateControlButtons(true);

        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playingFinished();
            }
        };
    }

    /**
     * Colors are resource ids resolved through ContextCompat; the new icons only take effect in
     * the updateControlButtons call at the end.
     */
    public void initialize(int playIcon, int pauseIcon, int shareIcon, int textColor, int fillColor) {
        this.playIcon = playIcon;
        this.pauseIcon = pauseIcon;
        this.shareIcon = shareIcon;
        this.textColor = textColor;
        this.fillColor = fillColor;

        recordTime.setTextColor(ContextCompat.getColor(mContext, textColor));
        movingLayout.setBackgroundColor(ContextCompat.getColor(mContext, fillColor));
        donutLoader.setFinishedStrokeColor(ContextCompat.getColor(mContext, textColor));
        donutLoader.setTextColor(ContextCompat.getColor(mContext, textColor));
        share.setImageResource(shareIcon);
        updateControlButtons(true);
    }

    /**
     * Takes a resolved color value, not a resource id as initialize does.
     */
    public void setTimeTextColor(int color){
        if (recordTime != null) recordTime.setTextColor(color);
    }

    /**
     * Replaces the listener that calls playingFinished, so with a custom listener the end-of-track
     * cleanup runs only if that listener does it.
     */
    public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public ImageView getShareButton(){ return share; }

    /**
     * Also removes the click listener, so a hidden button cannot start playback.
     */
    public void disablePlayButton() {
        playPause.setVisibility(GONE);
        playPause.setOnClickListener(null);

    }

    public void enablePlayButton() {
        playPause.setVisibility(VISIBLE);
        playPause.setOnClickListener(listener);
    }

    public boolean isPlaying(){
        return isPlaying;
    }

    /**
     * The shared text is the localized share message, a newline, then DefaultConfig.shareVoiceUrl
     * followed by the given suffix.
     */
    public void setPlayerShareUrl(final String playerShareUrl){
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent(AnalyticEvents.ShareVoice, null);
                MyUtility.startShareIntent(mContext, mContext.getString(R.string.notification_share_text) +"\n"+ DefaultConfig.shareVoiceUrl + playerShareUrl);
            }
        });
    }

    /**
     * Resets the widget, installs the seek handler, registers with the manager and downloads
     * audioUrl into audioFileName. HTTP 200 shows the duration and enables play. On 404 it falls
     * back to the archived ParseFile, and any other failure just hides the loader. With a null or
     * empty URL nothing is fetched.
     */
    public void activate(String audioUrl,final ParseFile audioFileArchive) {
        reset();

        parentLayout.setOnTouchListener(new PlayerSwipeListener(this) {

            @Override
            public void scrollingReleased(float position, boolean isPlay) {
                Log.i("", "the scrolling data is: " + position);
                // Position is a fraction of the bar: 0.25 on an 8000 ms file gives 2000 ms, and
                // the label shows (8000 - 2000) / 1000 = 6, i.e. "00:06".
                currentPlayingTime = (long) ((position) * getFileDuration());
                updateTimeText((getFileDuration() - currentPlayingTime) / 1000);
                didUserSeek = true;
                if (isPlay) playFromSeekedPosition();
            }
        });

        if(playerManager!= null) playerManager.addPlayer(this);

        if (audioUrl!= null && audioUrl.length() > 0) {
            setLoaderSize(donutLoader, (int) mContext.getResources().getDimension(R.dimen.recorder_text_width));
            donutLoader.setProgress(0);

            // Stops any earlier download that is still running, since the new task writes to the
            // same file path.
            if (updateTask != null) {
                updateTask.setCancelTask(true);
                updateTask.cancel(true);
            }
            updateTask = new DownloadTask(mContext,audioFileName);
            updateTask.setListener(new AsyncTaskMethodsListener() {
                @Override
                public void taskPreExecute() {
                    donutLoader.setProgress(0);
                }

                @Override
                public void taskPostExecute(int errorCode) {
                    if(errorCode == HttpURLConnection.HTTP_OK){
                        setLoaderSize(donutLoader, 0);

                        // update UI
                        recordTime.setVisibility(View.VISIBLE);
                        updateTimeText(getFileDuration() / 1000);
                        enablePlayButton();
                    }else{

                        if (playerManager != null) playerManager.removePlayer(Player.this);

                        if(errorCode == HttpURLConnection.HTTP_NOT_FOUND){

                            // The URL is passed as null, so a failed archive fetch cannot bounce
                            // back to this URL again.
                            if(audioFileArchive!= null)
                                activate(audioFileArchive, null);
                            else
                                setLoaderSize(donutLoader, 0);

                        }else
                            setLoaderSize(donutLoader, 0);

                    }
                }

                @Override
                public void onProgressUpdate(int percentage) {
                    donutLoader.setProgress(percentage);
                }
            });
            // Runs on the shared thread pool instead of the serial default executor, so several
            // players can download at once.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,audioUrl);

        }
    }
    /**
     * Same flow as the URL variant, but the bytes come from a ParseFile and are written to
     * audioFileName. On a ParseException it falls back to audioFileUrl with a null archive, and on
     * a write failure it only unregisters the player.
     */
    public void activate(final ParseFile audioFile, final String audioFileUrl) {
        reset();

        parentLayout.setOnTouchListener(new PlayerSwipeListener(this) {

            @Override
            public void scrollingReleased(float position, boolean isPlay) {
                Log.i("", "the scrolling data is: " + position);
                currentPlayingTime = (long) ((position) * getFileDuration());
                updateTimeText((getFileDuration() - currentPlayingTime) / 1000);
                didUserSeek = true;
                if (isPlay) playFromSeekedPosition();
            }
        });

        if(playerManager!= null) playerManager.addPlayer(this);

        this.audioFile = audioFile;
        if (this.audioFile != null) {
            setLoaderSize(donutLoader, (int) mContext.getResources().getDimension(R.dimen.recorder_text_width));
            audioFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    try {
                        // The loader is collapsed first, whatever the outcome.
                        setLoaderSize(donutLoader, 0);
                        Log.i("", "the visibility of loader is : gone" + (e == null));
                        if (e == null) {
                            writeFile(data, audioFileName);

                            // update UI
                            recordTime.setVisibility(View.VISIBLE);
                            updateTimeText(getFileDuration() / 1000);
                            enablePlayButton();
                        } else {

                            if (playerManager != null) playerManager.removePlayer(Player.this);

                            if (audioFileUrl!= null && !audioFileUrl.equals(""))
                                activate(audioFileUrl,null);
                            else
                                setLoaderSize(donutLoader, 0);

                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        if (playerManager != null) playerManager.removePlayer(Player.this);
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer percentDone) {
                    donutLoader.setProgress(percentDone);
                }
            });
        }
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the loader must sit directly inside a
     * RelativeLayout in widget_player.
     */
    private void setLoaderSize(DonutProgress donutLoader, int i) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) donutLoader.getLayoutParams();
        params.height = i;
        donutLoader.setLayoutParams(params);
    }

    /**
     * The stream is closed in finally even when write throws; the IOException still reaches the
     * caller.
     */
    public void writeFile(byte[] data, String fileName) throws IOException {
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Resolves the name inside the private directory named by Constants.AUDIO and deletes any file
     * already there, so isFileExist is false until new data is written.
     */
    public void setAudioFileName(String audioFileName) {
        ContextWrapper cw = new ContextWrapper(MyUtility.context);
        File directory = cw.getDir(Constants.AUDIO, Context.MODE_PRIVATE);
        this.audioFileName = directory.getPath() + "/" + audioFileName;
        deleteFileIfExists();
    }

    public void setPlayerManager(PlayerManager manager) {
        this.playerManager = manager;
    }

    public String getAudioFileName() {
        return audioFileName;
    }

    public void deleteFileIfExists() {
        File file = new File(audioFileName);
        if (file.exists())
            file.delete();
    }

    public boolean isFileExist() {
        File file = new File(audioFileName);
        return file.exists();
    }

    /**
     * Created once and then reused. play and playFromSeekedPosition reset its duration before each
     * run, so the duration captured here is only the starting value.
     */
    public void initializeAnimation() {
        if (animation == null) {
            animation = new RecorderAnimation(movingLayout, 0, getFileDuration(), parentLayout.getWidth(), new AnimationEndedInterface() {
                @Override
                public void animationEnded(int animationId, boolean isCancelled) {
                    Log.i("", "the animation in player is: " + isCancelled);

                    // A run that ends without being cancelled is the natural end of the track, so
                    // the next play starts from 0; a cancelled run keeps the paused offset.
                    if (!isCancelled) {
                        currentPlayingTime = 0;
                        pausedFromSeek = false;
                    }
                    didUserSeek = false;
                    isPlaying = false;

                    if (!pausedFromSeek)
                        updateControlButtons(false);
                }

                @Override
                public void animationProgressCallback(long secondsLeft, long currentPlayTime) {
                    // Label shows the difference in whole seconds: 8000 and 3000 give (8000 -
                    // 3000) / 1000 = 5, i.e. "00:05".
                    updateTimeText((secondsLeft - currentPlayTime) / 1000);
                }
            });
        }
    }

    /**
     * Clears the keep-screen-on flag on every call, but pauses only while playing; mContext must
     * be an Activity.
     */
    public void onActivityPause() {
        MyUtility.clearOnScreenFlag((Activity) mContext);
        if (isPlaying) {
            isPlaying = false;
            pausePlayer(false);
        }
    }

    /**
     * Pauses only when a file with a positive duration is present and playback is running.
     */
    public void onInterrupt() {
        if (isFileExist() && getFileDuration() > 0) {
            if (isPlaying) {
                isPlaying = false;
                pausePlayer(false);
            }
        }
    }

    /**
     * Empties the bar and then starts the animation through post. The post queues the animation on
     * the UI thread behind the width change just requested.
     */
    private void play() {
        resetRecorder();
        initializeAnimation();
        movingLayout.post(new Runnable() {
            public void run() {
                animation.setDuration(getFileDuration());
                animation.animate();
            }
        });
    }

    /**
     * The flag is stored before pausing so that animationEnded, triggered by the cancel inside
     * pause, can read it.
     */
    public void pausePlayer(boolean pausedFromSeek) {
        this.pausedFromSeek = pausedFromSeek;
        pause();
        pausePlaying();
    }

    /**
     * The animator's elapsed time is read before cancel, so resume and later seeks continue from
     * the same millisecond.
     */
    public void pause() {
        didUserSeek = false;
        if (animation != null && animation.valueAnimator != null) {
            currentPlayingTime = animation.valueAnimator.getCurrentPlayTime();
            animation.valueAnimator.cancel();
            Log.i("", "the current playing time in pause is: " + currentPlayingTime);
        }
    }

    /**
     * setCurrentPlayTime after start makes the running animator jump to the saved offset instead
     * of restarting at 0.
     */
    public void resume() {
        if (animation != null && animation.valueAnimator != null) {
            animation.valueAnimator.start();
            animation.valueAnimator.setCurrentPlayTime(currentPlayingTime);
        }
    }

    public void resetRecorder() {
        updateControlButtons(false);
        ViewGroup.LayoutParams params = movingLayout.getLayoutParams();
        params.width = 0;
        movingLayout.setLayoutParams(params);
    }

    /**
     * Returns the widget to idle: animation cancelled, player released, downloaded file deleted,
     * counters cleared and player unregistered. Each activate calls this first.
     */
    public void reset() {
        // Only a playing widget set the keep-screen-on flag, so only then is it cleared.
        if (isPlaying) MyUtility.clearOnScreenFlag((Activity) mContext);
        if (animation != null && animation.valueAnimator != null) {
            animation.valueAnimator.cancel();
        }
        stopPlaying();
        disablePlayButton();
        updateTimeText(0);
        recordTime.setVisibility(View.INVISIBLE);
        deleteFileIfExists();
        currentPlayingTime = 0;
        didUserSeek = false;
        pausedFromSeek = false;
        isPlaying = false;
        if (playerManager != null) playerManager.removePlayer(this);
        resetRecorder();
    }

    /**
     * Sets the bar to the full parent width, which is the finished look.
     */
    public void fillRecorder() {
        updateControlButtons(false);
        ViewGroup.LayoutParams params = movingLayout.getLayoutParams();
        params.width = parentLayout.getWidth();
        movingLayout.setLayoutParams(params);
    }

    /**
     * The icon follows isPlaying. The label shows the full duration when isInitial is true;
     * otherwise it changes only at offset 0 with a known duration. For example, 8500 ms gives 8500
     * / 1000 = 8, so "00:08".
     */
    public void updateControlButtons(boolean isInitial) {
        if (isPlaying) {
            playPause.setImageResource(pauseIcon);
        } else {
            playPause.setImageResource(playIcon);
        }
        if (isInitial) {
            updateTimeText(getFileDuration() / 1000);
        } else if(currentPlayingTime == 0 && getFileDuration()!= 0){
            updateTimeText((long) Math.ceil(getFileDuration() /1000));
        }
    }

    /**
     * Toggles playback. From idle it starts fresh at offset 0; after a swipe it plays from the
     * seek point; otherwise it resumes both the MediaPlayer and the animator. While playing, it
     * pauses.
     */
    public void handlePlayPauseClick() {

        Log.parse("Player", "Handling the click ", "Sample Device");

        // getFileDuration returns -1 only when the file is missing, so this check effectively
        // requires the file to exist.
        if (isFileExist() && getFileDuration() >= 0) {

                Log.parse("Player", "File exists and duration > 0 ", "Sample Device");

                if (!isPlaying) {
                    isPlaying = true;
                    MyUtility.keepScreenOn((Activity) mContext);
                    if (currentPlayingTime == 0) {
                        startPlaying();
                    } else {
                        if (didUserSeek) {
                            playFromSeekedPosition();
                        } else {
                            resumePlaying();
                            resume();
                        }
                    }
                } else {
                    MyUtility.clearOnScreenFlag((Activity) mContext);
                    isPlaying = false;
                    pausePlayer(false);
                }
                updateControlButtons(false);

        }
    }

    /**
     * end() jumps the animator to its final state, unlike cancel(), and the bar is then forced to
     * full width before the player is released.
     */
    private void stopPlayingAndFillRecorder() {
        isPlaying = false;
        if (animation != null && animation.valueAnimator != null) {
            animation.valueAnimator.end();
        }
        fillRecorder();
        stopPlaying();
    }

    /**
     * Seconds are formatted as minutes:seconds of a UTC date, so the local time zone never shifts
     * the value: 75 becomes "01:15".
     */
    private void updateTimeText(long seconds) {

        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("mm:ss");
        df.setTimeZone(tz);

        String time = df.format(new Date(seconds * 1000));

        recordTime.setText(MyUtility.getNumberInLocaleFormat(time));
    }

    /**
     * Releases any old player, then prepares a new one synchronously from the file, attaches the
     * completion listener and starts both the animation and the audio. An IOException routes to
     * playingFinished, which resets the state.
     */
    private void startPlaying() {

        Log.parse("Player", "Starting to play ", "Sample Device");

        resetMediaPlayer();

        mPlayer = new MediaPlayer();

        try {

            mPlayer.setDataSource(audioFileName);
            mPlayer.prepare();

            if (completionListener != null)
                mPlayer.setOnCompletionListener(completionListener);

            // The animation itself is posted, so it begins on a later UI-thread turn, just after
            // the audio starts.
            play();
            mPlayer.start();

            if(mPlayer.isPlaying()){
                Log.parse("Player", "Playing is success ", "Sample Device");

            }else {
                Log.parse("Player", "Playing is failure ", "Sample Device");
            }

        } catch (IOException e) {
            playingFinished();

            Log.parse("Player", "failed to prepare or start "+e.getCause()+" "+e.getMessage(), "Sample Device");
            Log.e("", "prepare() failed "+e.getCause()+" "+e.getMessage());

        }
    }

    /**
     * Only acts during playback. It pauses, then restarts on the voice-call stream from the
     * position the bar shows.
     */
    public void setPhoneCallMode() {
        if (mPlayer != null && isPlaying) {
            pausePlayer(false);
            playFromPhone(true);
        }
    }

    /**
     * Mirror of setPhoneCallMode, restarting on the music stream.
     */
    public void setNormalMode() {
        if (mPlayer != null && isPlaying) {
            pausePlayer(false);
            playFromPhone(false);
        }
    }

    /**
     * Stops the MediaPlayer.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The MediaPlayer keeps its own position, so resumePlaying continues from where it stopped.
     */
    public void pausePlaying() {
        if (mPlayer != null)
            mPlayer.pause();
    }

    /**
     * Resumes the MediaPlayer.
     */
    private void resumePlaying() {
        Log.i("", "the current resuming time is: " + getFileDuration() + " / " + currentPlayingTime);
        // A released player is skipped, so this does nothing after stopPlaying or playingFinished.
        if (mPlayer != null)
            mPlayer.start();
    }

    /**
     * Plays from currentPlayingTime. It reuses an existing player or prepares a new one, runs the
     * animation only for the remaining time, then seeks and starts. For example, an 8000 ms file
     * seeked to 2000 gets a 6000 ms animation.
     */
    private void playFromSeekedPosition() {


        Log.parse("Player", "Starting to play from seeked position ", "Sample Device");

        isPlaying = true;
        // if mplayer is null then create it and start playing it from seeked position
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();

            try {
                mPlayer.setDataSource(audioFileName);
                mPlayer.prepare();
            } catch (IOException e) {
                playingFinished();

                Log.parse("Player", "failed to prepare or start seeked position "+e.getCause()+" "+e.getMessage(), "Sample Device");

                Log.e("", "prepare() failed "+e.getStackTrace());
                // playingFinished has already cleared isPlaying and released the player, so
                // nothing else runs.
                return;
            }
        }
        initializeAnimation();
        if (completionListener != null)
            mPlayer.setOnCompletionListener(completionListener);

        animation.setDuration((int) (getFileDuration() - currentPlayingTime));
        movingLayout.post(new Runnable() {
            public void run() {
                animation.animate();
            }

        });
        try {
            // An IllegalArgumentException from the seek or start ends playback through
            // playingFinished.
            mPlayer.seekTo((int) currentPlayingTime);
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            playingFinished();
        }
    }

    private void resetMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Restarts playback from the position shown by the bar, on the voice call stream or the music stream.
     */
    private void playFromPhone(boolean isPhoneCallMode) {

        // The offset comes from how full the bar is: 150 of 600 px on an 8000 ms file gives 2000
        // ms. The float casts keep 150/600 from truncating to 0.
        long currentPlayingTime = (long) ((float) movingLayout.getWidth() / (float) parentLayout.getWidth() * getFileDuration());
        Log.i("", "the current playing time is: " + this.currentPlayingTime);
        isPlaying = true;

        resetMediaPlayer();

        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(audioFileName);
            if (isPhoneCallMode) {
                // The stream type is set before prepare, while the player is still in its
                // initialized state.
                mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mPlayer.prepare();
        } catch (IOException e) {
            Log.i("", "prepare() failed "+e.getStackTrace());
            playingFinished();
            return;
        }

        if (completionListener != null)
            mPlayer.setOnCompletionListener(completionListener);

        // Restarts the animator from the field currentPlayingTime saved by the preceding pause.
        resume();
        try {
            mPlayer.seekTo((int) currentPlayingTime);
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            Log.i("", "prepare() failed "+e.getStackTrace());
            playingFinished();
        }

        updateControlButtons(false);
    }

    /**
     * Reads the duration from the file on every call, or returns -1 when it is missing. The value
     * is handled as milliseconds: divided by 1000 for the label and passed to seekTo.
     */
    private int getFileDuration() {
        int duration = -1;
        if (isFileExist()) {
            duration = AudioUtils.getFileDuration(audioFileName);
        }
        return duration;
    }

    /**
     * Shared end state for natural completion and failures: screen flag cleared, bar filled,
     * animator ended, player released and offset rewound to 0.
     */
    public void playingFinished() {

        Log.parse("Player", "Finished playing ", "Sample Device");

        MyUtility.clearOnScreenFlag((Activity) mContext);
        fillRecorder();
        if (animation != null && animation.valueAnimator != null) {
            animation.valueAnimator.end();
        }

        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        currentPlayingTime = 0;
        isPlaying = false;
    }
}

/*
 * Reads audio file durations and joins several MP4 audio files into one. getFileDuration asks
 * MediaMetadataRetriever first and falls back to MediaPlayer only when that throws a runtime
 * exception. mergeMediaFiles parses each source with mp4parser, appends all sound tracks in list
 * order into one track and writes the built container to the target path.
 */
package com.lanlelor.android.utils;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AudioUtils {

    /**
     * Returns the duration in milliseconds from a prepared MediaPlayer; an IOException while
     * opening or preparing is only printed, and the player is released before returning.
     */
    public static int getFileDurationFromMediaPlayer(String filePath)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            try {
                mediaPlayer.setDataSource(inputStream.getFD());
                mediaPlayer.prepare();
            } finally {
                // Closed in finally so the input stream is released even when prepare throws.
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release(); // Remember to release resource
        return duration;
    }



 /**
  * Returns the duration metadata in milliseconds, or 0 if the file has no duration entry; a bad
  * path or a non-numeric value escapes as a runtime exception, which getFileDuration uses to
  * trigger its fallback.
  */
 public    static int getFileDurationFromMediaDataRetriever(String filePath)
    {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        retriever.setDataSource(filePath);
        if(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null)
        return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        else
            return 0;
        } finally {
            try {
                // Release is wrapped in its own try so an exception there is printed instead of
                // leaving the finally block.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static int getFileDuration(String filePath)
    {
        int duration = 0;
        try
        {
            duration = getFileDurationFromMediaDataRetriever(filePath);
            // Any non-negative value is returned without trying MediaPlayer, including the 0 given
            // for missing metadata.
            if(duration >= 0)
                return duration;
        }
        catch (RuntimeException e)
        {
            // Fall back to MediaPlayer when the metadata retriever fails
            duration =  getFileDurationFromMediaPlayer(filePath);

            if(duration >= 0)
                return duration;
        }

        return duration;
    }


    /**
     * Returns false only on IOException; sourceFiles must hold at least one path because the first
     * one is read for logging.
     */
    public static boolean mergeMediaFiles( List<String> sourceFiles, String targetFile ) {

        try{

            Log.i(",","the size of the file is: " + new File(sourceFiles.get(0)).length());

            List<Movie> listMovies = new ArrayList<Movie>();


            for(String file : sourceFiles)
            {
                listMovies.add(MovieCreator.build(file));
            }


            List<Track> audioTracks = new LinkedList<Track>();

            for (Movie m : listMovies) {
                for (Track t : m.getTracks()) {
                    // "soun" is the MP4 handler type of audio tracks, so video and other tracks
                    // are left out of the merge.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }

                }
            }

            Movie outputMovie = new Movie();

            // With no audio tracks nothing is added, and the container is built from an empty
            // movie.
            if (!audioTracks.isEmpty()) {
                outputMovie.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }


            Container out = new DefaultMp4Builder().build(outputMovie);

            // The channel is closed in finally so the file handle is released even if writing
            // fails.
            FileChannel fc = new RandomAccessFile(String.format(targetFile), "rw").getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }
            return true;
        }catch (IOException e){

            Log.e("", "Error merging media files. exception: "+e.getMessage());
            return false;

        }

    }
}

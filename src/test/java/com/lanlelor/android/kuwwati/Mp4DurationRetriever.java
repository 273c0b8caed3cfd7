package com.lanlelor.android.kuwwati;

import android.media.MediaMetadataRetriever;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channels;

/**
 * The device's media framework for the recorder tests: MediaMetadataRetriever reads the duration an
 * MP4 file really holds (Robolectric's own shadow knows only durations a test registers). Also makes
 * the audio a microphone would give: AAC frames of silence in an MP4, as MediaRecorder writes them.
 */
@Implements(MediaMetadataRetriever.class)
public class Mp4DurationRetriever {

    private String path;

    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) {
            return null;
        }
        // a file that is missing or no MP4 has no duration (on a device the retriever throws there, and
        // the app's MediaPlayer fallback finds none either; Robolectric's MediaPlayer knows no file)
        if (!new File(path).isFile()) {
            return null;
        }
        try (IsoFile file = new IsoFile(path)) {
            MovieHeaderBox header = file.getMovieBox().getMovieHeaderBox();
            return String.valueOf(header.getDuration() * 1000 / header.getTimescale());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Implementation
    protected void release() {
    }

    /** An MP4 of AAC silence (mono, 22050 Hz, as the recorder is set up) lasting about that long. */
    static byte[] silence(int seconds) {
        byte[] frame = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
        int length = 7 + frame.length;
        int frames = (int) Math.ceil(seconds * 22050 / 1024.0);
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // ADTS header: MPEG-4 AAC LC, sampling index 7 (22050 Hz), one channel, no CRC
            adts.write(0xFF);
            adts.write(0xF1);
            adts.write(0x5C);
            adts.write(0x40 | (length >> 11));
            adts.write((length >> 3) & 0xFF);
            adts.write(((length & 7) << 5) | 0x1F);
            adts.write(0xFC);
            adts.write(frame, 0, frame.length);
        }
        try {
            Movie movie = new Movie();
            movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
            Container mp4 = new DefaultMp4Builder().build(movie);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mp4.writeContainer(Channels.newChannel(out));
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

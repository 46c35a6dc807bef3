/*
 * Plain holder filled row by row from the audio media store in BaseActivity.getAudioFiles; its
 * values never change after construction.
 */
package com.belrotor.gifmaker.model;

/**
 * One song of the device's audio media store.
 */
public class MusicInfo {

    private String audiopath;
    private String audioname;
    /**
     * Copied from the DURATION column, which the media store gives in milliseconds.
     */
    private long duration;
    /**
     * The ALBUM_ID column value, kept alongside the album's name.
     */
    private long albumid;
    private String album;

    public MusicInfo(String audiopath, String audioname, long duration, long albumid, String album) {
        this.audiopath = audiopath;
        this.audioname = audioname;
        this.duration = duration;
        this.albumid = albumid;
        this.album = album;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public String getAudioname() {
        return audioname;
    }

    public long getDuration() {
        return duration;
    }

    public long getAlbumid() {
        return albumid;
    }

    public String getAlbum() {
        return album;
    }
}

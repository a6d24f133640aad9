/*
 * Holds a playlist's id, editable name and description, and two lists that grow one entry at a
 * time, song ids through add and positions through addCounter.
 */
package in.zalnetec.player.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist as read from the database: its song ids and their stored positions. Passed between
 * screens as a Serializable extra.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;
    /**
     * Nothing links the two lists, so callers add to both in the same order to keep index i of
     * each describing the same entry.
     */
    private ArrayList<Long> songIds = new ArrayList<>();
    private ArrayList<Long> songCounter = new ArrayList<>();

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void add(long songId) {
        songIds.add(songId);
    }

    public void addCounter(long position) {
        songCounter.add(position);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this playlist.
     */
    public ArrayList<Long> getSongIds() {
        return songIds;
    }

    public ArrayList<Long> getSongCounter() {
        return songCounter;
    }
}

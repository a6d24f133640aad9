/*
 * Holds the details of one album, song or artist entry in public fields, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes a fixed subset of the fields,
 * and the Parcel constructor reads them back in the same order. imgProfilePic, strSongDescription,
 * strSongTile, genre, albmArtist and albumSongcount are not written, so an unparceled copy has
 * them at Java defaults (0 or null).
 */
package in.zalnetec.player.datamodel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import in.zalnetec.player.R;

public class AlbumInfo implements Parcelable {

    public Uri artworkUri;
    public String albumName;
    public String artistName;
    public String filePath;
    public String lstType;
    public String serialNo;
    public String songTitle;
    public int songsCount;
    public int albumCount;
    public int songPosition;
    public int position;
    public int year;
    /**
     * With the no-argument constructor, parentId, itemId and cardContentId start at -1 rather than
     * 0; the Parcel constructor replaces all three with the read values.
     */
    public long parentId = -1;
    public long itemId = -1;
    public int cardContentId = -1;
    public boolean isSongSelected;
    public String coverImageURL = "";
    public int imgProfilePic;
    public String strSongDescription, strSongTile;
    public String genre;
    public String albmArtist;
    public int albumSongcount;

    public static final String SONG_TITLE_PREFIX = "This is sample song title This is sample song title";
    public static final String SONG_DESCRIPTION_PREFIX = "This is sample song description. This is sample song description. This is sample song description.";
    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and newArray to size
     * typed arrays of them.
     */
    public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {

        @Override
        public AlbumInfo createFromParcel(Parcel source) {
            return new AlbumInfo(source);
        }

        @Override
        public AlbumInfo[] newArray(int size) {
            return new AlbumInfo[size];
        }
    };
    /**
     * Static and not final, so it holds one drawable resource id shared by every instance and can
     * be reassigned at runtime.
     */
    public static int IMAGE_PROFILE_PIC = R.drawable.ic_music_note_grey;

    public AlbumInfo() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly; reordering either method shifts
     * every later value into the wrong field.
     */
    public AlbumInfo(Parcel in) {
        this.artworkUri = in.readParcelable(Uri.class.getClassLoader());
        this.albumName = in.readString();
        this.artistName = in.readString();
        this.coverImageURL = in.readString();
        this.filePath = in.readString();
        this.lstType = in.readString();
        this.serialNo = in.readString();
        this.songTitle = in.readString();
        this.songsCount = in.readInt();
        this.albumCount = in.readInt();
        this.cardContentId = in.readInt();
        this.songPosition = in.readInt();
        this.position = in.readInt();
        this.year = in.readInt();
        this.parentId = in.readLong();
        this.itemId = in.readLong();
        // writeSerializable boxes the boolean, so it is read back as Serializable, cast to
        // Boolean, then unboxed.
        this.isSongSelected = (Boolean) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are in the parceled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.artworkUri, flags);
        dest.writeString(this.albumName);
        dest.writeString(this.artistName);
        dest.writeString(this.coverImageURL);
        dest.writeString(this.filePath);
        dest.writeString(this.lstType);
        dest.writeString(this.serialNo);
        dest.writeString(this.songTitle);
        dest.writeInt(this.songsCount);
        dest.writeInt(this.albumCount);
        dest.writeInt(this.cardContentId);
        dest.writeInt(this.songPosition);
        dest.writeInt(this.position);
        dest.writeInt(this.year);
        dest.writeLong(this.parentId);
        dest.writeLong(this.itemId);
        dest.writeSerializable(this.isSongSelected);
    }
}

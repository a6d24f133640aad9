/*
 * Caches the views of one song row, each looked up once by id, and makes the overflow image open a
 * context menu built by this holder.
 */
package in.zalnetec.player.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.zalnetec.player.R;

/**
 * Custom View Holder with Context Menu.
 */
public class SongListViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public TextView txtSongTile,txtSongDescription;
    public FrameLayout container;
    public ImageView imgProfilePic,imgMoreOverflow;

    public SongListViewHolder(View itemView) {
        super(itemView);

        // Each lookup yields null if the row layout lacks that id; a null overflow image makes the
        // listener call below throw.
        container = (FrameLayout) itemView.findViewById(R.id.item_layout_container);
        txtSongTile= (TextView) itemView.findViewById(R.id.txtSongTile);
        txtSongDescription= (TextView) itemView.findViewById(R.id.txtSongDescription);
        imgProfilePic = (ImageView) itemView.findViewById(R.id.imgProfilePic);
        imgMoreOverflow = (ImageView) itemView.findViewById(R.id.imgMoreOverflow);
        imgMoreOverflow.setOnCreateContextMenuListener(this);
    }

    /**
     * Adds nothing, so the menu opened from the overflow image gets no items here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

}

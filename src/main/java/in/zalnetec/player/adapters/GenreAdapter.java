/*
 * Lists the genre names from Player.songs, one row each, and opens ArtistDetailActivity with the
 * tapped genre in the "genres" extra. It also gives the indexable scroller the first letter of
 * each name through BubbleTextGetter. Each row's press and selection color follows the app theme
 * color, read through the hosting fragment's activity. The fragment must therefore be attached to
 * an AbstractActivity when holders are created. destroyAdapter clears and drops the list and the
 * fragment and must be the last call.
 */
package in.zalnetec.player.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.zalnetec.player.AbstractActivity;
import in.zalnetec.player.ArtistDetailActivity;
import in.zalnetec.player.R;
import in.zalnetec.player.fragment.GenreFragment;
import in.zalnetec.player.indexablerecyclerview.BubbleTextGetter;
import in.zalnetec.player.notification.Player;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> implements BubbleTextGetter {

    GenreFragment genreFragment;
    ArrayList<String> genreList;

    public GenreAdapter(GenreFragment genreFragment) {
        this.genreFragment = genreFragment;
        // Loaded once here; the adapter does not reload genres later.
        genreList = Player.songs.getGenres();
    }

    @Override
    public int getItemCount() {
        return genreList.size();
    }

    @Override
    public void onBindViewHolder(final GenreViewHolder holder, int position) {
        String genre = genreList.get(position);
        holder.txtSongTile.setText(genre);

        holder.item_layout_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(genreFragment.getActivity(), ArtistDetailActivity.class);
                // The genre is read back from the row's text, which onBindViewHolder set to the
                // same name.
                String genres = holder.txtSongTile.getText().toString();
                intent.putExtra("genres", genres);
                genreFragment.getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.geners_list_row, viewGroup, false);
        // Only one row layout is used, so viewType does not change the holder.
        GenreViewHolder vhItem = new GenreViewHolder(v, viewType);
        return vhItem;
    }


    @Override
    public String getTextToShowInBubble(int pos) {
        // Returns the first character of the name. An empty genre gets an empty bubble.
        return genreList.get(pos).length() > 0 ? Character.toString(genreList.get(pos).charAt(0)) : "";
    }

    /**
     * VIEWHOLDER FOR ALL THE ITEMS INSIDE RECYCLERVIEW
     */
    class GenreViewHolder extends RecyclerView.ViewHolder {
        protected TextView txtSongTile;
        private FrameLayout item_layout_container;

        public GenreViewHolder(View v, int ViewType) {
            super(v);
            item_layout_container = (FrameLayout) v.findViewById(R.id.item_layout_container);
            // Needs item_layout_container, so it must stay after that lookup.
            applyThemeChangedToListSelector();
            txtSongTile = (TextView) v.findViewById(R.id.txtSongTile);
        }

        @SuppressLint("NewApi")
        private void applyThemeChangedToListSelector() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The activity is cast to AbstractActivity to reach the application's theme color.
                // A value of -1 means no custom color, and the default color resource is used
                // instead.
                if (((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor() != -1) {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor()));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor()));
                    setDrawableToFrameLayout(stateListDrawable);
                } else {
                    StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(genreFragment.getActivity().getResources().getColor(R.color.default_theme_color)));
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(genreFragment.getActivity().getResources().getColor(R.color.default_theme_color)));
                    setDrawableToFrameLayout(stateListDrawable);
                }
            } else {
                // From Lollipop the row layout's background must be a RippleDrawable, whose ripple
                // is recolored rather than replaced.
                RippleDrawable d = (RippleDrawable) item_layout_container.getBackground();
                if (((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor() != -1) {
                    ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},}, new int[]{((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor(), ((AbstractActivity) genreFragment.getActivity()).getPlayerApplication().getThemeColor()});
                    d.setColor(csl);
                } else {
                    ColorStateList csl = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},}, new int[]{genreFragment.getActivity().getResources().getColor(R.color.default_theme_color), genreFragment.getActivity().getResources().getColor(R.color.default_theme_color)});
                    d.setColor(csl);
                }
            }
        }

        private void setDrawableToFrameLayout(StateListDrawable stateListDrawable) {
            // setBackground exists from Jelly Bean; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                item_layout_container.setBackground(stateListDrawable);
            } else {
                item_layout_container.setBackgroundDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Afterwards getItemCount fails on the null list, so call this only when the list is no longer
     * shown.
     */
    public void destroyAdapter(){
        genreFragment = null;
        if (genreList != null){
            genreList.clear();
        }
        genreList = null;
    }
}

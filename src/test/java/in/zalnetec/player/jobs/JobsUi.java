/*
 * Static helpers that click Robolectric views the way a user would and read back what they show,
 * for the jobs tests to share. Each tap or menu pick is followed by AppHost.step so the work it
 * posts has run before the caller asserts, and the popup and dialog readers always take the most
 * recently shown window.
 */
package in.zalnetec.player.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import in.zalnetec.player.datamodel.Song;
import in.zalnetec.player.host.AppHost;
import in.zalnetec.player.notification.Player;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What a user's taps and reads on rows, popup menus and dialogs come to, shared by the jobs tests. */
final class JobsUi {

    private JobsUi() {
    }

    /**
     * Clicks the child with the given id inside a list row. The row must hold a view with that id,
     * or this throws.
     */
    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        AppHost.step(200);
    }

    /** The titles of the shown support popup menu. */
    static List<String> menu() {
        List<String> titles = new ArrayList<>();
        ListView items = popupItems();
        // Items come from the popup's adapter, so the titles follow menu order and include items
        // scrolled out of view.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(((MenuItemImpl) items.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Taps an item of the shown support popup menu. */
    static void pick(int id) {
        ListView items = popupItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItemImpl) items.getAdapter().getItem(i)).getItemId() == id) {
                // Clicks by adapter position with no row view; the first item whose id matches
                // wins.
                items.performItemClick(null, i, 0);
                AppHost.step(300);
                return;
            }
        }
        throw new AssertionError("the menu does not show " + id);
    }

    static ListView popupItems() {
        // Only the latest popup is seen, and its content view must itself be the ListView, so call
        // this only while a support popup menu shows.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String playing() {
        // Throws if no service exists or no song has been set yet.
        return Player.musicService.currentSong.getTitle();
    }

    static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

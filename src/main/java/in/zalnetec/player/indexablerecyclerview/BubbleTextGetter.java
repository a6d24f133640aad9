/*
 * Supplies the label a fast-scroll bubble shows for a list position.
 */
package in.zalnetec.player.indexablerecyclerview;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}

package in.zalnetec.player.observablescrollview;

/**
 * Direction of the last scroll: UP when the content moved up (scrollY grew), DOWN when it moved
 * down.
 */
public enum ScrollState {
    STOP,
    UP,
    DOWN
}

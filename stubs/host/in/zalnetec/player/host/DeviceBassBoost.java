package in.zalnetec.player.host;

import android.media.audiofx.BassBoost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Stand-in for the device's bass boost, for the Robolectric host (whose own says strength is not
 * supported): its strength can be set. Applied to every run by the shadows line of
 * robolectric.properties.
 */
@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        if (param.order(ByteOrder.nativeOrder()).getInt(0) == 0) {
            value.putInt(1);
        } else {
            value.putShort((short) 0);
        }
        value.flip();
        return Optional.of(value);
    }
}

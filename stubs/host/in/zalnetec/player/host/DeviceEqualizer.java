/*
 * This stub gives fixed answers to the parameters it handles, and fixed levels for each preset it
 * writes into the bands. On a device, the equalizer engine supplies these values.
 */
package in.zalnetec.player.host;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Stand-in for the device's equalizer, for the Robolectric host (whose own has no presets and no
 * band range): five bands of ±15 dB and two presets, Flat and Bass, that set the bands. Applied to
 * every run by the shadows line of robolectric.properties.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final short[][] PRESETS = {{0, 0, 0, 0, 0}, {600, 300, 0, 0, 0}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (param.order(ByteOrder.nativeOrder()).getInt(0)) {
            case 1: value.putShort((short) -1500).putShort((short) 1500); break;
            case 2: value.putShort((short) 0); break;
            case 3: value.putInt(60000 << param.getInt(4)); break;
            case 6: value.putShort((short) -1); break;
            case 7: value.putShort((short) PRESETS.length); break;
            case 8: return Optional.of(ByteBuffer.wrap((param.getInt(4) == 0 ? "Flat" : "Bass").getBytes()));
            default: return super.getDefaultParameter(param);
        }
        value.flip();
        return Optional.of(value);
    }

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (key.getInt(0) == 6) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < 5; band++) {
                byte[] bandKey = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(2).putInt(band).array();
                byte[] level = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(PRESETS[preset][band]).array();
                super.native_setParameter(8, bandKey, 2, level);
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }
}

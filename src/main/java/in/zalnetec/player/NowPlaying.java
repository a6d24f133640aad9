package in.zalnetec.player;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that only runs the base onCreate; it sets no layout or behavior.
 */
public class NowPlaying extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

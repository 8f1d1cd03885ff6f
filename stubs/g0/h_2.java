// Stand-in for the ads SDK's banner size: the given width in dp and a fixed banner height.
package g0;

import android.content.Context;

public class h_2 {
    final int width;
    final int height = 50;

    private h_2(int width) {
        this.width = width;
    }

    public static h_2 a(Context context, int width) {
        return new h_2(width);
    }
}

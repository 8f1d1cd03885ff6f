// Stand-in for the ads SDK's banner view: once an ad is requested it shows a solid box of its ad size.
package g0;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class i_2 extends View {
    private h_2 adSize;

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(h_2 adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /** Loads an ad. */
    public void b(g_2 request) {
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.width * density),
                adSize == null ? 0 : Math.round(adSize.height * density));
    }
}

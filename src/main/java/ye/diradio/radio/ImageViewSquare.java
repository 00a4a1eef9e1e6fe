/*
 * Image view that always measures as a square sized by the width it is offered.
 */
package ye.diradio.radio;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewSquare extends AppCompatImageView {
    public ImageViewSquare(Context context) {
        super(context);
    }
    public ImageViewSquare(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public ImageViewSquare(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used and the height spec is ignored, so 300 px
        // offered gives 300 x 300.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }
}

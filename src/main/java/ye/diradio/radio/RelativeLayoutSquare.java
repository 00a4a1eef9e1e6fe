/*
 * Relative layout forced square by being measured with its width spec in both directions.
 */
package ye.diradio.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutSquare extends RelativeLayout
{
    public RelativeLayoutSquare(Context context)
    {
        super(context);
    }
    public RelativeLayoutSquare(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public RelativeLayoutSquare(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    // The width spec is used for both dimensions to keep the layout square.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Children are measured against the square as well, so a width of 400 px gives them a 400
        // x 400 box.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }
}

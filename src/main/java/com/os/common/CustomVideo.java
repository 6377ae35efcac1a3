/*
 * A VideoView whose measured width is derived from a stored video size, 3360 by 1440 unless
 * SetVideoSize changes it, and the height it is offered.
 */
package com.os.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class CustomVideo extends VideoView {
	private int m_Width = 3360;
	private int m_heigth = 1440;

	public CustomVideo(Context context) {
		super(context);
	}
	
    public CustomVideo(Context context, AttributeSet attr) { 
        super(context, attr); 
    } 
    
    public CustomVideo(Context context, AttributeSet attr,int defStyle){ 
        super(context, attr, defStyle); 
    } 
    
    /**
     * A zero dimension is ignored; negative values are stored, and onMeasure resets both only when
     * the height is not positive.
     */
    public void SetVideoSize(int width,int heigth){
    	if(width == 0 || heigth ==0)
    		return;
    	m_Width = width;
    	m_heigth = heigth;
    }
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// The offered width is only logged. For example, a height of 1080 with the default size
		// gives 3360 * 1080 / 1440 = 2520.
		int width = getDefaultSize(0, widthMeasureSpec); 
		int height = getDefaultSize(0, heightMeasureSpec);

		Log.i("Common", "CustomVideo.onMeasure() - width:" + width + ", height:" + height);
		if (m_heigth <= 0) {
			Log.i("Common", "CustomVideo.onMeasure() - m_heigth <=0 ");
			m_Width = 3360;
			m_heigth = 1440;
		}
		// keep the video's aspect ratio, fitted to the available height
		setMeasuredDimension(m_Width * height / m_heigth, height);
	}
}

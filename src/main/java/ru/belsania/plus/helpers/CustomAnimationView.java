/*
 * Plays a frame sequence one step per show() call by loading drawable resources named prefix_index
 * and showing each as the view's image, or as its background for the intro prefix. loadAnimation
 * must set the prefix, starting index and last index before show() is used, and after the last
 * frame the next show() calls the listener's onCancel instead of loading.
 */
package ru.belsania.plus.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import ru.belsania.plus.utils.Resources;

public class CustomAnimationView extends ImageView {
	public static final String PREFIX_ANIMATION_INTRO = "intro_animation";

	private Context _context = null;
	
	private int _playFrame = 1;
	private boolean _isFullScreen = false;
	private Bitmap bmp = null;
	private String prefix;
	private AnimationListener listener;
	private int maxBitmapsInAnimations = 0;

    public CustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
    }
    
    public void setListener(AnimationListener listener){
    	this.listener = listener;
    }
    
    public void show(){
    	// With loadAnimation(p, 1, 3), calls load p_1, p_2 and p_3; the fourth sees _playFrame 4,
    	// so 4-1 == 3 ends it, and the listener must be set by then.
    	if(_playFrame-1 == maxBitmapsInAnimations){
    		Log.i("Navigation", "cancel after anim screen ="+(_playFrame-1));
    		listener.onCancel();
    	}else {
    		if (bmp != null) {
    			// Recycling the previous frame before loading the next keeps only one frame bitmap
    			// in memory.
    			bmp.recycle();
    			bmp = null;
    		}
    		bmp = getBitmap();    		
    		_playFrame = _playFrame+1;
    		if(PREFIX_ANIMATION_INTRO.equalsIgnoreCase(prefix)){
    			setBackgroundDrawable(new BitmapDrawable(bmp));
    		}else {
    			setImageBitmap(bmp);
    		}
    	}
    }

    public Bitmap getBitmap(){
    	Bitmap bmp = getBitmapByIndex(_playFrame);
    	Bitmap resized = null;
    	if(_isFullScreen){
		}
    	if(resized != null)
    		bmp = resized;
		return bmp;
	}
    
    private Bitmap getBitmapByIndex(int index){
    	StringBuilder nameSb = new StringBuilder();
    	nameSb.append(prefix);
    	nameSb.append("_");
    	nameSb.append(index);
    	String name = nameSb.toString();
		// Resolves the built name to a drawable id in the app's own package at runtime.
		int res_id = _context.getResources().getIdentifier(name, "drawable", _context.getPackageName());
    	return Resources.instance().bitmap(res_id, _isFullScreen);
	}
    
    public void loadAnimation(String prefix, int firstIndex, int maxBitmapsInAnimations){
    	this.prefix = prefix;
    	this.maxBitmapsInAnimations = maxBitmapsInAnimations;
    	this._playFrame = firstIndex;
    }
    
	public void setFullscreen(boolean fullscreen){
		_isFullScreen = fullscreen;
    }
	public interface AnimationListener {
		void onCancel();
	}
}

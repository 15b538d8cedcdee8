/*
 * Starts the AnimationDrawable set as an ImageView's background when run, so a Timer can schedule
 * the start; any other background type fails the cast.
 */
package ru.belsania.plus.helpers;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import java.util.TimerTask;

public class AnimationRoutine extends TimerTask 
{
	ImageView _img;
	public AnimationRoutine(ImageView img){
		_img = img;
	}
	
	@Override
	public void run() {
		AnimationDrawable frameAnimation = (AnimationDrawable) _img.getBackground();
        frameAnimation.start();
	}

}

/*
 * Shows a long toast for a string resource as soon as it is constructed, then cancels it through a
 * delayed task posted with CTHandler after the given milliseconds and runs the optional close
 * callback. close() cancels early and clears both the toast and the callback, so the pending task
 * later finds nothing to do.
 */
package ru.belsania.plus.utils.widgets;

import android.content.Context;
import android.widget.Toast;

import ru.belsania.plus.utils.concurrency.CTHandler;

public class TimeLimitedToast {
	private Context context;
	private int textId;
	private int closeAfter = 0;
	
	private Toast _toast;
	private Runnable onClose;
	
	public TimeLimitedToast(Context context, int textId, int closeMs, Runnable onClose) {
		this(context, textId, closeMs);
		// Setting the callback after show() has already run still works, because the delayed task
		// reads the field only when it fires.
		this.onClose = onClose;
	}
	
	public TimeLimitedToast(Context context, int textId, int closeMs) {
		this.context = context;
		this.textId = textId;
		this.closeAfter = closeMs;
		show();
	}
	
	private void show() {
        _toast = Toast.makeText(context, textId, Toast.LENGTH_LONG);
        _toast.show();
        CTHandler.get().postDelayed(new Runnable() {
            public void run() {
                if (_toast != null) _toast.cancel();
                _toast = null;
                if (onClose != null) onClose.run();
            }
        }, closeAfter);
	}
	
	public void close() {
		if (_toast != null) {
			_toast.cancel();
			_toast = null;
			onClose = null;
		}
	}
}

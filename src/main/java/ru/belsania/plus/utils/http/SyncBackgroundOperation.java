/*
 * Wraps an operation in the app's loading and error dialogs. perform shows the loading alert when
 * wouldGoAsync allows, which is the default, then calls doPerform. The error receiver and Runnable
 * from the helpers both call onFail, which hides the alert and shows the server-error dialog. On
 * success, hiding the alert through endWait is left to the subclass.
 */
package ru.belsania.plus.utils.http;

import ru.belsania.plus.utils.Receiver;
import ru.belsania.plus.view.common.AlertDialogCreator;

public abstract class SyncBackgroundOperation
{
    public abstract void doPerform();

    public final void perform()
    {
        if (wouldGoAsync())
        {
            startWait();
        }

        doPerform();
    }

    /**
     * Override to return false for work that finishes at once, so no loading alert appears.
     */
    protected boolean wouldGoAsync()
    {
        return true;
    }

    protected final void onFail()
    {
        endWait();
        AlertDialogCreator.showServerError();
    }

    protected void endWait() {
    	AlertDialogCreator.hideLoadingAlert();
    }

    private void startWait()
    {
    	AlertDialogCreator.showLoadingAlert();
    }

    protected Receiver<ExchangeError> defaultErrorHandler()
    {
        return new Receiver<ExchangeError>()
        {
            @Override
            public void receive( ExchangeError item )
            {
                onFail();
            }
        };
    }

    protected Runnable defaultErrorRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                onFail();
            }
        };
    }
}

/*
 * Error receiver that ignores the ExchangeError and only runs the given Runnable.
 */
package ru.belsania.plus.utils.http;

import ru.belsania.plus.utils.Receiver;

public class RunOnError
implements Receiver<ExchangeError>
{
    public RunOnError( Runnable r )
    {
        _r = r;
    }

    @Override
    public void receive( ExchangeError item )
    {
        _r.run();
    }

    private Runnable _r;
}

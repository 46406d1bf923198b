/*
 * Checked exception that only carries a message, passed to Exception's constructor.
 */
package hu.garvibex.adapter3g.android.exceptions;

public class ContextIsNullException extends Exception
{
    public ContextIsNullException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package hu.garvibex.adapter3g.android.exceptions;

public class MissingParameterException extends Exception
{
  public MissingParameterException(String message)
  {
    super(message);
  }
}

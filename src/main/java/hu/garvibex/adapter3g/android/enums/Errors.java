/*
 * Each constant carries a fixed text returned by toStringKey rather than toString; the texts mix
 * numeric codes, words such as timeout, and slash-separated keys like device/error.
 */
package hu.garvibex.adapter3g.android.enums;

public enum Errors
{
  ERROR_201("201"),
  ERROR_202("202"),
  ERROR_301("301"),
  ERROR_302("302"),
  ERROR_303("303"),
  ERROR_304("304"),
  ERROR_305("305"),
  ERROR_306("306"),
  ERROR_42("42"),
  ERROR_1("1"),
  ERROR_2("2"),
  ERROR_402("402"),
  ERROR_PWD("ERROR_PWD"),
  ERROR("ERROR"),
  ERROR_LOGINFALSE("loginFalse"),
  ERROR_TIMEOUT("timeout"),
  SLOT_HAS_APPID("device/slothasappid"),
  DEVICE_ERROR("device/error");

  private final String text;

  Errors(final String text)
  {
    this.text = text;
  }

  public String toStringKey()
  {
    return text;
  }


}

package firebase.session;

import f6.f_2;

/**
 * The number returned by e() is fixed per constant, so reordering constants keeps codes.
 */
public enum SessionEventType implements f_2 {
  EVENT_TYPE_UNKNOWN(0),

  /** Used for starting a new session. */
  SESSION_START(1);

  private final int number;

  private SessionEventType(int value) {
    this.number = value;
  }

  @Override
  public final int e() {
    return number;
  }
}

package firebase.session;

import com.google.protobuf.Internal;

/**
 * The number returned by getNumber() is fixed per constant, so reordering constants keeps codes.
 */
public enum SessionEventType implements Internal.EnumLite {
  EVENT_TYPE_UNKNOWN(0),

  /** Used for starting a new session. */
  SESSION_START(1);

  private final int number;

  private SessionEventType(int value) {
    this.number = value;
  }

  @Override
  public final int getNumber() {
    return number;
  }
}

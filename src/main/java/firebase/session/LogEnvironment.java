/*
 * Protobuf lite enum of log environments whose numbers, 0 to 3, are fixed per constant and
 * returned by getNumber.
 */
package firebase.session;

import com.google.protobuf.Internal;

public enum LogEnvironment implements Internal.EnumLite {
  LOG_ENVIRONMENT_UNKNOWN(0),
  LOG_ENVIRONMENT_AUTOPUSH(1),
  LOG_ENVIRONMENT_STAGING(2),
  LOG_ENVIRONMENT_PROD(3);

  private final int number;

  private LogEnvironment(int value) {
    this.number = value;
  }

  @Override
  public final int getNumber() {
    return number;
  }
}

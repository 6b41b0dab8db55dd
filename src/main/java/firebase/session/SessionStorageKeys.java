package firebase.session;

import android.util.Base64;

import kotlin.text.StringsKt;

/** Keys used for persisting session data and settings in storage. */
public final class SessionStorageKeys {

  private SessionStorageKeys() {}

  /** The instance of SessionStorageKeys. */
  public static final SessionStorageKeys INSTANCE = new SessionStorageKeys();

  private static final String encodedId = Base64.encodeToString(StringsKt.encodeToByteArray(StorageNameProvider.INSTANCE.getName()), Base64.NO_WRAP | Base64.URL_SAFE);

  /**
   * Both keys depend on the provider's name; changing it orphans previously stored data and
   * settings.
   */
  private static final String dataKey = "firebase_session_" + encodedId + "_data";

  private static final String settingsKey = "firebase_session_" + encodedId + "_settings";

  /** Returns the data key. */
  public final String getDataKey() {
    return dataKey;
  }

  /** Returns the settings key. */
  public final String getSettingsKey() {
    return settingsKey;
  }
}

package base;

/**
 * クラッシュハンドラの基底クラス
 */
public abstract class BaseCrashHandler {
    /** ハンドラの種類を表すキー */
    private final String key;

    /**
     * コンストラクタ
     * @param key ハンドラの種類を表すキー
     */
    protected BaseCrashHandler(String key) {
        this.key = key;
    }
}

package base;

/**
 * 例外を受けたスレッドの状態
 */
public interface ThreadState {
}

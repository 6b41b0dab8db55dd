package handler;

import base.ThreadState;

import java.lang.reflect.InvocationTargetException;

/**
 * キャッチされなかった例外を受け取るハンドラ
 */
public interface CrashHandler {
    /** このハンドラの種類を表すキー */
    String KEY = CrashHandler.class.getName();

    /**
     * キャッチされなかった例外を処理する
     * @param state スレッドの状態
     * @param ex 例外
     */
    void handleUncaught(ThreadState state, Throwable ex) throws IllegalAccessException, InvocationTargetException;
}

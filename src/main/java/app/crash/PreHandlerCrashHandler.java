/*
 * Hands an uncaught exception to the thread pre-handler on API 26 and 27 only. handleUncaught gets
 * the reflected public static method from getPreHandler and invokes it. It forwards the exception
 * only when the result is an UncaughtExceptionHandler; otherwise nothing happens.
 */
package app.crash;

import android.os.Build;

import base.BaseCrashHandler;
import base.ThreadState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import handler.CrashHandler;

public final class PreHandlerCrashHandler extends BaseCrashHandler implements CrashHandler {
    /**
     * Starts as this object to mark the lookup as not yet done; afterwards it holds the Method or
     * null, so a failed lookup is cached and never retried.
     */
    private volatile Object _preHandler = this;

    /**
     * コンストラクタ
     */
    public PreHandlerCrashHandler() {
        super(CrashHandler.KEY);
    }

    /**
     * API 26〜27 では、スレッドのプリハンドラが取得できればそのハンドラに例外を渡す。
     * @param state スレッドの状態
     * @param ex 例外
     */
    @Override
    public void handleUncaught(ThreadState state, Throwable ex) throws IllegalAccessException, InvocationTargetException {
        int sdk = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O <= sdk && sdk < Build.VERSION_CODES.P) {
            Method preHandler = getPreHandler();
            Thread.UncaughtExceptionHandler uh = null;
            if (preHandler != null) {
                // A null receiver suits the static method; reflection errors reach the caller as
                // the declared checked exceptions.
                Object o = preHandler.invoke(null);
                if (o instanceof Thread.UncaughtExceptionHandler) {
                    uh = (Thread.UncaughtExceptionHandler) o;
                }
            }
            if (uh != null) {
                uh.uncaughtException(Thread.currentThread(), ex);
            }
        }
    }

    /**
     * プリハンドラ取得用のメソッドを取得する（結果はキャッシュする）
     * @return プリハンドラ取得用のメソッド。public static でない場合や存在しない場合は null
     */
    private Method getPreHandler() {
        Object obj = _preHandler;
        if (obj != this) {
            return (Method) obj;
        }

        Method method = null;
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

            boolean staticPublic = Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers());
            if (!staticPublic) {
                method = null;
            }
        } catch (Throwable e) {
            // メソッドを取得できない場合は null のままにする
        }
        _preHandler = method;
        return method;
    }
}

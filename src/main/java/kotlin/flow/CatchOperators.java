package kotlin.flow;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function3;

/**
 * Operators that catch the exceptions of the upstream flow. An exception thrown by the downstream
 * collector is never caught: it is rethrown.
 */
/* package */ final class CatchOperators {

  /**
   * Each collection passes the values on; an upstream exception goes to the action, together with
   * the collector, so the action may emit further values.
   */
  public static final <T> Flow<T> catchFlow(Flow<? extends T> receiver,
      Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
    return new AbstractFlow<T>() {
      @Override
      public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        Object caught = collectCatching(receiver, collector, new Continuation<Throwable>() {
          @Override
          public CoroutineContext getContext() {
            return continuation.getContext();
          }

          @Override
          public void resumeWith(Object outcome) {
            Object handled = (outcome instanceof Result.Failure) ? outcome : Unit.INSTANCE;
            if (outcome instanceof Throwable) {
              try {
                handled = action.invoke(collector, (Throwable) outcome, continuation);
              } catch (Throwable e) {
                handled = ResultKt.createFailure(e);
              }
            }
            if (handled != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
              continuation.resumeWith((handled instanceof Result.Failure) ? handled : Unit.INSTANCE);
            }
          }
        });
        if (caught == null || caught == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
          return (caught == null) ? Unit.INSTANCE : caught;
        }
        Object handled = action.invoke(collector, (Throwable) caught, continuation);
        return (handled == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? handled : Unit.INSTANCE;
      }
    };
  }

  /**
   * Collects the flow into the collector. Answers the upstream's exception, null when the flow
   * completed, or COROUTINE_SUSPENDED (the continuation then gets the exception or null).
   */
  public static final <T> Object collectCatching(Flow<? extends T> receiver, FlowCollector<? super T> action,
      Continuation<? super Throwable> attempt) {
    Throwable[] fromDownstream = new Throwable[1];
    Object result;
    try {
      result = receiver.collect((T value, Continuation<? super Unit> continuation) -> {
        try {
          return action.emit(value, continuation);
        } catch (Throwable e) {
          fromDownstream[0] = e;
          throw e;
        }
      }, new Continuation<Unit>() {
        @Override
        public CoroutineContext getContext() {
          return attempt.getContext();
        }

        @Override
        public void resumeWith(Object outcome) {
          Throwable e = (outcome instanceof Result.Failure) ? ((Result.Failure) outcome).exception : null;
          attempt.resumeWith((e != null && e == fromDownstream[0]) ? outcome : e);
        }
      });
    } catch (Throwable e) {
      if (e == fromDownstream[0]) {
        throw e;
      }
      return e;
    }
    return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : null;
  }
}

/*
 * Each upstream value goes to the predicate; a direct answer is handled inline, while a suspended
 * one is finished by the predicate's continuation, which emits and then resumes the upstream
 * emission.
 */
package kotlin.flow;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/** Operators that choose which values pass. */
/* package */ final class FilterOperators {

  /**
   * Each collection collects the receiver and emits only the values the predicate answers true
   * for. When the predicate suspends, its resumption emits the kept value.
   */
  public static final <T> Flow<T> filter(Flow<? extends T> receiver,
      Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
    return new AbstractFlow<T>() {
      @Override
      public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        return receiver.collect((T value, Continuation<? super Unit> attempt) -> {
          Object keep = predicate.invoke(value, new Continuation<Boolean>() {
            @Override
            public CoroutineContext getContext() {
              return attempt.getContext();
            }

            @Override
            public void resumeWith(Object outcome) {
              // A predicate failure reaches the upstream unchanged; false yields Unit, so the
              // value is dropped.
              Object emitted = (outcome instanceof Result.Failure) ? outcome : Unit.INSTANCE;
              if (Boolean.TRUE.equals(outcome)) {
                try {
                  emitted = collector.emit(value, attempt);
                } catch (Throwable e) {
                  // A downstream exception becomes a failed result, so the upstream sees it rather
                  // than it escaping resumeWith.
                  emitted = ResultKt.createFailure(e);
                }
              }
              // If emit suspends, the collector resumes attempt itself later; resuming here as
              // well would resume it twice.
              if (emitted != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                attempt.resumeWith(emitted);
              }
            }
          });
          if (keep == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return keep;
          }
          // Predicate answered without suspending: true emits now, anything else skips the value.
          return Boolean.TRUE.equals(keep) ? collector.emit(value, attempt) : Unit.INSTANCE;
        }, continuation);
      }
    };
  }
}

package kotlin.flow;

import java.util.NoSuchElementException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Operators that collect a flow and answer a value. */
/* package */ final class TerminalOperators {

  /**
   * Answers the first value the flow emits, or COROUTINE_SUSPENDED; collection stops after that
   * value. A flow that completes without a value fails with NoSuchElementException.
   */
  public static final <T> Object first(Flow<? extends T> receiver, Continuation<? super T> attempt) {
    FirstValue collector = new FirstValue();
    Object result;
    try {
      result = receiver.collect(collector, new Continuation<Unit>() {
        @Override
        public CoroutineContext getContext() {
          return attempt.getContext();
        }

        @Override
        public void resumeWith(Object outcome) {
          if (outcome instanceof Result.Failure
              && ((Result.Failure) outcome).exception != collector.abort) {
            attempt.resumeWith(outcome);
          } else {
            attempt.resumeWith(collector.found ? collector.value
                : ResultKt.createFailure(new NoSuchElementException("Expected at least one element")));
          }
        }
      });
    } catch (Throwable e) {
      if (e != collector.abort) {
        throw e;
      }
      result = Unit.INSTANCE;
    }
    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    if (!collector.found) {
      throw new NoSuchElementException("Expected at least one element");
    }
    return collector.value;
  }

  /** Keeps the first value, then stops the flow by throwing its own abort exception. */
  private static final class FirstValue implements FlowCollector<Object> {

    final RuntimeException abort = new RuntimeException("Flow was aborted, no more elements needed");

    boolean found;

    Object value;

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
      this.value = value;
      this.found = true;
      throw abort;
    }
  }
}

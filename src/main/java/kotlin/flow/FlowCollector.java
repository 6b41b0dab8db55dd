package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Receives the values emitted by a flow. */
public interface FlowCollector<T> {

  /**
   * Returns COROUTINE_SUSPENDED when it suspends, otherwise its completed result.
   */
  Object emit(T value, Continuation<? super Unit> continuation);
}

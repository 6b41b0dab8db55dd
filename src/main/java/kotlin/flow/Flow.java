package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** A cold stream of values, produced anew for every collector. */
public interface Flow<T> {

  /**
   * Emits the values to the collector; returns COROUTINE_SUSPENDED when it suspends, otherwise
   * Unit once every value has been emitted.
   */
  Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}

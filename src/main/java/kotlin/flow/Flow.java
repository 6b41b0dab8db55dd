package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** A cold stream of values, produced anew for every collector. */
public abstract interface Flow<T> {

  /**
   * Emits the values to the collector; returns COROUTINE_SUSPENDED when it suspends, otherwise
   * Unit once every value has been emitted.
   */
  public abstract Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}

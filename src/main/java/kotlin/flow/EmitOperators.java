package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Operators that emit into a collector. */
/* package */ final class EmitOperators {

  /**
   * Checks the collector, then emits every value of the flow to it; COROUTINE_SUSPENDED passes
   * through.
   */
  public static final <T> Object emitAll(FlowCollector<? super T> receiver, Flow<? extends T> flow,
      Continuation<? super Unit> attempt) {
    CollectorChecks.ensureActive(receiver);
    return flow.collect(receiver, attempt);
  }
}

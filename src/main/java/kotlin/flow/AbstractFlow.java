package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Base of the flows built here: collecting runs {@link #collectSafely}. */
public abstract class AbstractFlow<T> implements Flow<T> {

  @Override
  public final Object collect(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
    return collectSafely(collector, continuation);
  }

  /** Emits this flow's values to the collector; the result is as for {@link Flow#collect}. */
  public abstract Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation);
}

package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/** Builds a {@link SafeFlow} around the given block. */
/* package */ final class SafeFlowKt {

  /**
   * Each call returns a new SafeFlow that keeps the given block.
   */
  public static final <T> Flow<T> safeFlow(
      Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
    return new SafeFlow<>(block);
  }
}

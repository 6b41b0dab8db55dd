package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

// A flow that runs the given block against the collector when collected.
/* package */ final class SafeFlow<T> extends AbstractFlow<T> {

  private final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

  public SafeFlow(
      Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
    // The unchecked cast holds because the block is only ever invoked with a collector and a
    // continuation.
    this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) block;
  }

  @Override
  public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> attempt) {
    // The block runs once per collection; any non-suspended return value is discarded.
    Object result = this.block.invoke(collector, attempt);
    // Pass the suspension marker through; otherwise the block has completed.
    return (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) ? result : Unit.INSTANCE;
  }
}

/*
 * Static entry points for flow operators, each forwarding its arguments unchanged to a helper
 * class and returning that helper's result. Methods that take a Continuation return Object so they
 * can either return a result or the coroutine suspension marker. flow is the only builder here: it
 * wraps the block in a SafeFlow, so the block runs once per collection against that collector.
 */
package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class FlowKt {

  /**
   * Forwards to CatchOperators; the action gets the collector and the caught Throwable, so it can
   * emit fallback values.
   */
  public static final <T> Flow<T> catchFlow(
      Flow<? extends T> receiver,
      Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> action) {
    return CatchOperators.catchFlow(receiver, action);
  }

  /**
   * Forwards to CatchOperators; the result is a Throwable or the suspension marker.
   */
  public static final <T> Object collectCatching(Flow<? extends T> receiver, FlowCollector<? super T> action,
      Continuation<? super Throwable> attempt) {
    return CatchOperators.collectCatching(receiver, action, attempt);
  }

  /**
   * The predicate is a suspending function, so it may suspend per element.
   */
  public static final <T> Flow<T> filter(Flow<? extends T> receiver,
      Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> predicate) {
    return FilterOperators.filter(receiver, predicate);
  }

  /**
   * Forwards every element of flow into the receiver collector.
   */
  public static final <T> Object emitAll(FlowCollector<? super T> receiver, Flow<? extends T> flow,
      Continuation<? super Unit> attempt) {
    return EmitOperators.emitAll(receiver, flow, attempt);
  }

  public static final void ensureActive(FlowCollector<?> receiver) {
    CollectorChecks.ensureActive(receiver);
  }

  /**
   * Result is the first element, or the suspension marker while waiting.
   */
  public static final <T> Object first(Flow<? extends T> receiver,
      Continuation<? super T> attempt) {
    return TerminalOperators.first(receiver, attempt);
  }

  /** Creates a flow from the given suspendable block. */
  public static final <T> Flow<T> flow(
      Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
    // Nothing runs here; the block is only invoked when the returned flow is collected.
    return SafeFlowKt.safeFlow(block);
  }
}

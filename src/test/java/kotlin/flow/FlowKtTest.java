/*
 * Drives FlowKt's flow builder and operators from Java by calling the suspending lambdas straight
 * away with a continuation. A flow that never suspends runs to its end inside the collect or first
 * call, so the test reads the results right after it. Outcome stands in as the caller's
 * continuation and keeps whatever it is resumed with; only the suspension test depends on that
 * value.
 */
package kotlin.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;

/** The flow operators through FlowKt, with their error paths and a suspension. */
public class FlowKtTest {

  /**
   * One shared instance lets tests use assertSame, showing that operators pass on the same
   * exception object instead of wrapping it.
   */
  private static final IllegalStateException FAILURE = new IllegalStateException("upstream");

  /** Records what it is resumed with. */
  private static final class Outcome implements Continuation<Object> {
    /**
     * Holds either the plain value or a failure made by ResultKt.createFailure, whichever
     * resumeWith was given.
     */
    Object result;

    @Override
    public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
      this.result = result;
    }
  }

  /** Emits the values, then throws the failure when there is one. */
  private static Flow<Integer> flowOf(RuntimeException failure, Integer... values) {
    // The value returned by each emit is ignored, so this builder only works for collectors that
    // do not suspend; the failure is thrown after every value has gone out.
    return FlowKt.flow((collector, c) -> {
      for (Integer value : values) {
        ((FlowCollector<Object>) collector).emit(value, c);
      }
      if (failure != null) {
        throw failure;
      }
      return Unit.INSTANCE;
    });
  }

  /**
   * The return value of collect is dropped; the list is complete only because nothing in these
   * flows suspends.
   */
  private static List<Object> collect(Flow<?> flow) {
    List<Object> seen = new ArrayList<>();
    ((Flow<Object>) flow).collect((v, c) -> {
      seen.add(v);
      return Unit.INSTANCE;
    }, new Outcome());
    return seen;
  }

  @Test
  public void filterKeepsTheValuesThePredicateAccepts() {
    // The predicate keeps the even values, and their order is kept.
    assertEquals(Arrays.asList(2, 4), collect(FlowKt.filter(flowOf(null, 1, 2, 3, 4, 5), (v, c) -> v % 2 == 0)));
  }

  @Test
  public void firstAnswersTheFirstValueAndAnEmptyFlowFails() {
    List<Object> emitted = new ArrayList<>();
    Flow<Integer> flow = FlowKt.flow((collector, c) -> {
      for (int i = 7; i < 10; i++) {
        emitted.add(i);
        ((FlowCollector<Object>) collector).emit(i, c);
      }
      return Unit.INSTANCE;
    });
    assertEquals(7, FlowKt.first(flow, new Outcome()));
    // The block records each value before it emits it, so a list holding only 7 shows that first
    // stops the upstream after one value instead of draining 8 and 9.
    assertEquals(Arrays.asList(7), emitted);
    // A flow that ends without emitting makes first throw, and the message is checked word for
    // word.
    NoSuchElementException e = assertThrows(NoSuchElementException.class, () -> FlowKt.first(flowOf(null), new Outcome()));
    assertEquals("Expected at least one element", e.getMessage());
  }

  @Test
  public void firstPassesASuspensionThroughAndIsResumedWithTheValue() {
    Object[] suspended = new Object[2];
    // The block keeps its collector and continuation so the test can resume it by hand, and it
    // returns the suspension marker.
    Flow<Integer> flow = FlowKt.flow((collector, c) -> {
      suspended[0] = collector;
      suspended[1] = c;
      return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    });
    Outcome outcome = new Outcome();
    // While the block is suspended, first hands back the same marker instead of a value.
    assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), FlowKt.first(flow, outcome));
    // Resumed, the block emits, and (as a suspending block does) hands what it threw to its continuation.
    try {
      ((FlowCollector<Object>) suspended[0]).emit(42, null);
    } catch (RuntimeException abort) {
      ((Continuation<Object>) suspended[1]).resumeWith(ResultKt.createFailure(abort));
    }
    // The outer continuation has to end up holding the bare value 42, not a wrapped failure.
    assertEquals(42, outcome.result);
  }

  @Test
  public void catchFlowHandsAnUpstreamExceptionToTheActionButNotADownstreamOne() {
    List<Object> caught = new ArrayList<>();
    // The action gets the exception thrown after 1 and 2 and can still emit -1 in its place
    // through the same collector.
    Flow<Integer> caughtFlow = FlowKt.catchFlow(flowOf(FAILURE, 1, 2), (collector, e, c) -> {
      caught.add(e);
      return ((FlowCollector<Object>) collector).emit(-1, c);
    });
    assertEquals(Arrays.asList(1, 2, -1), collect(caughtFlow));
    assertEquals(Arrays.asList(FAILURE), caught);

    IllegalArgumentException downstream = new IllegalArgumentException("downstream");
    // An exception thrown by the downstream collector comes out unchanged, and the list shows that
    // the action was not run a second time.
    assertSame(downstream, assertThrows(IllegalArgumentException.class, () -> caughtFlow.collect((v, c) -> {
      throw downstream;
    }, new Outcome())));
    assertEquals(Arrays.asList(FAILURE), caught);
  }

  @Test
  public void collectCatchingAnswersTheUpstreamExceptionOrNull() {
    // The upstream exception is returned instead of thrown; a flow that completes gives null.
    assertSame(FAILURE, FlowKt.collectCatching(flowOf(FAILURE, 1), (v, c) -> Unit.INSTANCE, new Outcome()));
    assertNull(FlowKt.collectCatching(flowOf(null, 1), (v, c) -> Unit.INSTANCE, new Outcome()));
  }

  @Test
  public void emitAllEmitsEveryValueOfTheFlow() {
    Flow<Integer> inner = flowOf(null, 1, 2);
    assertEquals(Arrays.asList(0, 1, 2), collect(FlowKt.flow((collector, c) -> {
      ((FlowCollector<Object>) collector).emit(0, c);
      // The inner flow's values follow the 0 already emitted, through the same collector and in
      // order.
      return FlowKt.emitAll((FlowCollector<Object>) collector, inner, c);
    })));
  }

  @Test
  public void ensureActiveThrowsAThrowingCollectorsExceptionOnly() {
    // A plain lambda collector passes without throwing.
    FlowKt.ensureActive((v, c) -> Unit.INSTANCE);
    ThrowingCollector throwing = new ThrowingCollector();
    throwing.exception = FAILURE;
    // When the collector holds an exception, ensureActive throws that same object.
    assertSame(FAILURE, assertThrows(IllegalStateException.class, () -> FlowKt.ensureActive(throwing)));
  }
}

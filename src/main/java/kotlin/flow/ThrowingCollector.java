package kotlin.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ThrowingCollector implements FlowCollector<Object> {

  public Throwable exception;

  @Override
  public Object emit(Object value, Continuation<? super Unit> continuation) {
    // Every emit throws; exception must be set first, since throwing null raises
    // NullPointerException.
    throw sneakyThrow(this.exception);
  }

  /** Rethrows the given throwable without declaring it as a checked exception. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
    // The cast to T is erased, so checked throwables escape without a throws clause.
    throw (T) x;
  }
}

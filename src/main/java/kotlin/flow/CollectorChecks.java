package kotlin.flow;

/** Checks made on a collector before values are emitted to it. */
/* package */ final class CollectorChecks {

  /**
   * A ThrowingCollector throws its exception; any other collector passes.
   */
  public static final void ensureActive(FlowCollector<?> receiver) {
    if (receiver instanceof ThrowingCollector) {
      throw CollectorChecks.<RuntimeException>sneakyThrow(((ThrowingCollector) receiver).exception);
    }
  }

  /** Rethrows the given throwable without declaring it as a checked exception. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable x) throws T {
    throw (T) x;
  }
}

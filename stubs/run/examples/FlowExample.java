// stubs/run-example flow [VALUES...]: a flow of several values (1 2 3 4 5 by default) through
// filter, first, catch, collectCatching, emitAll and ensureActive, with an empty flow's first and a
// failing flow among them.
package examples;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.flow.Flow;
import kotlin.flow.FlowCollector;
import kotlin.flow.FlowKt;
import kotlin.flow.ThrowingCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FlowExample {
    // Nothing here suspends, so no call is resumed later: every answer is returned at once.
    private static final Continuation<Object> DONE = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            System.out.println("  resumed with " + result);
        }
    };

    public static void run(String[] args) {
        List<Integer> values = new ArrayList<>();
        for (String arg : args.length > 0 ? args : new String[] {"1", "2", "3", "4", "5"}) {
            values.add(Integer.valueOf(arg));
        }
        Flow<Integer> flow = emitting(values, null);
        Flow<Integer> failing = emitting(values.subList(0, 2), new IllegalStateException("upstream failed"));
        Flow<Integer> empty = emitting(List.of(), null);

        print("flow", () -> collect(flow));
        print("filter even", () -> collect(FlowKt.filter(flow, (v, c) -> v % 2 == 0)));
        print("first", () -> FlowKt.first(flow, DONE));
        print("first of filter > 3", () -> FlowKt.first(FlowKt.filter(flow, (v, c) -> v > 3), DONE));
        print("first of empty flow", () -> FlowKt.first(empty, DONE));
        print("failing flow", () -> collect(failing));
        print("failing flow, catch emits -1", () -> collect(FlowKt.catchFlow(failing,
                (collector, e, c) -> ((FlowCollector<Object>) collector).emit(-1, c))));
        print("collectCatching failing flow", () -> {
            List<Object> seen = new ArrayList<>();
            Object caught = FlowKt.collectCatching(failing, (v, c) -> {
                seen.add(v);
                return Unit.INSTANCE;
            }, DONE);
            return seen + " then " + caught;
        });
        print("collectCatching flow", () -> FlowKt.collectCatching(flow, (v, c) -> Unit.INSTANCE, DONE));
        print("emit 0, then emitAll(flow)", () -> collect(FlowKt.flow((collector, c) -> {
            ((FlowCollector<Object>) collector).emit(0, c);
            return FlowKt.emitAll((FlowCollector<Object>) collector, flow, c);
        })));
        print("ensureActive on a list collector", () -> {
            FlowKt.ensureActive((v, c) -> Unit.INSTANCE);
            return "passes";
        });
        ThrowingCollector throwing = new ThrowingCollector();
        throwing.exception = new IllegalStateException("collector is done");
        print("ensureActive on a ThrowingCollector", () -> {
            FlowKt.ensureActive(throwing);
            return "passes";
        });
        print("emitAll into a ThrowingCollector", () -> FlowKt.emitAll(throwing, flow, DONE));
    }

    /** A flow that emits the values, then throws the failure when there is one. */
    private static Flow<Integer> emitting(List<Integer> values, RuntimeException failure) {
        return FlowKt.flow((collector, c) -> {
            for (Integer value : values) {
                Object result = ((FlowCollector<Object>) collector).emit(value, c);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            }
            if (failure != null) {
                throw failure;
            }
            return Unit.INSTANCE;
        });
    }

    private static List<Object> collect(Flow<?> flow) {
        List<Object> seen = new ArrayList<>();
        ((Flow<Object>) flow).collect((v, c) -> {
            seen.add(v);
            return Unit.INSTANCE;
        }, DONE);
        return seen;
    }

    private static void print(String what, Callable<Object> call) {
        Object answer;
        try {
            answer = call.call();
        } catch (Exception e) {
            answer = "threw " + e;
        }
        System.out.println(what + ": " + answer);
    }
}

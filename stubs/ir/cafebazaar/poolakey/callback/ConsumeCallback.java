/*
 * Stand-in for Poolakey: where a consume's caller registers its callbacks.
 */
package ir.cafebazaar.poolakey.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConsumeCallback {
    public Function0<Unit> succeed = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;

    public void consumeSucceed(Function0<Unit> block) {
        succeed = block;
    }

    public void consumeFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }
}

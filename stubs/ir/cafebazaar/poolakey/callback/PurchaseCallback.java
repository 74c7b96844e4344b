/*
 * Stand-in for Poolakey: where a purchase's caller registers its flow callbacks.
 */
package ir.cafebazaar.poolakey.callback;

import ir.cafebazaar.poolakey.entity.PurchaseInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseCallback {
    public Function0<Unit> flowBegan = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failedToBegin = t -> Unit.INSTANCE;
    public Function1<PurchaseInfo, Unit> succeed = p -> Unit.INSTANCE;
    public Function0<Unit> canceled = () -> Unit.INSTANCE;
    public Function1<Throwable, Unit> failed = t -> Unit.INSTANCE;

    public void purchaseFlowBegan(Function0<Unit> block) {
        flowBegan = block;
    }

    public void failedToBeginFlow(Function1<Throwable, Unit> block) {
        failedToBegin = block;
    }

    public void purchaseSucceed(Function1<PurchaseInfo, Unit> block) {
        succeed = block;
    }

    public void purchaseCanceled(Function0<Unit> block) {
        canceled = block;
    }

    public void purchaseFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }
}

/*
 * Copies an internal model into a public object: the source's common data (JSON) and complex data
 * (map) are handed to the target's onGetData. A null source or target does nothing.
 */
package com.branelin.core.transform;

public class BranelinTransMaker {
    private BranelinTransMaker() {
    }

    public static void transform(BranelinTransformTargetAction target, BranelinTransformSourceAction source) {
        if (target == null || source == null) {
            return;
        }
        target.onGetData(source.getCommonData(), source.getComplexData());
    }
}

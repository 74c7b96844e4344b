/*
 * Stand-in for the support library's @VisibleForTesting annotation: a marker for members that are
 * wider than they need to be so tests can reach them. It has no effect on the code.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface VisibleForTesting {
}

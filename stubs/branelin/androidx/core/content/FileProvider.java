/*
 * Stand-in for the SDK's repackaged copy of AndroidX's FileProvider (the customer service page's
 * camera files and the share helper use it): the same provider as androidx.core.content's
 * stand-in, under the package these files name.
 */
package branelin.androidx.core.content;

public class FileProvider extends androidx.core.content.FileProvider {
}

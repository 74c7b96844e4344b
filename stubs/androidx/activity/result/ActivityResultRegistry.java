/*
 * Stand-in for androidx.activity's ActivityResultRegistry: the registry an AppCompatActivity hands
 * to libraries that launch pages for a result. It holds nothing; the stand-in stores answer
 * without opening pages.
 */
package androidx.activity.result;

public class ActivityResultRegistry {
}

/*
 * Stand-in for the Cocos2d-x JavaScript bridge: evalString would run a script in the game's JS
 * engine. Here each script is kept in a list a run can read, and printed.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every evaluated script, oldest first. */
    public static final List<String> EVALUATED = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String script) {
        EVALUATED.add(script);
        System.out.println("[Cocos2dxJavascriptJavaBridge] " + script);
    }
}

/*
 * Stand-in for the game engine's bridge into Lua (see README): with no engine here, each call
 * prints the JSON it was given, one line.
 */
package org.cocos2dx.utils;

import org.json.JSONObject;

public class PSJNIHelper {
    public static void callLuaFunction(String json) {
        System.out.println("Lua <- " + json);
    }

    public static void callLuaFunction(JSONObject json) {
        callLuaFunction(json.toString());
    }
}

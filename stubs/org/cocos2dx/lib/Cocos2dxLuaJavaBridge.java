// Stand-in for the Cocos2d-x Lua bridge. There is no Lua VM here, so each call logs the function
// and the string it would hand to Lua.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.d(TAG, "global " + luaFunctionName + " " + value);
        return 0;
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(TAG, "function " + luaFunctionId + " " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.d(TAG, "release " + luaFunctionId);
        return 0;
    }
}

/*
 * Stand-in for the cocos2d-x engine's Lua bridge, which can't be had here. Its methods are native
 * as in the engine: the game's Lua side implements them.
 */
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static native int callLuaFunctionWithString(int luaFunctionId, String value);

    public static native int releaseLuaFunction(int luaFunctionId);
}

/* Stand-in for libgame.so, the compiled Cocos2d-x game that Worldship loads with
 * System.loadLibrary("game"). The real game is not part of this project; this empty library only
 * lets the Java side load and run. */

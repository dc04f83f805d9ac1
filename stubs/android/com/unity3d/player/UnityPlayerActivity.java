package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (the engine is not here): the real one hosts the Unity
 * view; this one is a plain Activity for the game's main activity to extend.
 */
public class UnityPlayerActivity extends Activity {
}

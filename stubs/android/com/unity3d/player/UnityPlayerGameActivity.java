/*
 * Stand-in for Unity's GameActivity-based player activity (the engine is not rebuilt here); it
 * starts the player as UnityPlayerActivity does.
 */
package com.unity3d.player;

public class UnityPlayerGameActivity extends UnityPlayerActivity {
}

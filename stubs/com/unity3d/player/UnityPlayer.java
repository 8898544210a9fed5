// Stand-in for Unity's player (the engine is not rebuilt here): UnitySendMessage prints each
// message that would reach a GameObject on one line.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}

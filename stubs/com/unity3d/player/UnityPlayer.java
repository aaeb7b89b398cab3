// Stand-in for the Unity engine's player view, which is not rebuilt here: a plain view that fills
// the screen with one colour where the game would render.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(16, 24, 64));
        setFocusable(true);
    }
}

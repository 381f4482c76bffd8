// Stand-in for the Cocos engine (com.cocos.lib), which no package registry serves: the activity a
// game runs in. Its content is a plain dark view in place of the game's surface.
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class CocosActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View surface = new View(this);
    surface.setBackgroundColor(Color.BLACK);
    setContentView(surface);
  }
}

/*
 * Stand-in for the cocos2d-x engine's Java activity; the engine itself is not part of this project.
 * An Activity that keeps itself as the context that getContext() hands to the game's Java side.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}

/*
 * Stand-in for the UnityPlayerActivity that Unity generates in its exported project (not rebuilt
 * here). It is a plain Activity showing an empty full-screen view where Unity's player would draw.
 */
package com.melberix.KidsFLib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }
}

/*
 * An empty FlutterActivity subclass that gives the Flutter host screen its own class.
 */
package com.draralin.record.ui;

import io.flutter.embedding.android.FlutterActivity;

public class MainFlutterActivity extends FlutterActivity
{

}

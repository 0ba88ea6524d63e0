package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view. It renders nothing; it keeps what the game hands
 * it (engine calls in {@link #calls}, script messages in {@link #messages}) so that a test or the
 * start can read them.
 */
public class UnityPlayer extends View {
	public static Activity currentActivity;
	/** "object method arg" of each UnitySendMessage, oldest first. */
	public static final List<String> messages = new ArrayList<String>();
	/** Each engine call: "pause", "resume", "quit", "focus true", a Configuration or an InputEvent. */
	public final List<Object> calls = new ArrayList<Object>();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String obj, String method, String arg) {
		String line = obj + " " + method + " " + arg;
		messages.add(line);
		System.out.println("UnitySendMessage " + line);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void pause() {
		calls.add("pause");
	}

	public void resume() {
		calls.add("resume");
	}

	public void quit() {
		calls.add("quit");
	}

	public void configurationChanged(Configuration config) {
		calls.add(config);
	}

	public void windowFocusChanged(boolean hasFocus) {
		calls.add("focus " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		calls.add(event);
		return true;
	}
}

package com.lormeren.mobile.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.ane.Extension;
import com.lormeren.mobile.ads.ane.ExtensionContext;

import org.robolectric.Robolectric;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the AIR runtime's part under Robolectric: an activity whose content view is a FrameLayout
 * (the runtime's stage), the extension and its context, and the functions called by name. A call
 * is written as a line: the function's name, then its arguments: integers, true/false, quoted
 * strings, [..] arrays of quoted strings, and null for an argument left out.
 */
public class Host {

	private static final Pattern TOKEN = Pattern.compile("\\[[^\\]]*\\]|\"[^\"]*\"|'[^']*'|\\S+");

	public final Activity activity;
	public final FrameLayout stage;
	public final Extension extension;
	public final ExtensionContext context;
	public final Map<String, FREFunction> functions;
	/** Each status event as "code level", in the order dispatched. */
	public final List<String> events = new ArrayList<String>();
	private final PrintStream out;

	public Host(PrintStream out) {
		this.out = out;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		stage = new FrameLayout(activity);
		activity.setContentView(stage);
		extension = new Extension();
		extension.initialize();
		context = (ExtensionContext) extension.createContext("");
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> {
			events.add(code + " " + level);
			print("  event " + code + " " + level);
		});
		functions = context.getFunctions();
	}

	/** Calls the function that the line names and returns its result. */
	public FREObject call(String line) {
		List<String> tokens = tokens(line);
		FREFunction function = functions.get(tokens.get(0));
		if (function == null) {
			throw new IllegalArgumentException("no function named " + tokens.get(0));
		}
		FREObject[] args = new FREObject[tokens.size() - 1];
		for (int i = 0; i < args.length; i++) {
			args[i] = argument(tokens.get(i + 1));
		}
		return function.call(context, args);
	}

	/** Lets ms milliseconds of host time pass on the main looper. */
	public void waitFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs one line of a calls file: a call, "wait MS", or a blank or # line, which is skipped. */
	public void run(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		print(line);
		if (line.startsWith("wait ")) {
			waitFor(Long.parseLong(line.substring(5).trim()));
			return;
		}
		FREObject result = call(line);
		print("  = " + (result == null ? "(no result)" : result));
	}

	/** The runtime's end: the context's dispose, then the extension's. */
	public void dispose() {
		context.dispose();
		extension.dispose();
		print("disposed");
	}

	private void print(String text) {
		if (out != null) {
			out.println(text);
		}
	}

	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		return tokens;
	}

	private static FREObject argument(String token) {
		char first = token.charAt(0);
		if (first == '[') {
			List<String> items = tokens(token.substring(1, token.length() - 1).replace(',', ' '));
			FREObject[] elements = new FREObject[items.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = argument(items.get(i));
			}
			return new FREArray(elements);
		}
		if (first == '"' || first == '\'') {
			return FREObject.newObject(token.substring(1, token.length() - 1));
		}
		if (token.equals("null")) {
			return null;
		}
		if (token.equals("true") || token.equals("false")) {
			return FREObject.newObject(Boolean.parseBoolean(token));
		}
		return FREObject.newObject(Integer.parseInt(token));
	}

}

/*
 * Runs the plugin inside a real Cordova web view under Robolectric and drives it only as a page
 * would. The constructor wires up the engine, the plugin manager and a one-worker pool, then opens
 * the bridge to get its secret. exec sends calls in through the chrome client's prompt handler.
 * await, unread and poll fetch results through that same handler, and receive sorts each reply
 * into the per-callback queues in received.
 */
package com.dalletro.seos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Xml;
import android.webkit.JsPromptResult;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Starts the real Cordova host under Robolectric as an app does, with the plugins that Cordova's
 * ConfigXmlParser reads from plugin.xml, and plays the page: calls go in only through the JS bridge
 * that cordova.exec uses (the web view's onJsPrompt), and results come back only from that bridge.
 */
public class CordovaHost {

    private static final String ORIGIN = "file:///android_asset/www/index.html";

    /** A result as the page gets it: payload is a string's text, or JSON text otherwise. */
    public record Message(boolean ok, boolean keepCallback, int status, String payload) {
    }

    public final Activity activity;
    // One worker, so that the page can wait until every action handed to it has run.
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private final SystemWebView view;
    private final SystemWebChromeClient chromeClient;
    /**
     * The bridge secret answered at start-up, which every exec and poll prompt sends back.
     */
    private final String secret;
    /**
     * One first-in first-out queue per callback id. A reply may carry results for callbacks other
     * than the one being awaited, so those results wait here until asked for.
     */
    private final Map<String, Queue<Message>> received = new HashMap<>();
    private int callbackIds;

    public CordovaHost() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        parser.parse(xml);
        SystemWebViewEngine engine = new SystemWebViewEngine(activity, parser.getPreferences());
        CordovaWebViewImpl webView = new CordovaWebViewImpl(engine);
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity, threadPool);
        webView.init(cordova, parser.getPluginEntries(), parser.getPreferences());
        cordova.onCordovaInit(webView.getPluginManager());
        view = (SystemWebView) engine.getView();
        chromeClient = (SystemWebChromeClient) shadowOf(view).getWebChromeClient();
        // This must run after chromeClient is set, since the prompt goes through it; its answer is
        // the secret that exec and poll present.
        secret = prompt("", "gap_init:0");
    }

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> { });
        chromeClient.onJsPrompt(view, ORIGIN, message, defaultValue, result);
        return result.getStringResult();
    }

    /** cordova.exec(ok, fail, "SEOSIntegrationPlugin", action, args): answers the callback id. */
    public String exec(String action, String jsonArgs) {
        // The reply to the exec prompt may already carry queued results, so it is decoded at once
        // rather than dropped.
        String callbackId = "SEOSIntegrationPlugin" + ++callbackIds;
        receive(prompt(jsonArgs, "gap:[" + secret + ",\"SEOSIntegrationPlugin\",\"" + action + "\",\"" + callbackId + "\"]"));
        return callbackId;
    }

    /** Waits for the next result of that callback. */
    public Message await(String callbackId) throws Exception {
        // Each turn runs the main looper's pending work and then polls. It sleeps 5 ms only when a
        // poll brings nothing, and after 10 s with nothing for this id it fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (inbox(callbackId).isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no result for " + callbackId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!poll()) {
                Thread.sleep(5);
            }
        }
        return inbox(callbackId).remove();
    }

    /** Waits until every action handed on has run, then answers how many results are unread. */
    public int unread() throws Exception {
        // An empty task on the one-worker pool ends only after every task handed in before it, so
        // this waits for pending actions before draining the bridge. Results are only counted
        // here, not taken.
        threadPool.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        while (poll()) {
        }
        return received.values().stream().mapToInt(Queue::size).sum();
    }

    private Queue<Message> inbox(String callbackId) {
        return received.computeIfAbsent(callbackId, id -> new ArrayDeque<>());
    }

    /** Asks the bridge for queued results, as cordova.js polls: answers whether any came. */
    private boolean poll() {
        return receive(prompt("", "gap_poll:" + secret));
    }

    /** Decodes the bridge's messages: "length message" each, '*' when more are queued. */
    private boolean receive(String encoded) {
        // Example: for "32 S01 SEOSIntegrationPlugin1 sdone", space is 2 and end is 3 + 32 = 35,
        // so the message is the rest of the text. S means ok, 0 means not kept, the status is 1,
        // the id is SEOSIntegrationPlugin1 and the body is sdone. Decoding stops at the end or at
        // '*', leaving the rest for the next poll.
        int at = 0;
        while (at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, end);
            at = end;
            int idStart = message.indexOf(' ') + 1;
            int idEnd = message.indexOf(' ', idStart);
            String body = message.substring(idEnd + 1);
            // The body's first letter names its type: strings and numbers drop the letter, t, f
            // and N become JSON text, and a JSON array or object is kept as it is.
            String payload = switch (body.charAt(0)) {
                case 's', 'n' -> body.substring(1);
                case 't' -> "true";
                case 'f' -> "false";
                case 'N' -> "null";
                default -> body;
            };
            inbox(message.substring(idStart, idEnd)).add(new Message(message.charAt(0) == 'S',
                    message.charAt(1) == '1', Integer.parseInt(message.substring(2, idStart - 1)), payload));
        }
        return !encoded.isEmpty();
    }
}

/*
 * Runs the app inside a Robolectric JUnit test as an interactive console session. main runs this
 * class through JUnitCore, prints each failure trace, and exits 0 or 1. session starts the host
 * with its backend, sets a location, starts the resolved launcher activity, and then reads one
 * command per line from standard input. Each command calls a method on AppHost or an SDK hook.
 * After every command, step advances time, follows any activities that were started, delivers
 * results and prints the screen.
 */
package com.galsatix.smartpark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the backend stand-in on this machine, then the
 * manifest's launcher activity, following every activity the app starts. Reads commands from
 * standard input and prints the screen after each (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Set before JUnitCore runs the class, so the Robolectric run below uses it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result r = JUnitCore.runClasses(Launcher.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) System.out.println(f.getTrace());
        // The exit status is 0 only when the single test method passed.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void session() throws Exception {
        AppHost host = new AppHost().withBackend();
        System.out.println("backend on port " + host.port);
        // The location is set before the first activity starts.
        host.locate(22.5431, 113.9365);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app().getPackageName());
        // Only the first matching launcher activity is used. If none matches, get(0) throws and
        // the session fails.
        List<ResolveInfo> found = host.app().getPackageManager().queryIntentActivities(main, 0);
        // Setting an explicit class name makes getComponent() non-null on the next line.
        main.setClassName(host.app(), found.get(0).activityInfo.name);
        host.start((Class<? extends Activity>) Class.forName(main.getComponent().getClassName()), main);
        // The first screen is printed with no extra time run.
        step(host, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "quit": host.stop(); return;
                    case "tap": if (!host.tap(arg)) System.out.println("no such view: " + arg); break;
                    case "type": { String[] a = arg.split("\\s+", 2); if (!host.type(a[0], a.length > 1 ? a[1] : "")) System.out.println("no field: " + a[0]); break; }
                    case "back": host.back(); break;
                    case "grant": if (!host.grant()) System.out.println("nothing asks for a permission"); break;
                    case "item": if (!host.tapItem(arg)) System.out.println("no such row: " + arg); break;
                    // The argument is tried first as a marker label. Only if that fails and it is
                    // all digits, such as "3", is it tried again as an index.
                    case "marker": if (!host.tapMarker(arg) && !(arg.matches("\\d+") && host.tapMarker(Integer.parseInt(arg)))) System.out.println("no such marker: " + arg); break;
                    case "pan": { String[] a = arg.split("\\s+"); if (!host.pan(Double.parseDouble(a[0]), Double.parseDouble(a[1]))) System.out.println("no map"); break; }
                    case "install": host.install(arg); break;
                    case "pick": if (!host.pick(arg)) System.out.println("nothing asks for a file"); break;
                    // "left" calls turn(1) and "right" calls turn(-1). "up" calls scroll(-1), and
                    // anything else, including an empty argument, calls scroll(1).
                    case "scroll": if (!(arg.matches("left|right") ? host.turn(arg.equals("left") ? 1 : -1) : host.scroll(arg.equals("up") ? -1 : 1))) System.out.println("nothing scrolls " + (arg.isEmpty() ? "down" : arg)); break;
                    case "page": if (!host.page(arg)) System.out.println("no page, or not: finished|error|link URL|choose"); break;
                    // Any argument except "off" turns the network on.
                    case "net": host.network(!arg.equals("off")); break;
                    case "wechat": { // WeChat answers a share with the given code; a payment, as billing here, always unpaid (-1)
                        String[] a = arg.split("\\s+");
                        com.tencent.mm.opensdk.modelbase.BaseResp answer = a[0].equals("pay") ? new com.tencent.mm.opensdk.modelpay.PayResp() : new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
                        answer.errCode = a[0].equals("pay") ? -1 : Integer.parseInt(a.length > 1 ? a[1] : "0");
                        Intent i = host.wechatAnswer(a[0].equals("pay") ? "WXPayEntryActivity" : "WXEntryActivity", answer);
                        host.start((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
                        break;
                    }
                    // The first word names the activity class. intent() turns the remaining
                    // key=value words into extras.
                    case "start": host.start((Class<? extends Activity>) Class.forName(arg.split("\\s+")[0]), intent(arg)); break;
                    case "js": host.bridge(arg); break;
                    case "plus": { String answer = host.plugin(arg); System.out.println(answer == null ? "(no answer yet)" : answer); break; }
                    case "loc": { String[] a = arg.split("\\s+"); host.locate(Double.parseDouble(a[0]), Double.parseDouble(a[1])); break; }
                    case "scan": if (!zbarcode.camera.CameraManager.supplyScan(arg)) System.out.println("nothing is scanning"); break;
                    case "speak": if (!com.iflytek.cloud.SpeechRecognizer.supplyText(arg)) System.out.println("nothing is listening"); break;
                    case "push": com.igexin.sdk.PushManager.sendMessage(arg); break;
                    // A non-numeric argument throws NumberFormatException, which is caught and
                    // reported below.
                    case "wait": host.pass(Long.parseLong(arg)); break;
                    case "shot": host.shot(arg); System.out.println("saved " + arg); break;
                    case "": case "screen": break;
                    default: System.out.println("commands: tap ID|TEXT, type ID TEXT, back, grant, item TEXT, marker N, pan LAT LNG, install PKG, pick FILE, scroll up|down|left|right, page finished|error|link URL|choose, net on|off, wechat share [CODE]|pay, start CLASS [key=value ...], js JSON|METHOD ARG, plus JSON, loc LAT LNG, scan TEXT, speak TEXT, push PAYLOAD, wait MS, shot FILE.png, screen, quit");
                }
            } catch (Exception e) {
                // The loop keeps going after a failed command, and the screen is still printed.
                System.out.println("failed: " + e);
            }
            // Every command, even a failed or unknown one, is followed by 500 ms of run time and a
            // fresh screen.
            step(host, 500);
        }
        // End of input stops the host just as "quit" does, but "quit" returns without a final
        // step.
        host.stop();
    }

    /**
     * Runs the host for ms, then runs 500 ms more for each pass in which follow() reports a
     * positive count. Results are returned after that, and one more 500 ms follows if uncover() is
     * true. Flushing lets a program reading the pipe see each screen at once.
     */
    private static void step(AppHost host, long ms) {
        host.run(ms);
        while (host.follow() > 0) host.run(500);
        host.returnResults();
        if (host.uncover()) host.run(500);
        System.out.print(host.screen());
        System.out.flush();
    }

    /**
     * Builds an intent for "CLASS key=value ...". For example, "com.x.A id=7 on=true flag" gives
     * extras id as the String "7", on as the boolean true, and flag as "".
     */
    private static Intent intent(String arg) throws ClassNotFoundException {
        String[] a = arg.split("\\s+");
        Intent i = new Intent();
        i.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), a[0]);
        for (int k = 1; k < a.length; k++) {
            String[] kv = a[k].split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            // Only exact "true" or "false" become booleans. Every other value, numbers included,
            // stays a String.
            if (v.equals("true") || v.equals("false")) i.putExtra(kv[0], Boolean.parseBoolean(v));
            else i.putExtra(kv[0], v);
        }
        return i;
    }
}

/*
 * Runs the open SDK once from start to finish and prints what happened, asserting nothing. It
 * installs the community app at version 1, sets appId and config, opens the camp and shares an
 * image. It prints each started intent, the decrypted ca_data and every message sent to Unity.
 */
package com.tencent.gamehelper.open.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.tencent.gamehelper.open.CampMessage;
import com.tencent.gamehelper.open.CampOpenAPI;
import com.tencent.gamehelper.open.GameAdapter;
import com.tencent.gamehelper.open.GameAdapterTest;
import com.tencent.gamehelper.open.utils.QueryParamsUtils;
import com.tencent.tmgp.osgame.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the Unity scripts: with the community app installed on the device, inits the open SDK,
 * opens the camp and shares an image, printing the intents started and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class CampOpenSdkExample {
    @Test
    public void openAndShare() {
        Application app = RuntimeEnvironment.getApplication();
        // GameAdapterTest also builds MainActivity before any GameAdapter call; the shared image
        // is written into that activity's cache.
        Robolectric.buildActivity(MainActivity.class).setup();
        GameAdapterTest.installCommunityApp(app, 1);
        // Cleared so the closing loop prints only this run's messages.
        UnityPlayer.messages.clear();

        GameAdapter.init("example-app");
        GameAdapter.setConfig("{\"sign\":\"sign-1\",\"oaid\":\"oaid-1\",\"uid\":\"uid-1\",\"gameDiskSize\":\"4096\"}");
        GameAdapter.openCamp("smobagamehelper://camp/home", "lobby", null);
        Intent open = shadowOf(app).getNextStartedActivity();
        System.out.println("openCamp started: " + open.getAction() + " " + open.getDataString());
        System.out.println("  ca_data decrypts to " + QueryParamsUtils.decryptData(open.getDataString()));

        String png = Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        // Four image bytes go Base64-encoded in imageData; extra is a JSON string nested inside
        // the JSON, hence the escaped quotes. scene 1 and title Victory show up again in the
        // printed message.
        GameAdapter.sendMessage("{\"type\":2,\"scene\":1,\"title\":\"Victory\",\"imageData\":\"" + png + "\",\"extra\":\"{\\\"match\\\":7}\"}");
        Intent share = shadowOf(app).getNextStartedActivity();
        CampMessage message = (CampMessage) share.getSerializableExtra(CampOpenAPI.EXTRA_DATA);
        System.out.println("sendMessage started: " + share.getComponent().flattenToShortString() + " from " + share.getStringExtra(CampOpenAPI.EXTRA_PACKAGE));
        System.out.println("  message: type " + message.type + ", title " + message.title + ", uri " + message.uri + ", extra " + message.extra);
        // Each entry holds the parts of one message to Unity, joined with bars for printing.
        for (String[] sent : UnityPlayer.messages) {
            System.out.println("to Unity: " + String.join(" | ", sent));
        }
    }
}

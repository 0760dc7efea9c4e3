/*
 * Lets the user pick a network from the last Wi-Fi scan, or type its name, and enter the password.
 * Both are passed on according to the config type that the static open helpers store before they
 * start this screen. In QR mode the pair goes into private preferences and the QR guide screen
 * replaces this one. In sound mode a pool thread plays the pair as tones, then the UI thread opens
 * the Wi-Fi help screen for a result, and a successful end of its guide closes this screen.
 * Subclasses override onWifiPicked to pass the network on in another way.
 */
package com.melsatra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.awox.camlight.R;
import com.melsatra.android.common.NVBusinessUtilA;
import com.melsatra.application.NVApp;
import com.melsatra.manager.NVAppManager;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the Wi-Fi network and password to hand to a camera, by QR code or by sound
 * ("configtype" in NVAppManager's sKVDB).
 */
public class GetLocalWiFiListActivity extends NavBarActivity {

    /**
     * At 16000 samples a second a 50 ms tone is 800 samples, and the highest tone, 1000 + 200 * 15
     * = 4000 Hz, stays below this rate's 8000 Hz limit.
     */
    private static final int SAMPLE_RATE = 16000;
    /** 50 ms per tone. */
    private static final int TONE_SAMPLES = SAMPLE_RATE / 20;

    public static void qrcodeConfigWifi(Activity activity) {
        open(activity, "qrcode");
    }

    public static void musicConfigWifi(Activity activity) {
        open(activity, "musicplay");
    }

    private static void open(Activity activity, String configType) {
        try {
            // The type goes into the app-wide store, not the intent, and onWifiPicked reads it
            // from there; a JSONException is only printed and the screen still opens.
            NVAppManager.getInstance().getsKVDB().put("configtype", configType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(activity, GetLocalWiFiListActivity.class));
    }

    private EditText ssidText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_list_layout, R.string.wifi_config);
        ssidText = (EditText) findViewById(R.id.wifi_ssid_et);
        passwordText = (EditText) findViewById(R.id.wifi_password_et);

        // Repeated and empty SSIDs are skipped, so several access points sharing a name give one
        // row and no blank rows appear.
        final List<String> ssids = new ArrayList<String>();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The results of the last scan the system made; this screen starts no scan, and a null
        // result leaves the list empty.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.SSID.length() > 0 && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.wifi_list_lv);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssids));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap fills only the SSID field; the password is still typed by hand.
                ssidText.setText(ssids.get(position));
            }
        });
    }

    @Override
    protected void onNext() {
        // Both fields are passed as typed, without trimming.
        onWifiPicked(ssidText.getText().toString(), passwordText.getText().toString());
    }

    /** QR: saves the network for QRCodeConfigWifiGuideActivity; sound: plays it, then the guide. */
    protected void onWifiPicked(final String ssid, final String password) {
        // Any type other than "qrcode", including none stored, takes the sound path below.
        if ("qrcode".equals(NVAppManager.getInstance().getsKVDB().optString("configtype"))) {
            // commit writes synchronously, so the pair is stored before the guide screen starts.
            getSharedPreferences("qrcodeconfig", Context.MODE_PRIVATE).edit()
                    .putString("ssid", ssid).putString("password", password).commit();
            startActivity(new Intent(this, QRCodeConfigWifiGuideActivity.class));
            finish();
            return;
        }
        // playTones blocks until every tone has been written, so it runs on the pool, off the UI
        // thread.
        NVApp.getPool().execute(new Runnable() {
            @Override
            public void run() {
                playTones(NVBusinessUtilA.getWiFiConfigMessage(ssid, password));
                // The help screen is opened only after the last tone has been written, back on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onActivityResult does not check request code 2; it acts on the result
                        // code, type and status alone.
                        startActivityForResult(new Intent(GetLocalWiFiListActivity.this,
                                ConfigWifiHelpActivity.class), 2);
                    }
                });
            }
        });
    }

    /** ConfigWifiHelpActivity's result: type 1 is the end of the guide, with "status". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result of another type, leaves this screen open and unchanged.
        if (resultCode == RESULT_OK && data.getIntExtra("type", 0) == 1) {
            if (data.getBooleanExtra("status", false)) {
                Toast.makeText(this, R.string.succ_str, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // On failure the screen stays open, so the user can try again.
                NVBusinessUtilA.getErrorAlertDialogWithMessage(R.string.setting_config_wifi_err, this).show();
            }
        }
    }

    /**
     * Each byte of the text as two tones, high half first: 1000 Hz + 200 Hz per value of the half
     * (0..15), 16-bit mono.
     */
    private static void playTones(String text) {
        // Example: a byte 0x4A gives tones for 4 and 10, that is 1800 Hz and then 3000 Hz.
        byte[] data = text.getBytes(Charset.forName("UTF-8"));
        // Two tones per byte, 800 samples per tone and two bytes per sample: a 10-byte text needs
        // 10 * 2 * 800 * 2 = 32000 bytes, one second of sound.
        byte[] pcm = new byte[data.length * 2 * TONE_SAMPLES * 2];
        int i = 0;
        for (byte b : data) {
            // Masking after the shift keeps the high half in 0..15 even for bytes above 0x7F,
            // which Java holds as negative.
            for (int half : new int[] { (b >> 4) & 15, b & 15 }) {
                // Phase step per sample for this tone's frequency; the phase restarts at zero with
                // each tone because n does.
                double step = 2 * Math.PI * (1000 + 200 * half) / SAMPLE_RATE;
                for (int n = 0; n < TONE_SAMPLES; n++) {
                    // An amplitude of 20000 stays inside the short range of ±32767.
                    short sample = (short) (Math.sin(step * n) * 20000);
                    // Each 16-bit sample is stored low byte first.
                    pcm[i++] = (byte) sample;
                    pcm[i++] = (byte) (sample >> 8);
                }
            }
        }
        // The buffer is only the minimum size; in stream mode the write below blocks until all
        // samples are queued.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
        track.play();
        track.write(pcm, 0, pcm.length);
        track.stop();
        track.release();
    }
}

/*
 * Keeps one engine per process and speaks a text at once when the engine is ready; otherwise it
 * stores the text and creates the engine. The fields ready, pendingText and textToSpeech are
 * shared between speak and the engine's init callback, which speaks the stored text on success.
 */
package cn.com.garrivik.aiananas.kid.keepalive.floatwindow;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import cn.com.garrivik.aiananas.kid.keepalive.Utils;

import java.util.Locale;

/**
 * Speaks the eye-rest tip through the system text-to-speech engine, only while the TTS setting
 * (Utils.isTtsEnable) is on. The engine starts on the first text; a text given before it is ready
 * is spoken once it is.
 */
public class TextToSpeechHelper {

    /**
     * Built with the application context of the first caller; the Context given by any later
     * caller is ignored.
     */
    private static TextToSpeechHelper instance;

    private Context context;
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private String pendingText;

    private TextToSpeechHelper(Context context) {
        this.context = context;
    }

    public static synchronized TextToSpeechHelper sharedInstance(Context context) {
        if (instance == null) {
            instance = new TextToSpeechHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void speak(String text) {
        if (!Utils.isTtsEnable(context)) {
            return;
        }
        if (ready) {
            speakNow(text);
            return;
        }
        // Only the latest text waiting for the engine is kept; an earlier one is replaced.
        pendingText = text;
        // The engine is built once. Further calls before init finishes only replace the waiting
        // text.
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        ready = true;
                        textToSpeech.setLanguage(Locale.getDefault());
                        if (pendingText != null) {
                            speakNow(pendingText);
                            pendingText = null;
                        }
                    } else {
                        // The engine did not start: the next text tries again.
                        textToSpeech = null;
                    }
                }
            });
        }
    }

    /**
     * QUEUE_FLUSH drops whatever is still speaking or queued, so a new tip cuts off the old one.
     * Every text uses the same utterance id.
     */
    private void speakNow(String text) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "eye_protect_tip");
    }
}

/*
 * Drives the plug-in end to end under Robolectric: it installs a printing event sink and sends
 * init. It then runs a TTS round, an ITS translation round, an Opus file decode and one unknown
 * method, printing every call and reply. Where an engine would wait for a network answer, the test
 * reads the texts the engine recorded and calls the engine's registered callbacks itself. The
 * plug-in posts work and events to the main looper, and idle() runs what is queued there, so
 * idle() follows each step that posts before its results or shared state are read.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTS;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.speech.SparkItsManager;
import app.speech.TtsManager;
import callbacks.ResultCallback;
import channel.ParamMap;
import speech.plugin.SparkChainPlugin;

/**
 * The host's part: creates the plug-in, hands it an event sink that prints each event, sends
 * method calls and prints each reply. Where the cloud would answer, it answers through the
 * stand-in engines' kept callbacks. Input: -Dexample.text=... and -Dexample.opus=FILE (40-byte
 * 16 kHz mono Opus packets); without them a built-in sentence and a generated tone are used.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    private final SparkChainPlugin plugin = new SparkChainPlugin();

    @Test
    public void run() throws Exception {
        // Set before init so events from every later call are printed; sendEvent drops events
        // while the sink is null.
        plugin.eventSink = printer("event");
        call("init", "appId", "demo-app", "apiKey", "demo-key", "apiSecret", "demo-secret", "apiPassword", "demo-password", "apiType", "TYPE_CH", "rtasrApiKey", "", "raasrApiKey", "");
        String text = System.getProperty("example.text", "Good morning. This plug-in speaks and translates what you write.");

        call("setTtsConfig", "vcn", "xiaoyan", "speed", 50, "pitch", 50, "volume", 60);
        call("writeTts", "text", text);
        call("flushTts");
        // Lets the main looper run what the calls above queued on it before the TTS manager's
        // state is read.
        idle();
        TtsManager tts = (TtsManager) TtsManager.INSTANCE_HOLDER.getValue();
        // The cloud answers each segment with its audio (here 20 ms of silence per character).
        while (tts.busy.get()) {
            OnlineTTS engine = tts.engine;
            String segment = engine.texts.get(0);
            System.out.println("cloud speaks: " + segment);
            // 640 bytes is 320 16-bit samples, so a 13-character segment such as "Good morning."
            // gets 8320 bytes; the sid is built from the manager's current token.
            engine.callbacks.onResult(new TTS.TTSResult("sid-" + tts.token, 2, new byte[640 * segment.length()], ""), null);
        }

        call("startIts", "from", "en", "to", "cn");
        call("writeIts", "text", text);
        idle();
        SparkItsManager its = (SparkItsManager) SparkItsManager.INSTANCE_HOLDER.getValue();
        // Blocks until the manager's executor has run an empty task, so work given to it earlier
        // has had its turn before the recorded texts are read.
        its.executor.submit(() -> { }).get();
        for (String piece : its.its.texts) {
            // Each recorded piece comes back as its own translation, the piece prefixed with "(cn)
            // ", with status 2.
            its.its.callbacks.onResult(new ITS.ITSResult(new ITS.TransResult(piece, "(cn) " + piece), 2), null);
        }
        // Lets the events the ITS callbacks posted reach the printing sink.
        idle();
        call("stopIts");

        String opus = System.getProperty("example.opus");
        // A generated tone is written to a temporary file when no input file is given.
        File input = opus != null ? new File(opus) : tone(File.createTempFile("tone", ".opus"));
        File output = File.createTempFile("decoded", ".pcm");
        call("decodeOpusFile", "input", input.getPath(), "output", output.getPath());
        // The decode reply is posted to the main handler, so the looper is idled before the output
        // size is printed.
        idle();
        System.out.println("PCM file " + output + ": " + output.length() + " bytes");
        // Shows the NOT_IMPLEMENTED error reply.
        call("noSuchMethod");
    }

    private void call(String method, Object... keysAndValues) {
        Map<String, Object> args = new LinkedHashMap<>();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        System.out.println("call " + method + " " + args);
        // Each call gets its own printer labelled with the method name, so replies can be matched
        // to calls.
        plugin.onMethodCall(new ParamMap(method, args), printer(method));
    }

    private static ResultCallback printer(String label) {
        return new ResultCallback() {
            @Override
            public void success(Object result) {
                if (result instanceof Map) {
                    // The map is copied before byte arrays are replaced by their length, so audio
                    // payloads print as sizes and the plug-in's map is left unchanged.
                    Map<String, Object> shown = new LinkedHashMap<>((Map<String, Object>) result);
                    shown.replaceAll((key, value) -> value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
                    result = shown;
                }
                System.out.println("  " + label + " -> " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                System.out.println("  " + label + " -> error " + code + ": " + message);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One second of a 440 Hz tone as 50 CBR packets of 40 bytes.
     */
    private static File tone(File file) throws Exception {
        // 16 kHz mono; at a 16000 bit/s constant bitrate each 320-sample (20 ms) frame packs to
        // 16000 × 0.02 / 8 = 40 bytes, and 50 frames make one second.
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        encoder.setBitrate(16000);
        encoder.setUseVBR(false);
        short[] pcm = new short[320];
        // 1275 bytes is the largest packet Opus can produce.
        byte[] packet = new byte[1275];
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int frame = 0; frame < 50; frame++) {
                for (int i = 0; i < pcm.length; i++) {
                    // The sample index runs across frames, so the sine keeps its phase from one
                    // packet to the next; 8000 keeps the amplitude well inside the 16-bit range.
                    pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * 320 + i) / 16000.0));
                }
                // Only the byte count encode returns is written, so the file is the packets back
                // to back.
                out.write(packet, 0, encoder.encode(pcm, 0, 320, packet, 0, packet.length));
            }
        }
        return file;
    }
}

/*
 * Stand-in for the NFC tag of a Nemo logger, presented to the phone under Robolectric: either an
 * ISO 15693 tag (NfcV) answering "read multiple blocks", or an NDEF tag whose first record is a
 * Text record. Both hold the memory image defined at the top of src/main/cpp/native-lib/tag.c,
 * built from a simulated logger: its serial and name and one campaign (variables sampled every
 * period seconds from a start time). The tag answers as the phone's tag service (android.nfc.INfcTag)
 * does, so the framework's own NfcV and Ndef classes talk to it; ShadowNfcAdapter delivers it to
 * the reader mode callback.
 */
package com.quatalin.standin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class LoggerTag {

    /** Memory of the ISO 15693 tag: 2048 blocks of 4 bytes (64 kbit). */
    static final int CAPACITY = 8192;

    final String serial, name;
    final long start;
    final int period, samples;
    final List<double[]> variables = new ArrayList<>(); // nameCode, unitCode, base, amplitude
    /** Reads the tag answers before it leaves the field; every read after that finds it gone. */
    private int readsInField = Integer.MAX_VALUE;

    /** A logger whose campaign holds samples values per variable, the first at start (s), then every period s. */
    public LoggerTag(String serial, String name, long start, int period, int samples) {
        this.serial = serial;
        this.name = name;
        this.start = start;
        this.period = period;
        this.samples = samples;
    }

    /** Adds a variable measuring base + amplitude * sin(daily phase), raw as the logger gives it (CO2 in tenths). */
    public LoggerTag variable(int nameCode, int unitCode, double base, double amplitude) {
        variables.add(new double[] {nameCode, unitCode, base, amplitude});
        return this;
    }

    /** The raw value of variable i at sample k, to 0.1. */
    public double value(int i, int k) {
        double[] v = variables.get(i);
        double phase = 2 * Math.PI * ((start + (long) k * period) % 86400) / 86400.0;
        return Math.round((v[2] + v[3] * Math.sin(phase)) * 10) / 10.0;
    }

    /** The tag leaves the field after that many reads. */
    public LoggerTag setReadsInField(int reads) {
        readsInField = reads;
        return this;
    }

    /** The memory image of tag.c; the data flag is set when the logger recorded a campaign. */
    public byte[] image() {
        int n = variables.size();
        ByteBuffer b = ByteBuffer.allocate(50 + 2 * n + 4 * n * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put(Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 20));
        b.putInt(b.capacity()).put((byte) (n > 0 && samples > 0 ? 1 : 0)).put((byte) n);
        b.put(Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 16));
        b.putInt((int) start).putShort((short) period).putShort((short) samples);
        for (double[] v : variables)
            b.put((byte) v[0]).put((byte) v[1]);
        for (int k = 0; k < samples; k++)
            for (int i = 0; i < n; i++)
                b.putInt((int) Math.round(value(i, k) * 100));
        return b.array();
    }

    /** The logger's tag as an ISO 15693 tag. */
    public Tag nfcV() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        return tag(TagTechnology.NFC_V, extras, null);
    }

    /** The logger's tag as an NDEF tag: a Text record ("en") whose text is the image. */
    public Tag ndef() {
        byte[] image = image();
        byte[] payload = new byte[3 + image.length];
        payload[0] = 2;
        payload[1] = 'e';
        payload[2] = 'n';
        System.arraycopy(image, 0, payload, 3, image.length);
        NdefMessage message = new NdefMessage(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
        Bundle extras = new Bundle();
        extras.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, CAPACITY);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        return tag(TagTechnology.NDEF, extras, message);
    }

    private Tag tag(int tech, Bundle extras, NdefMessage message) {
        byte[] memory = Arrays.copyOf(image(), CAPACITY);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            if (readsInField-- <= 0)
                                return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(memory, (byte[]) args[1]));
                        case "ndefRead":
                            return message;
                        case "isNdef":
                            return message != null;
                        case "isTagUpToDate":
                        case "isPresent":
                            return true;
                        default: // timeouts and the like: success
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        byte[] uid = {(byte) 0xE0, 2, 0, 0, 0, 0, 0, (byte) serial.hashCode()};
        Tag tag = new Tag(uid, new int[] {tech}, new Bundle[] {extras}, 1, 0, service);
        // Robolectric's ShadowBasicTagTechnology.connect() only flags the technology object, while
        // transceive and getNdefMessage check the tag's connected technology: set it once here.
        tag.setConnectedTechnology(tech);
        return tag;
    }

    /**
     * ISO 15693 reply to a request [flags, command, ...]: "read multiple blocks" (0x23) with the block
     * address on 2 bytes when the protocol extension flag (0x08) is set, else on 1, and the block
     * count minus one; answer [0x00, blocks...], or an error [0x01, code].
     */
    static byte[] answer(byte[] memory, byte[] request) {
        boolean wide = request.length > 0 && (request[0] & 0x08) != 0;
        if (request.length < (wide ? 5 : 4) || request[1] != 0x23)
            return new byte[] {1, 0x01};
        int first = (request[2] & 0xFF) | (wide ? (request[3] & 0xFF) << 8 : 0);
        int count = (request[wide ? 4 : 3] & 0xFF) + 1;
        if ((first + count) * 4 > memory.length)
            return new byte[] {1, 0x10};
        byte[] reply = new byte[1 + 4 * count];
        System.arraycopy(memory, 4 * first, reply, 1, 4 * count);
        return reply;
    }

    /** Gives the phone NFC (hardware and feature): the app's reader mode then takes tags. */
    public static void enableNfc() {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Holds the tag to the phone: the reader mode callback gets it on a thread of its own, as Android does. */
    public static void present(Activity activity, Tag tag) {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        new Thread(() -> adapter.dispatchTagDiscovered(tag)).start();
    }
}

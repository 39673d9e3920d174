/*
 * Stand-in for a Nemo data logger with its Tio Bluetooth LE module, which no machine here has. Under
 * Robolectric's Bluetooth shadows it advertises to the app's scans under a "NEMo..." name, serves
 * the Tio GATT service (UUIDHelper.TIO_SERVICE_UUID and the characteristics TioDeviceType names)
 * with its credits handshake, acknowledges each command packet {0xA9, k + 1, 0} and answers each
 * command frame (src/main/cpp/nemo_frame.h, payloads at the top of src/main/cpp/native-lib/nemocom.c)
 * in 0x9A blocks, from a simulated logger: serial, name, variables, battery, mode, monitor rate,
 * live values that change with time, and stored campaigns laid out in its memory.
 * Everything it does runs on the main looper, as the tests and the start command idle it.
 */
package com.quatalin.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quatalin.bluetoothcom.BluetoothLeService;
import com.quatalin.bluetoothcom.helper.UUIDHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BtLogger {

    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final UUID RX = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID TX = UUID.fromString("00000002-0000-1000-8000-008025000000");
    private static final UUID RX_CREDITS = UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID TX_CREDITS = UUID.fromString("00000004-0000-1000-8000-008025000000");

    /** Variables: temperature (°C), humidity (%), CO2 (ppm), as Enum_VariableName and Enum_VariableType codes. */
    static final int[][] VARS = {{84, 4}, {72, 3}, {67, 11}};
    private static final double[] BASE = {21.5, 45, 450}, SWING = {1.5, 8, 120};
    /** Campaign records every 10 min; a campaign-info page holds at most 4 campaigns. */
    private static final int CAMPAIGN_RATE = 600, PAGE = 4, MEMORY_SIZE = 65536, FIRST_ADDRESS = 256;

    public final String name;
    public final long serial;
    public final int monitorRate = 1;
    public int battery = 87;
    public int mode = 2;
    /** While set, it answers data reads with an error frame, as a logger whose memory fails. */
    public boolean failingReads;
    /** Per stored campaign (index from 1): {measures, start time, start address, end address}. */
    public final List<long[]> campaigns = new ArrayList<>();
    private final byte[] memory = new byte[MEMORY_SIZE];
    private int used = FIRST_ADDRESS;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private boolean present;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx, txCredits;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int paquets;

    /** A logger holding `campaigns` campaigns, the last one ended an hour ago. */
    public BtLogger(String name, long serial, int campaigns) {
        this.name = name;
        this.serial = serial;
        long end = System.currentTimeMillis() / 1000 / CAMPAIGN_RATE * CAMPAIGN_RATE - 3600;
        for (int k = campaigns; k >= 1; k--) {
            int n = 24 + 12 * k;
            store(end - 10L * 86400 * k - (long) (n - 1) * CAMPAIGN_RATE, n);
        }
    }

    /** Variable i's value at time t (s): slow waves around its base level. */
    static double value(int i, long t) {
        return BASE[i] + SWING[i] * Math.sin(t / 120.0 + i) + SWING[i] / 4 * Math.sin(t / 7.0);
    }

    private static int hundredths(int i, long t) {
        return (int) Math.round(value(i, t) * 100);
    }

    /** Records a campaign of n measures from start into memory, as nemocom.c describes it. */
    private void store(long start, int n) {
        ByteBuffer b = ByteBuffer.wrap(memory, used, MEMORY_SIZE - used).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt((int) start).putInt(CAMPAIGN_RATE).put((byte) VARS.length);
        for (int[] v : VARS)
            b.put((byte) v[0]).put((byte) v[1]);
        b.putInt(n);
        for (int k = 0; k < n; k++)
            for (int i = 0; i < VARS.length; i++)
                b.putInt(hundredths(i, start + (long) k * CAMPAIGN_RATE));
        campaigns.add(new long[]{n, start, used, b.position()});
        used = b.position();
    }

    // ---- Bluetooth ----

    /**
     * Puts the logger in reach of the app and starts advertising: the phone's Bluetooth LE on, and the app's
     * BluetoothLeService bindable (Robolectric creates no bound service by itself).
     */
    public BtLogger register() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, BluetoothLeService.class), service.onBind(null));
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        present = true;
        advertise();
        return this;
    }

    /** Every 100 ms while in reach and not connected, each running scan sees the logger. */
    private void advertise() {
        if (!present)
            return;
        if (gatt == null && adapter.getBluetoothLeScanner() != null)
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
                scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        main.postDelayed(this::advertise, 100);
    }

    /**
     * The logger goes out of reach: it advertises no more, and the link drops as soon as it has sent
     * its next answer, so that answer is still on its way to the app when the link goes.
     */
    public void goAway() {
        present = false;
    }

    /** The app's connectGatt: the Tio service, then the link comes up. */
    private void connected(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(UUIDHelper.TIO_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = characteristic(service, RX, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        tx = characteristic(service, TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, RX_CREDITS, BluetoothGattCharacteristic.PROPERTY_WRITE);
        txCredits = characteristic(service, TX_CREDITS, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{tx, txCredits})
            c.addDescriptor(new BluetoothGattDescriptor(UUIDHelper.CCC_BITS_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        shadow.allowCharacteristicNotification(txCredits);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // indications of credits on: grant 32 credits
                if (d.getCharacteristic() == txCredits)
                    main.post(() -> push(txCredits, new byte[]{32}));
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(RX)) {
                    byte[] paquet = c.getValue().clone();
                    main.post(() -> receive(paquet));
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        gatt = newGatt;
        received.reset();
        main.post(() -> shadow.notifyConnection(ADDRESS));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, 0);
        service.addCharacteristic(c);
        return c;
    }

    private void push(BluetoothGattCharacteristic c, byte[] value) {
        if (gatt == null)
            return;
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    /**
     * A 20-byte paquet from the app: a wake-up {0xFF}, the app's own ack {0xA9, ...}, or a paquet of a
     * command, whose 0x9A block headers (one each 120 bytes) are dropped; each command paquet is acked.
     */
    private void receive(byte[] paquet) {
        if (received.size() == 0 && paquet[0] != (byte) 0x9A)
            return;
        if (received.size() == 0)
            paquets = 0;
        received.write(paquet, 0, paquet.length);
        push(tx, Arrays.copyOf(new byte[]{(byte) 0xA9, (byte) ++paquets, 0}, 20));
        byte[] stream = received.toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0; i < stream.length; i++)
            if (i % 120 >= 2)
                frame.write(stream[i]);
        byte[] f = frame.toByteArray();
        if (f.length >= 3 && f.length >= (f[2] & 0xFF)) {
            received.reset();
            f = Arrays.copyOf(f, f[2] & 0xFF);
            if (f[0] == (byte) 0xFA && crc(f, f.length - 2) == ((f[f.length - 2] & 0xFF) | (f[f.length - 1] & 0xFF) << 8))
                reply(f[1], f[3] & 0xFF, ByteBuffer.wrap(f, 4, f.length - 6).slice().order(ByteOrder.LITTLE_ENDIAN));
        }
    }

    /** Sends the frame in 0x9A blocks of 118 frame bytes, cut in 20-byte notifications. */
    private void send(byte[] frame) {
        for (int block = 0; block * 118 < frame.length; block++) {
            byte[] data = new byte[2 + Math.min(118, frame.length - block * 118)];
            data[0] = (byte) 0x9A;
            data[1] = (byte) (block + 1);
            System.arraycopy(frame, block * 118, data, 2, data.length - 2);
            for (int i = 0; i < data.length; i += 20)
                push(tx, Arrays.copyOfRange(data, i, i + 20));
        }
        if (!present && gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
            gatt = null;
        }
    }

    // ---- the logger's answers ----

    static int crc(byte[] f, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (f[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    /** Answers the command id with the counter c: its reply frame, or an error frame (not implemented). */
    private void reply(byte c, int id, ByteBuffer in) {
        ByteBuffer out = ByteBuffer.allocate(249).order(ByteOrder.LITTLE_ENDIAN);
        long now = System.currentTimeMillis() / 1000;
        switch (id) {
            case 13: // GET_STATUS
                out.put((byte) mode).put((byte) battery);
                break;
            case 3: // READ_PARAM
                out.putInt((int) serial).put((byte) VARS.length).putInt(CAMPAIGN_RATE).putShort((short) monitorRate)
                        .put(name.getBytes(StandardCharsets.UTF_8)).put((byte) 0);
                break;
            case 63: // READ_PARAM_VARTYPE
                for (int i = 0, n = Math.min(in.get() & 0xFF, VARS.length); i < n; i++)
                    out.put((byte) VARS[i][0]).put((byte) VARS[i][1]);
                break;
            case 73: // READ_PARAM_CALIB: no correction
                out.put(in.get()).putInt(0).putShort((short) 1000);
                break;
            case 17: { // GET_VALUES: the last 20 monitor points
                long last = now / monitorRate * monitorRate;
                out.putInt((int) last).putShort((short) monitorRate).put((byte) VARS.length).put((byte) 20);
                for (int k = 19; k >= 0; k--)
                    for (int i = 0; i < VARS.length; i++)
                        out.putInt(hundredths(i, last - (long) k * monitorRate));
                break;
            }
            case 12: // GET_VALUE
                out.putInt((int) now);
                for (int i = 0; i < VARS.length; i++)
                    out.putInt(hundredths(i, now));
                break;
            case 7: { // GET_DATA_HEADER
                long measures = 0;
                for (long[] camp : campaigns)
                    measures += camp[0];
                out.putShort((short) campaigns.size()).putInt((int) measures).putInt(MEMORY_SIZE - FIRST_ADDRESS)
                        .putInt(MEMORY_SIZE - used).putInt(MEMORY_SIZE).putInt(MEMORY_SIZE - used);
                break;
            }
            case 23: { // GET_CAMP_INFO
                int first = in.getShort() & 0xFFFF, last = Math.min(campaigns.size(), first + PAGE - 1);
                if (first < 1 || first > last) {
                    error(c, id);
                    return;
                }
                out.put((byte) (last - first + 1));
                for (int k = first; k <= last; k++) {
                    long[] camp = campaigns.get(k - 1);
                    out.putShort((short) k).putInt((int) camp[0]).putInt((int) camp[1])
                            .putInt((int) (camp[1] + (camp[0] - 1) * CAMPAIGN_RATE)).putInt((int) camp[2]).putInt((int) camp[3]);
                }
                break;
            }
            case 8: { // READ_DATA
                int address = in.getInt();
                if (address < 0 || address >= MEMORY_SIZE) {
                    error(c, id);
                    return;
                }
                out.putInt(address).put(memory, address, Math.min(223, MEMORY_SIZE - address));
                break;
            }
            default:
                error(c, id);
                return;
        }
        if (id == 8 && failingReads) {
            error(c, id);
            return;
        }
        send(frame(c, id, Arrays.copyOf(out.array(), out.position())));
    }

    private void error(byte c, int id) {
        send(frame(c, id | 0x80, new byte[]{10}));
    }

    public static byte[] frame(byte c, int id, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFA;
        f[1] = c;
        f[2] = (byte) f.length;
        f[3] = (byte) id;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = crc(f, f.length - 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }
}

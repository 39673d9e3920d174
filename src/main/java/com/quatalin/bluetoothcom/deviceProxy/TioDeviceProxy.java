package com.quatalin.bluetoothcom.deviceProxy;

import com.quatalin.bluetoothcom.command.Command;
import com.quatalin.bluetoothcom.command.CommandHistory;
import com.quatalin.bluetoothcom.helper.ConfigurationApp;
import com.quatalin.bluetoothcom.message.Acknowledgment;
import com.quatalin.bluetoothcom.message.MessageStatus;
import com.quatalin.bluetoothcom.message.ReceivingMessageInterface;
import com.quatalin.bluetoothcom.message.SendingMessageInterface;
import com.quatalin.bluetoothcom.message.TioReceivingMessage;
import com.quatalin.bluetoothcom.message.TioSendingMessage;
import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * File representing a template for BTDeviceProxy interface. Its state is shared by the timer
 * threads and the thread delivering the received data, so the methods using it hold the proxy's lock.
 */
public abstract class TioDeviceProxy implements BTDeviceProxy {
    private static final String TAG = TioDeviceProxy.class.getSimpleName();

    /** Period of time in ms between 2 keepAlive for general timer */
    protected static final long NEXT_INTERVAL = 500;

    /** Delay in ms before checking the acknowledgement of a sent paquet */
    protected static final long NEXT_INTERVAL_ACKNOWLEDGMENT = 300;

    // Time in ms to wait for an acknowledgement after sending a paquet.
    // If no acknowledgement : the paquet is sent again
    protected static final long ACKNOWLEDGMENT_TIMEOUT = 5;

    //Number of try previous a command to lying in failed states.
    protected final static int MAX_TRYING = 1;

    /** Default date for keepAlive after first command */
    protected Timer nextTimer = null;

    /**
     * Timer checking the acknowledgement after a paquet has been sent
     */
    protected Timer ackTimer = null;

    /** This value is true if the device should be 'woken up' before sending */
    private boolean shouldWakeUp = true;

    /** This private value is the last time which a command was sended */
    private long lastCommandSendedTime = System.currentTimeMillis();

    /** Command counter */
    private char counter = 0;

    //current operation
    protected Command currentCommand = null;

    /** Command queue */
    private CommandHistory cmdQueue = new CommandHistory();

    /** The sending Message handled by the proxy */
    private SendingMessageInterface currentSending = null;

    /** Number of times a command was requeued after a lost acknowledgement */
    private int ackRetry;

    /** The receiving Message handled by the proxy */
    protected ReceivingMessageInterface currentReceiving = null;

    /** The Bluetooth Device delegate handled by the proxy */
    protected BTDeviceProxyDelegate delegate;

    /** Bluetooth Wake Up message */
    protected static final byte[] WAKE_UP_MSG = { (byte) 0xFF };

    /**
     * Timers are not started here; the first sendBtCommand starts the keep-alive timer.
     */
    public TioDeviceProxy(BTDeviceProxyDelegate delegate) {
        this.delegate = delegate;
    }

    /** Command counter getter */
    public char getCounter() {
        return counter;
    }

    /** Getter on the number of command in queue */
    public int getCmdQueueNb() {
        return cmdQueue.commandNb();
    }

    /** Getter on the last command sended time */
    public long getLastCommandSendedTime() {
        return lastCommandSendedTime;
    }

    /**
     * Runs keepAlive every NEXT_INTERVAL ms, first after 500 ms. Each call creates a new Timer, so
     * callers start it only while nextTimer is null. Returns false if scheduling throws.
     */
    @Override
    public boolean startTimers() {
        nextTimer = new Timer();

        TimerTask tt = new TimerTask() {
            public void run() {
                keepAlive();
            }
        };

        try {
            nextTimer.scheduleAtFixedRate(tt, NEXT_INTERVAL, NEXT_INTERVAL);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Acknowledgment timer starting
     * @return return true if the timer started correctly
     */
    protected boolean startAcknowledgementTimer() {
        // The ack check is one-shot. Each sent packet schedules its own task, and ackLoop runs
        // once, NEXT_INTERVAL_ACKNOWLEDGMENT (300 ms) after the send.
        if (ackTimer == null) {
            ackTimer = new Timer();
        }

        TimerTask tt = new TimerTask() {
            public void run() {
                ackLoop();
            }
        };

        // Scheduling on a Timer that has already been cancelled throws IllegalStateException,
        // which is returned as false.
        try {
            ackTimer.schedule(tt, NEXT_INTERVAL_ACKNOWLEDGMENT);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public synchronized void stopTimers() {
        stopGeneralTimer();

        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer.purge();
            ackTimer = null;
        }
    }

    private void stopGeneralTimer() {
        if (nextTimer != null) {
            nextTimer.cancel();
            nextTimer.purge();
            nextTimer = null;
        }
    }

    /**
     * Null commands are ignored. The counter is advanced before it is stamped, so the first
     * command carries 1.
     */
    @Override
    public synchronized void sendBtCommand(Command cmd) {
        if (cmd == null)
            return;

        increaseCounter();

        cmd.setCounter(counter);

        addCommandAndNextOp(cmd);
    }

    /**
     * The counter runs from 1 to 0x80 and wraps to 1, never back to 0. For example 0x7F becomes
     * 0x80, then 0x80 becomes 1.
     */
    private void increaseCounter() {
        //check if the counter is to big and reset it
        if (counter == 0x80)
            counter = 1;
        else
            counter++;
    }

    /**
     * Add the command in the command history
     * If the service hasn't already a started operation, try to send the cmd
     * @param cmd the command to send to the bluetooth module
     */
    private void addCommandAndNextOp(Command cmd) {
        // The keep-alive timer starts lazily, on the first command and on the first command after
        // stopTimers.
        if (nextTimer == null) {
            startTimers();
        }

        // Queue the command unless it is the current one
        if (currentCommand == null || !currentCommand.equals(cmd)) {
            cmdQueue.addCommand(cmd);
        }

        // Only an idle proxy sends at once. Otherwise the queued command waits until keepAlive or
        // the end of the current exchange calls nextOp.
        if (currentCommand == null) {
            nextOp();
        }
    }

    /**
     * The next operation
     */
    private void nextOp() {
        byte[] header;

        // Only one command is in flight: a command is dequeued only while currentCommand is null.
        if (currentCommand == null && cmdQueue.commandNb() > 0) {
            currentCommand = cmdQueue.getFirstCommandAndDelete();

            if (currentCommand != null) {
                header = currentCommand.getCommandHeader();

                // Without a header nothing is sent: the command stays current until keepAlive's
                // timeouts requeue it and then report deviceError.
                if (header == null) {
                    nextOp();
                    return;
                }

                // Wake up and wait test
                if (shouldWakeUp) {
                    // When a wake-up is due, the single WAKE_UP_MSG byte goes first and the header
                    // follows 6 ms later on a separate timer thread, which ends once it has sent.
                    // Later commands skip the wake-up until a timeout sets shouldWakeUp again.
                    delegate.getBtService().send(ByteBuffer.wrap(WAKE_UP_MSG));
                    shouldWakeUp = false;
                    final byte[] finalHeader = header;
                    final Timer wakeUpTimer = new Timer();

                    TimerTask tt = new TimerTask() {
                        public void run() {
                            beginToSend(finalHeader);
                            wakeUpTimer.cancel();
                        }
                    };

                    wakeUpTimer.schedule(tt, 6);
                } else {
                    beginToSend(header);
                }
            }
        }
    }

    /**
     * This is a loop, that can check all states of the proxy
     */
    public synchronized void keepAlive() {
        // Runs on the keep-alive timer thread every 500 ms. The timeout is measured from
        // lastCommandSendedTime, which beginToSend sets.
        final long currentTime = System.currentTimeMillis();

        long time = (currentTime - lastCommandSendedTime);

        // If the current command has not been answered within its timeout
        if (currentCommand != null && time >= (currentCommand.getTimeout())) {
            // Too much try revert to failed
            if (currentCommand.getTrying() < MAX_TRYING) {
                // With MAX_TRYING = 1 a timed-out command is requeued once: trying goes from 0 to
                // 1 and it is sent again. A second timeout, with trying at 1, reports deviceError
                // instead.
                currentCommand.setTrying(currentCommand.getTrying() + 1);
                cmdQueue.addCommand(currentCommand);
            } else {
                // Current state/operation is over/failed
                if (this.delegate != null) {
                    this.delegate.deviceError(currentCommand.getCmId());
                }
            }

            // After a timeout the device is woken again before the next command.
            shouldWakeUp = true;

            currentReceiving = null;

            // Current command is over/failed
            currentCommand = null;
        }

        // Continue to pick up command from the queue
        if (currentCommand == null && cmdQueue.commandNb() > 0)
            nextOp();
    }

    /**
     * Resets the timeout clock used by keepAlive once per message, not once per packet.
     */
    private synchronized void beginToSend(final byte[] header) {
        currentSending = new TioSendingMessage(header);
        lastCommandSendedTime = System.currentTimeMillis();

        // First paquet sending
        if (currentSending != null) {
            sendPaquet();
        }
    }

    /**
     * Try to send the current packet / used for a normal send or a resend (resend for first packet)
     */
    private void sendPaquet() {
        // Returns without starting the ack timer when there is no message, no packet or no
        // service.
        if (currentSending == null || delegate == null || delegate.getBtService() == null) return;

        ByteBuffer currentPaquet = currentSending.getCurrentPaquet();

        if (currentPaquet == null) return;

        delegate.getBtService().send(currentPaquet);

        startAcknowledgementTimer();
    }

    /**
     * Loop for ckeck an acknowledgement
     */
    private synchronized void ackLoop() {
        // Runs once per sent packet. While the packet retry count is 0 the packet is resent once;
        // otherwise the whole message is dropped. A packet received meanwhile has ended the check.
        if (currentSending != null && ackTimer != null) {
            ackTimer.cancel();
            ConfigurationApp.myLogD(TAG, String.format("ackLoop : currentSending = %s", currentSending.toString()));

            long delai = System.currentTimeMillis() - currentSending.getPaquetTime();
            ConfigurationApp.myLogD(TAG, String.format("delai : %d", delai));

            if (delai > ACKNOWLEDGMENT_TIMEOUT && currentSending.getRetry() < 1) {
                // Resend the paquet (try parameter inside)
                ConfigurationApp.myLogD(TAG, String.format("Relance du paquet, tentative %d", currentSending.getRetry()));
                currentSending.setRetry(currentSending.getRetry() + 1);
                // The cancelled timer is dropped, so the resent packet gets its own check.
                ackTimer = null;
                sendPaquet();
            } else {
                // Unknown error > kill the current sending message
                ConfigurationApp.myLogD(TAG, String.format("Message perdu (retry #%d) : on supprime le message", ackRetry));
                currentSending = null;
                currentReceiving = null;

                ackTimer.cancel();
                ackTimer.purge();
                ackTimer = null;

                // ackRetry allows one requeue of the command after a lost message. The next loss
                // reports deviceError and resets the count to 0.
                if (ackRetry < 1) {
                    ackRetry += 1;
                    cmdQueue.addCommand(currentCommand);
                } else {
                    ackRetry = 0;
                    if (this.delegate != null && currentCommand != null) {
                        this.delegate.deviceError(currentCommand.getCmId());
                    }
                }
                currentCommand = null;
            }
        }
    }

    @Override
    public synchronized void processDataReceived(byte[] data) {
        // Only 20-byte BLE packets are handled; any other length is dropped without touching the
        // timers or state.
        if (data.length != 20) {
            return;
        }

        // End timer; the next packet sent starts a new one
        if (ackTimer != null) {
            ackTimer.cancel();
            ackTimer.purge();
            ackTimer = null;
        }

        // The second argument tells the new message whether an outgoing message is in progress.
        if (currentReceiving == null || currentReceiving.isDataOutDated()) {
            // The paquet is out dated or it's does not has a current message 
            // Set a new message with the bluetooth paquet received  
            currentReceiving = new TioReceivingMessage(data, (currentSending != null));
        } else {
            // Add the newest paquet to the current message 
            currentReceiving.addData(data);
        }

        // An acknowledgment closes the receiving message at once and is never passed to
        // analyseMessage.
        if (currentReceiving.getStatus() == MessageStatus.MESSAGE_ACKNOWLEDGMENT) {
                ConfigurationApp.myLogD(TAG, "Message is an acknowledgment");
            // Send the acknowledgement to current sending message
            Acknowledgment ack = currentReceiving.getCurrentAcknowledgment();

            // End of the message
            currentReceiving = null;

                ConfigurationApp.myLogD(TAG, "counter :  " + (int) ack.getCounter() + " " + currentSending.getCurrentCounter());

            // Check if the counter of the ack follows the currently sent packet
            if (ack.getCounter() == currentSending.getCurrentCounter() + 1) {
                // Is packet sent correctly ?
                if (!ack.isOK()) {
                    // Probably incomplete packet. Relaunch counter nb : counter
                    currentSending.setRetry(0);
                    // A negative ack resends the same packet with its retry count reset, so
                    // ackLoop again allows one resend.
                    sendPaquet();
                } else {
                    // Packet send correctly
                    ConfigurationApp.myLogD(TAG, "last " + currentSending.isLastPaquet());

                    // Is it the last paquet ?
                    if (currentSending.isLastPaquet()) {
                        // The command stays current after the last packet and waits for the
                        // device's reply message.
                        currentSending = null;
                        ConfigurationApp.myLogD(TAG, "All message sended with success");
                    } else {
                        // Try to send the next packet
                        currentSending.setRetry(0);
                        currentSending.next();
                        sendPaquet();
                    }
                }
            }
        } else {
            MessageStatus status = currentReceiving.getStatus();
            switch (status) {
                case MESSAGE_ERROR:
                    // Known error message
                    ConfigurationApp.myLogD(TAG, "receiving message known error");
                    // Analyse error
                    analyseError();
                    break;
                case MESSAGE_COMPLETE:
                    // Complete
                    ConfigurationApp.myLogD(TAG, "receiving message complete");
                    // Analyse message
                    analyseMessage();
                    break;
                case MESSAGE_OVERLOADED:
                    // Too long
                    ConfigurationApp.myLogE(TAG, "receiving message is overloaded");
                    break;
                case MESSAGE_CORRUPTED_DATA:
                    // Damaged
                    ConfigurationApp.myLogE(TAG, "receiving message has corrupted data");
                    if (delegate != null && currentCommand != null) {
                        this.delegate.deviceError(currentCommand.getCmId());
                    }
                    break;
                // An incomplete message keeps currentReceiving and the current command, and nextOp
                // is not called.
                case MESSAGE_INCOMPLETE:
                    // waiting for more paquets
                    return;
                default:
                    // "Error" type
                    ConfigurationApp.myLogE(TAG, "receiving message error");
                    break;
            }
            //analyse message is complete and can now be removed from the receive queue
            if (status != MessageStatus.MESSAGE_COMPLETE) {
                // Any status other than complete ends the command here. After a complete message
                // currentCommand stays set, so the nextOp call below sends nothing until it is
                // cleared elsewhere or keepAlive times it out.
                currentCommand = null;
            }

            currentReceiving = null;

            // Next Operation wating
            nextOp();
        }
    }

    /**
     * Does nothing when no command is current. The native analyser receives the current command's
     * counter.
     */
    private void analyseError() {
        byte[] msgData = currentReceiving.getCurrentData();

        if (this.currentCommand != null) {
            ArrayList<String> ret = NativeWrappers.CandComm_analyseMessage(msgData, this.currentCommand.getCounter());
            if (ret != null && !ret.isEmpty()) {
                try {
                    Integer.parseInt(ret.get(0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The command failed: the screen hears it, as for a damaged message
            if (this.delegate != null) {
                this.delegate.deviceError(this.currentCommand.getCmId());
            }
        }
    }

    //analyse message trame. Method must be overridden. 
    public abstract void analyseMessage();

    /**
     * Stops both timers and drops the queue and the in-flight state. The counter, ackRetry and
     * shouldWakeUp keep their values.
     */
    @Override
    public synchronized void abandon() {
        stopTimers();

        currentCommand = null;
        currentReceiving = null;
        currentSending = null;

        cmdQueue.clear();
    }
}

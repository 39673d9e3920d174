package com.quatalin.bluetoothcom.deviceProxy;

import com.quatalin.bluetoothcom.command.Command;
import com.quatalin.bluetoothcom.command.CommandHistory;
import com.quatalin.bluetoothcom.helper.ConfigurationApp;
import com.quatalin.bluetoothcom.message.Acknowledgment;
import com.quatalin.bluetoothcom.message.MessageStatus;
import com.quatalin.bluetoothcom.message.RFDuinoReceivingMessage;
import com.quatalin.bluetoothcom.message.RFDuinoSendingMessage;
import com.quatalin.bluetoothcom.message.ReceivingMessageInterface;
import com.quatalin.bluetoothcom.message.SendingMessageInterface;
import com.quatalin.bluetoothcom.nativeWrapper.NativeWrappers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * RFDuino BTDevice Proxy classe générique pour la gestion de l'envoi, la
 * réception et le traitement d'une commande avec des appareils RFDuino
 * compatible.
 * 
 * L'état est partagé par les threads des timers et celui qui livre les données reçues : les
 * méthodes qui l'utilisent prennent le verrou du proxy.
 */
public abstract class RFDuinoDeviceProxy implements BTDeviceProxy {

  private static final String TAG = "RFDuinoDeviceProxy";

  protected static final int MAX_TRYING = 3;

  protected static final long NEXT_INTERVAL = 5 * 1000;

  protected static final long NEXT_INTERVAL_ACKNOWLEDGMENT = NEXT_INTERVAL / 50;

  protected static final long ACKNOWLEDGMENT_TIMEOUT = NEXT_INTERVAL / 1000;

  protected Timer nextTimer = null;

  protected Timer ackTimer = null;

  private long lastCommandSendedTime = System.currentTimeMillis();

  // compteur incrémenté à chaue commande envoyée
  private char counter = 0;

  protected Command currentCommand = null;

  private CommandHistory cmdQueue = new CommandHistory();

  private SendingMessageInterface currentSending = null;

  protected ReceivingMessageInterface currentReceiving = null;

  protected BTDeviceProxyDelegate delegate;

  private int ackRetry;

  /**
   * Initialise une instance d'un appareil RFDuino *
   * 
   * @param delegate
   */
  public RFDuinoDeviceProxy(BTDeviceProxyDelegate delegate) {
    super();
    this.delegate = delegate;
  }

  public char getCounter() {
    return counter;
  }

  public int getCmdQueueNb() {
    return cmdQueue.commandNb();
  }

  public long getLastCommandSendedTime() {
    return lastCommandSendedTime;
  }

  @Override
  public boolean startTimers() {
    this.nextTimer = new Timer();

    TimerTask nextTimerRun = new TimerTask() {

      @Override
      public void run() {
        keepAlive();
      }
    };

    try {
      nextTimer.scheduleAtFixedRate(nextTimerRun, NEXT_INTERVAL, NEXT_INTERVAL);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  private boolean startAcknowledgementTimer() {
    if (ackTimer == null)
      ackTimer = new Timer();

    TimerTask ackTimerRun = new TimerTask() {

      @Override
      public void run() {
        ackLoop();
      }
    };

    try {
      ackTimer.schedule(ackTimerRun, NEXT_INTERVAL_ACKNOWLEDGMENT);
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
    if (nextTimer == null)
      return;

    nextTimer.cancel();

    nextTimer.purge();

    nextTimer = null;
  }

  @Override
  public synchronized void sendBtCommand(Command cmd) {
    if (cmd != null) {
      // incrémente le compteur
      increaseCounter();
      cmd.setCounter(counter);
      this.addCommandAndNextOp(cmd);
    }

  }

  /**
   * Incrémente le compteur
   */
  private void increaseCounter() {

    if (counter == 128) {
      counter = 1;
      return;
    }

    counter++;
  }

  /**
   * Ajouter une commande et faire suivre l'opération de tache avec le prochain.
   * Si la commande en cours n'existe pas, on appel nextOp
   * 
   * @param cmd
   */
  protected void addCommandAndNextOp(Command cmd) {

    if (nextTimer == null)
      startTimers();

    // check if command already sended
    if (currentCommand == null || !currentCommand.equals(cmd)) {
      cmdQueue.addCommand(cmd);
    }

    if (currentCommand == null) {
      ConfigurationApp.myLogD(TAG, "addCommandAndNextOp : currentCommand == null so nextOp()");
      nextOp();
    }
  }

  /**
   * Check et lance le prochain message à envoyer et le supprime de la file
   * d'attente.
   * <ul>
   * <li>Vérifie si la file d'attente existe</li>
   * <li>Vérifie si on a besoin d'envoyer une autre demande</li>
   * <li>Envoyer la nouvelle demande et initialise un timeout d'attente
   * d'acquittemant.</li>
   * </ul>
   */
  private void nextOp() {

    // nouvelle commande
    if (currentCommand == null && cmdQueue.commandNb() > 0) {

      ConfigurationApp.myLogD(TAG, cmdQueue.toString());

      currentCommand = cmdQueue.getFirstCommandAndDelete();
      if (currentCommand != null) {

        byte[] header = currentCommand.getCommandHeader();
        if (header != null) {
          beginToSend(header);
        }

      }
    }
  }

  private void beginToSend(byte[] header) {

    currentSending = new RFDuinoSendingMessage(header);

    // mise à jour du temps de dernière demande d'envoi

    this.lastCommandSendedTime = System.currentTimeMillis();

    if (currentSending == null)
      return;

    sendPaquet();
  }

  /**
   * Method de départ d'envoi d'un paquet
   */
  private void sendPaquet() {
    if (currentSending == null || delegate == null || delegate.getBtService() == null)
      return;

    delegate.getBtService().send(currentSending.getCurrentPaquet());

    startAcknowledgementTimer();

  }

  /**
   * Method appelée régulièrement au temps fixé NEXT_INTERVAL : envoi du
   * prochain paquet
   */
  public synchronized void keepAlive() {

    ConfigurationApp.myLogD(TAG, "loop...");

    long elapsedTime = System.currentTimeMillis() - lastCommandSendedTime;

    if (currentCommand != null) {

      ConfigurationApp.myLogD(TAG, String.format("-- %d s après dernière commande sur %d s max",
          elapsedTime / 1000, currentCommand.getTimeout()));

      // check command timeout
      if (elapsedTime >= currentCommand.getTimeout() * 1000) {

        ConfigurationApp.myLogD(TAG, String.format("Command %s : timeout (%d s)", currentCommand.getCmId(),
            currentCommand.getTimeout()));

        // true command timeout
        if (currentCommand.getTrying() < MAX_TRYING) {

          currentCommand.setTrying(currentCommand.getTrying() + 1);

          ConfigurationApp.myLogD(TAG, String.format("Command %s : retry send #%d", currentCommand.getCmId(),
              currentCommand.getTrying()));

          cmdQueue.addCommand(currentCommand);

        } else if (delegate != null) {
          delegate.deviceError(currentCommand.getCmId());
        }

        currentReceiving = null;
        currentCommand = null;

      }// end command timeout

    }

    if (currentCommand == null && cmdQueue.commandNb() > 0) {

      ConfigurationApp.myLogD(TAG, " -- send next");

      nextOp();
    }

  }

  /**
   * Method parcourue à chaque interruption de temps pour gérer le délai d'envoi
   * et d'attente d'acquittements.
   */
  private synchronized void ackLoop() {

    // un paquet reçu entre-temps a mis fin au contrôle
    if (currentSending == null || ackTimer == null)
      return;

    ackTimer.cancel();

    ConfigurationApp.myLogD(TAG, String.format("ackLoop : currentSending = %s", currentSending.toString()));

    long delai = System.currentTimeMillis() - currentSending.getPaquetTime();

    ConfigurationApp.myLogD(TAG, String.format("delai : %d", delai));

    if (delai > ACKNOWLEDGMENT_TIMEOUT && currentSending.getRetry() < 3) {

      ConfigurationApp.myLogD(TAG, String.format("Relance du paquet, tentative %d", currentSending.getRetry()));

      // retry msg send, contrôlé par un nouveau timer
      currentSending.setRetry(currentSending.getRetry() + 1);
      ackTimer = null;
      sendPaquet();

    } else {

      ConfigurationApp.myLogD(TAG, String.format("Message perdu (retry #%d) : on supprime le message", ackRetry));

      currentSending = null;
      currentReceiving = null;

      ackTimer.cancel();
      ackTimer.purge();
      ackTimer = null;

      // too msg retry send
      if (ackRetry < 3) {

        ackRetry++;

        // add command to queue
        cmdQueue.addCommand(currentCommand);

      } else {

        ackRetry = 0;

        if (delegate != null && currentCommand != null)
          delegate.deviceError(currentCommand.getCmId());
      }

      currentCommand = null;

    }
  }

  @Override
  public synchronized void processDataReceived(byte[] data) {

    if (ackTimer != null) {
      // stop msg send ack timer, the next paquet sent starts a new one
      ackTimer.cancel();
      ackTimer.purge();
      ackTimer = null;
    }

    if (currentReceiving != null && !currentReceiving.isDataOutDated())
      currentReceiving.addData(data);
    else
      currentReceiving = new RFDuinoReceivingMessage(data, currentSending != null);

    // traitement message acquittement
    if (currentReceiving.getStatus() == MessageStatus.MESSAGE_ACKNOWLEDGMENT) {

      ConfigurationApp.myLogD(TAG, "Message is an acknowledgment");

      Acknowledgment ack = currentReceiving.getCurrentAcknowledgment();
      currentReceiving = null;

      if (ack.getCounter() == currentSending.getCurrentCounter()) {

        if (!ack.isOK()) {
          // ack => retry send same msg
          currentSending.setRetry(0);
          sendPaquet();

        } else if (currentSending.isLastPaquet()) {
          currentSending = null;

          ConfigurationApp.myLogD(TAG, "All message sended with success");

        } else {
          currentSending.setRetry(0);
          currentSending.next();
          sendPaquet();
        }
      }

    } else {

      // no msg ack => retour de commande

      MessageStatus commandMessageStatus = currentReceiving.getStatus();

      if (commandMessageStatus == MessageStatus.MESSAGE_INCOMPLETE)
        return;

      switch (commandMessageStatus) {

      case MESSAGE_COMPLETE:
        ConfigurationApp.myLogD(TAG, "receiving message complete");
        analyseMessage();
        break;

      case MESSAGE_ERROR:
        ConfigurationApp.myLogD(TAG, "receiving message known error");
        analyseError();
        break;

      case MESSAGE_CORRUPTED_DATA:
        ConfigurationApp.myLogE(TAG, "receiving message has corrupted data");
        if (delegate != null && currentCommand != null) {
          delegate.deviceError(currentCommand.getCmId());
        }
        break;

      case MESSAGE_OVERLOADED:
        ConfigurationApp.myLogE(TAG, "receiving message is overloaded");
        if (delegate != null) {}
        break;

      default:
        ConfigurationApp.myLogE(TAG, "receiving message error");
        if (delegate != null) {}
      }

      if (commandMessageStatus != MessageStatus.MESSAGE_COMPLETE)
        currentCommand = null;

      currentReceiving = null;

      nextOp();
    }
  }

  /**
   * Method analysant le contenu d'un message erroné
   */
  private void analyseError() {

    byte[] receivedData = currentReceiving.getCurrentData();

    if (currentCommand == null)
      return;

    // analyse message
    ArrayList<String> resultat = NativeWrappers.CandComm_analyseMessage(receivedData, currentCommand.getCounter());

    if (resultat == null || resultat.isEmpty())
      return;

    try {
      Integer.parseInt(resultat.get(0));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }

    if (delegate != null) {
      delegate.deviceError(currentCommand.getCmId());
    }

  }

  /**
   * Method permettant d'analyser le message reçu complet
   */
  public abstract void analyseMessage();

  /**
   * Traitement de fermeture, nettoyage du proxy avant sa destruction
   */
  @Override
  public synchronized void abandon() {

    this.stopTimers();

    currentCommand = null;
    currentReceiving = null;
    currentSending = null;
    cmdQueue.clear();
  }

}

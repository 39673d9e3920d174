package com.quatalin.bluetoothcom.deviceProxy;

import com.quatalin.bluetoothcom.BluetoothLeService;

/**
 *
 * BTDeviceProxy delegate
 * 
 */
public interface BTDeviceProxyDelegate {

  /**
   * Retour opérateure réussie avec succès.
   */
  void retourCommand(int cm_id, Object data);

  /**
   * Retour opérateure échouée.
   */
  void retourError(int cm_id, int error_code);

  /**
   * Echec de l'envoi d'une commande.
   */
  void deviceError(int cm_id);

  BluetoothLeService getBtService();

}

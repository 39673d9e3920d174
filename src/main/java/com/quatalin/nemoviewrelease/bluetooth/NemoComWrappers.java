package com.quatalin.nemoviewrelease.bluetooth;

import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.JenneyGeneralConfig;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerDataHeader;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerValuesList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggerVarTypeList;
import com.quatalin.nemoviewrelease.bluetooth.dataWrapper.LoggersStatus;

/**
 * <h1>QuatalinApp</h1>
 * The NemoComWrappers program implements a link with native caller use to convert bluetooth message into analyse object.
 * <h2>Description</h2>
 * Contains static native methods converting bluetooth messages into specific objects used in this app, and instance native methods building the messages to send.
 */
@SuppressWarnings("ALL")
public class NemoComWrappers {

    /**
     * Initialise wrapper C++ et charge la lib JNI
     */
    static {
        // This block runs once, when the class is first initialised, so the library is loaded
        // before any native method here can be called, static or instance.
        System.loadLibrary("native-lib");
    }

    /**
     * Appelle la fonction de réinitilisation du téléchargement
     */
    public static native void resetDowload();

    /**
     * Appelle la fonction d'analyze d'un message contenant les paramètres généraux d'un Logger
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Les paramètres généraux dans un objet du type JenneyGeneralConfig
     */
    public static native JenneyGeneralConfig analyseMessageParam(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'un message contenant les paramètres Varitype d'un Logger
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @param nbrVarType nombre de variable
     * @return Les paramètres Varitype dans un objet du type LoggerVarTypeList
     */
    public static native LoggerVarTypeList analyseMessageParamVarType(byte[] message, char counterSendingCommand, long nbrVarType);

    /**
     * Appelle la fonction d'analyze d'un message contenant les paramètres Calib d'un Logger
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Si les paramètres Calib sont correct
     */
    public static native int analyseMessageParamCalib(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant les valeurs
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Les valeurs dans un objet du type LoggerValuesList
     */
    public static native LoggerValuesList analyseMessageValues(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message d'entête
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Les valeurs de l'entête dans un objet du type LoggerDataHeader
     */
    public static native LoggerDataHeader analyseMessageDataHeader(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant la valeur de début de la camp
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long contenant la position de départ et le nombre des bloques
     */
    public static native long[] analyseMessageReadStartCamp(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant les valeurs des varType
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long contenant les varType
     */
    public static native long[] analyseMessageReadVarType(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant les valeurs calib
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long contenant les valeurs calib
     */
    public static native long[] analyseMessageReadCalib(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant un des valeurs mesurers
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @param sizelistVarType taille de la liste de varType
     * @return Un tableau de long contenant la suite dens valeurs mesurers
     */
    public static native long[] analyseMessageReadMeasure(byte[] message, char counterSendingCommand, long sizelistVarType);

    /**
     * Appelle la fonction d'analyze d'une message contenant la suite de la valeur de la fin de la camp
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long contenant la suite de la valeur de la fin de la camp
     */
    public static native long[] analyseMessagereadEndCamp(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant le dasheur de données
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un long contenant le dasheur de données
     */
    public static native long analyseMessageReadData(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant s'erait informations de la camp en cours
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un objet contenant les informations de la camp
     */
    public static native Object analyseMessageCampInfo(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant la liste des données
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de double comprenant les valeurs
     */
    public static native double[] analyseMessageValue(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant le nombre de ligne des données
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long contenant le nombre de ligne de données
     */
    public static native long[] analyseMessageReadPageNum(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant un bloc de données
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un tableau de long comprenant les valeurs du bloc
     */
    public static native long[] analyseMessageReadDataBlock(byte[] message, char counterSendingCommand);

    /**
     * Appelle la fonction d'analyze d'une message contenant l'état d'activer des logers
     * @param message message à analyser
     * @param counterSendingCommand compteur de la commande
     * @return Un objet LoggersStatus contenant l'état d'activer des logers
     */
    public static native LoggersStatus analyseMessageStatus(byte[] message, char counterSendingCommand);

    /**
     * Récupère la taille d'un bloc de mesure
     * @return Une valeur de la taille d'un bloc de message
     */
    public static native int getMeasureBlockSize();

    /**
     * Appelle la fonction de paramètrer la création des résultats
     */
    public static native boolean createResult();


    /**
     * Appelle la fonction getStatus de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @return le message correspondant
     */
    public native byte[] getStatus(char counterSendingCommand);


    /**
     * Appelle la fonction readParam de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @return le message correspondant
     */
    public native byte[] readParam(char counterSendingCommand);

    /**
     * Appelle la fonction readParamVarType de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param i l'indice de la variable voulue
     * @return le message correspondant
     */
    public native byte[] readParamVarType(char counterSendingCommand, int i);

    /**
     * Appelle la fonction readParamCalib de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param i l'indice de la variable voulue
     * @return le message correspondant
     */
    public native byte[] readParamCalib(char counterSendingCommand, int i);

    /**
     * Appelle la fonction getValue de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @return le message correspondant
     */
    public native byte[] getValue(char counterSendingCommand);

    /**
     * Appelle la fonction getValues de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @return le message correspondant
     */
    public native byte[] getValues(char counterSendingCommand);

    /**
     * Appelle la fonction getDataHeader de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @return le message correspondant
     */
    public native byte[] getDataheader(char counterSendingCommand);

    /**
     * Appelle la fonction getPageNum de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du Buffer
     * @return le message correspondant
     */
    public native byte[] getPageNum(char counterSendingCommand, long sizeBuffer);

    /**
     * Appelle la fonction getDataBlock de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBufferMesure la taille du Buffer de mesure
     * @return le message correspondant
     */
    public native byte[] getDataBlock(char counterSendingCommand, long sizeBufferMesure);

    /**
     * Appelle la fonction getStartCamp de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commende en cours
     * @param sizeCommand la taille de la commende
     * @return le message correspondant
     */
    public native byte[] getStartCamp(char counterSendingCommand, long sizeCommand);

    /**
     * Appelle la fonction getReadDataVarType de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du buffer
     * @return le message correspondant
     */
    public native byte[] getReadDataVarType(char counterSendingCommand, long sizeBuffer);

    /**
     * Appelle la fonction getReadDataCalib de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du buffer
     * @return le message correspondant
     */
    public native byte[] getReadDataCalib(char counterSendingCommand, long sizeBuffer);

    /**
     * Appelle la fonction getReadDataMeasure de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBlockMesure la taille d'un bloc de mesure
     * @param i l'indice de la variable voulue
     * @return le message correspondant
     */
    public native byte[] getReadDataMeasure(char counterSendingCommand, long sizeBlockMesure, long i);

    /**
     * Appelle la fonction getReadDataEndCamp de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du buffer
     * @return le message correspondant
     */
    public native byte[] getReadDataEndCamp(char counterSendingCommand, long sizeBuffer);

    /**
     * Appelle la fonction getReadDataEvent de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du buffer
     * @return le message correspondant
     */
    public native byte[] getReadDataEvent(char counterSendingCommand, long sizeBuffer);

    /**
     * Appelle la fonction getReadData de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param sizeBuffer la taille du buffer
     * @return le message correspondant
     */
    public native byte[] getReadData(char counterSendingCommand ,long sizeBuffer);

    /**
     * Appelle la fonction getCampInfo de la classe CommandManager
     * @param counterSendingCommand Le compteur de la commande en cours
     * @param info l'information voulue
     * @return le message correspondant
     */
    public native byte[] getCampInfo(char counterSendingCommand ,int info);
}
